package com.pelsazo.zzb;

import static com.pelsazo.yingdan.Harness.dialog;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.record.PcmRecorderOut;
import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.SearchActivity;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.yingdan.YingDanWebActivity;
import com.pelsazo.zzb.activity.ListenDayrepRecordActivity;
import com.pelsazo.zzb.activity.SayDayrepActivity;
import com.pelsazo.zzb.activity.VoiceSynthesizerSetActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@Rule
	public final Harness.Server server = new Harness.Server();

	private static void press(String title, int button) throws InterruptedException {
		// Idling after the click lets the handlers it posted run before the next step.
		dialog(title).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the synthesiser read to the end. */
	private static void listen() {
		// One minute of looper time covers the whole reading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	@Test
	public void voiceSearchFromHomeListsHits() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		// nothing said: the engine's error, and no search
		home.findViewById(R.id.image_menu_search_voice).performClick();
		press("提示", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "您好像没有说话哦.(错误码:10118)".equals(ShadowToast.getTextOfLatestToast()));

		SpeechRecognizer.say("服务");
		home.findViewById(R.id.image_menu_search_voice).performClick();
		press("提示", DialogInterface.BUTTON_POSITIVE);
		SearchActivity s = Harness.open(SearchActivity.class, Harness.started(SearchActivity.class));
		assertEquals("服务", Harness.text(s, R.id.search_key));
		ListView hits = (ListView) s.findViewById(R.id.search_listview);
		// The adapter stays null until the search reply comes, hence the null check.
		waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 2);
	}

	/** The microphone hears a tone, in real time. */
	private static void tone() {
		// A sine of amplitude 8000 stepping 0.2 rad per sample.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				for (int i = 0; i < len; i++)
					buf[off + i] = (short) (8000 * Math.sin(t++ * 0.2));
				try {
					// len/16 ms per read means 16 samples per ms. For example, 1600 samples sleep
					// 100 ms, which is 16 kHz in real time.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
				}
				return len;
			}
		});
	}

	@Test
	public void listenToTwoReportsAndReplyByVoice() throws Exception {
		tone();
		YingDanActivity home = Harness.home("zhang", "123456");
		home.findViewById(R.id.yd_layout_trb).performClick();
		AlertDialog first = dialog("李娜的日报");
		listen();
		// The reading dialog closes itself once the synthesiser ends.
		assertFalse(first.isShowing());
		// The positive button of the 提示 dialog accepts the reply offer and opens the recorder.
		press("提示", DialogInterface.BUTTON_POSITIVE);
		Intent i = Harness.started(ListenDayrepRecordActivity.class);
		assertEquals("李娜的日报", i.getStringExtra("title"));
		ListenDayrepRecordActivity rec = Harness.open(ListenDayrepRecordActivity.class, i);
		// The recording file must pass 500 bytes before completing, so the reply holds real audio.
		waitFor(() -> new File(i.getStringExtra("filepath"), i.getStringExtra("filename") + ".mp3").length() > 500);
		rec.findViewById(R.id.listendayreprecord_btn_complete).performClick();
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject reply = server.store().rows("dayrep_replies").get(0);
		assertEquals("1", reply.getString("dayrep_id"));
		try (InputStream in = new URL(Harness.URL + "/system/file.xt?" + reply.getString("file")).openStream()) {
			byte[] mp3 = in.readAllBytes();
			assertTrue(mp3.length > 500);
			// The upload must be MP3: an MPEG frame sync (0xFF, then the top three bits set) or an
			// ID3 tag.
			assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0 || new String(mp3, 0, 3).equals("ID3"));
		}

		AlertDialog second = dialog("王磊的日报");
		listen();
		assertFalse(second.isShowing());
		// Declining the reply must add no reply row.
		press("提示", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, server.store().rows("dayrep_replies").size());

		// both are heard now
		home.findViewById(R.id.yd_layout_trb).performClick();
		waitFor(() -> "没有要听的日报".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backWhileRecordingAReplyGivesItUp() throws Exception {
		tone();
		Harness.home("zhang", "123456").findViewById(R.id.yd_layout_trb).performClick();
		dialog("李娜的日报");
		listen();
		press("提示", DialogInterface.BUTTON_POSITIVE);
		Intent i = Harness.started(ListenDayrepRecordActivity.class);
		ActivityController<ListenDayrepRecordActivity> rec = Robolectric.buildActivity(ListenDayrepRecordActivity.class, i).setup();
		// Back gives up the reply. The file size must not grow in the 300 ms that follow, which
		// shows recording stopped.
		rec.get().onBackPressed();
		rec.pause().stop().destroy();
		dialog("王磊的日报");
		File mp3 = new File(i.getStringExtra("filepath"), i.getStringExtra("filename") + ".mp3");
		long size = mp3.length();
		Thread.sleep(300);
		assertEquals(size, mp3.length());
	}

	@Test
	public void saidReportOpensItsPageWhoseLinksSetAndReadAloud() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		SayDayrepActivity say = Harness.tile(home, R.id.yd_layout_srb, SayDayrepActivity.class);
		// Submitting with empty content is refused.
		say.findViewById(R.id.saydayrep_submit).performClick();
		assertEquals("请说出或输入日报内容", ShadowToast.getTextOfLatestToast());
		SpeechRecognizer.say("今天拜访了三家客户");
		say.findViewById(R.id.saydayrep_say).performClick();
		press("提示", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> Harness.text(say, R.id.saydayrep_content).equals("今天拜访了三家客户"));
		// The week choice is saved as type "week".
		say.findViewById(R.id.saydayrep_week).performClick();
		say.findViewById(R.id.saydayrep_submit).performClick();
		waitFor(say::isFinishing);
		JSONObject rep = server.store().find("dayreps", "content", "今天拜访了三家客户");
		assertEquals("week", rep.getString("type"));
		// The result is handed to home as if the report screen had returned it.
		shadowOf(home).receiveResult(new Intent(home, SayDayrepActivity.class), Activity.RESULT_OK,
				shadowOf(say).getResultIntent());
		Intent page = Harness.started(YingDanWebActivity.class);
		assertEquals("#!/c=view&a=dayrep&id=" + rep.getInt("id"), page.getStringExtra("imgurl"));

		// the page's settings link: the reply offer turned off stays off
		YingDanWebActivity web = Harness.open(YingDanWebActivity.class, page);
		WebView wv = (WebView) web.findViewById(R.id.yingdanweb_webview);
		// A dayrep: link carries URL-encoded JSON, and key "set" opens the voice settings.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "dayrep:" + URLEncoder.encode("{\"key\":\"set\"}"));
		VoiceSynthesizerSetActivity set = Harness.open(VoiceSynthesizerSetActivity.class,
				Harness.started(VoiceSynthesizerSetActivity.class));
		((CheckBox) set.findViewById(R.id.voiceset_reply)).performClick();
		set.finish();
		// The settings screen is opened again to show that the unticked box was saved.
		set = Harness.open(VoiceSynthesizerSetActivity.class, new Intent(web, VoiceSynthesizerSetActivity.class));
		assertFalse(((CheckBox) set.findViewById(R.id.voiceset_reply)).isChecked());

		// a report link reads that report, and with the offer off no reply is asked for
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				"dayrep:" + URLEncoder.encode("{\"key\":\"getdayrep\",\"id\":2}"));
		AlertDialog reading = dialog("王磊的日报");
		listen();
		assertFalse(reading.isShowing());
		// No later dialog and no started activity mean no reply was offered.
		assertEquals(reading, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(web).getNextStartedActivity());
		assertEquals("[]", server.store().find("dayreps", "id", 1).optJSONArray("heard").toString());
	}

	/** A recorder whose microphone cannot be opened reports the error once and stops. */
	@Test
	public void recorderThatCannotOpenGivesUp() throws Exception {
		int[] errors = { 0 };
		PcmRecorderOut rec = new PcmRecorderOut(1, 40); // 1 Hz: the microphone refuses it
		rec.startRecording(new PcmRecorderOut.PcmRecordListenerOut() {
			public void onRecoedBuffer(byte[] data, int begin, int end) {
			}

			public void onError(int errorCode) {
				// The recorder is stopped only on a second error, so a count of 1 shows it stopped
				// itself after the first.
				if (++errors[0] > 1)
					rec.stopRecord();
			}

			public void onRecordStarted(boolean recording) {
			}
		});
		// Waits at most 5 s for the recorder thread.
		rec.join(5000);
		assertEquals(1, errors[0]);
	}
}
