package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.iflytek.cloud.SpeechRecognizer;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.activity.ListenDayrepRecordActivity;
import com.pelsazo.yingdan.SearchActivity;
import com.pelsazo.zzb.activity.SayDayrepActivity;
import com.pelsazo.zzb.activity.VoiceDictationActivity;
import com.pelsazo.zzb.activity.VoiceSynthesizerSetActivity;
import com.pelsazo.zzb.util.ListenDayrep;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private CrmServer server;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; server == null; i++) {
			try {
				server = CrmServer.start(18080);
			} catch (IllegalStateException e) {
				// the port is shared with other test runs on this machine
				if (i == 360)
					throw e;
				Thread.sleep(500);
			}
		}
		server.store().table("sessions").put(new JSONObject().put("sid", "S1").put("ssn", "N1")
				.put("ccn", "demo").put("part", "1001"));
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("sid", "S1").putString("ssn", "N1").putString("ccn", "demo").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static AlertDialog dialog(String title) throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Lets the synthesiser read to the end. */
	private static void listen() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	@Test
	public void listenToReportsAndReplyByVoice() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				for (int i = 0; i < len; i++)
					buf[off + i] = (short) (8000 * Math.sin(t++ * 0.2));
				try {
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
				}
				return len;
			}
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new ListenDayrep(host);
		dialog("李娜的日报");
		listen();
		dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(ListenDayrepRecordActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("李娜的日报", i.getStringExtra("title"));
		ListenDayrepRecordActivity rec = Robolectric.buildActivity(ListenDayrepRecordActivity.class, i).setup().get();
		Thread.sleep(1500);
		rec.findViewById(R.id.listendayreprecord_btn_complete).performClick();
		await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject reply = server.store().rows("dayrep_replies").get(0);
		assertEquals("1", reply.getString("dayrep_id"));
		try (InputStream in = new URL("http://127.0.0.1:18080/system/file.xt?" + reply.getString("file")).openStream()) {
			byte[] mp3 = in.readAllBytes();
			assertTrue(mp3.length > 500);
			assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0 || new String(mp3, 0, 3).equals("ID3"));
		}
		// then the next report is read
		dialog("王磊的日报");

		// both are heard now
		new ListenDayrep(host);
		await(() -> "没有要听的日报".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void voiceSearchSearchesWhatWasSaid() throws Exception {
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SpeechRecognizer.say("华远");
		home.getSupportFragmentManager().beginTransaction().add(new VoiceDictationActivity(), null).commitNow();
		dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("华远", search.getStringExtra("key"));
	}

	@Test
	public void noReplyOfferedWhenSettingIsOff() throws Exception {
		VoiceSynthesizerSetActivity set = Robolectric.buildActivity(VoiceSynthesizerSetActivity.class).setup().get();
		((CheckBox) set.findViewById(R.id.voiceset_reply)).performClick();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new ListenDayrep(host, 2);
		AlertDialog reading = dialog("王磊的日报");
		listen();
		assertFalse(reading.isShowing());
		assertEquals(reading, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void sayReportByVoiceAndSubmit() throws Exception {
		SayDayrepActivity a = Robolectric.buildActivity(SayDayrepActivity.class).setup().get();
		a.findViewById(R.id.saydayrep_submit).performClick();
		assertEquals("请说出或输入日报内容", ShadowToast.getTextOfLatestToast());

		// nothing said
		a.findViewById(R.id.saydayrep_say).performClick();
		dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "您好像没有说话哦.(错误码:10118)".equals(ShadowToast.getTextOfLatestToast()));

		SpeechRecognizer.say("今天拜访了三家客户");
		a.findViewById(R.id.saydayrep_say).performClick();
		dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EditText content = (EditText) a.findViewById(R.id.saydayrep_content);
		await(() -> content.getText().toString().equals("今天拜访了三家客户"));
		a.findViewById(R.id.saydayrep_week).performClick();
		a.findViewById(R.id.saydayrep_submit).performClick();
		await(a::isFinishing);
		String url = shadowOf(a).getResultIntent().getStringExtra("imgurl");
		JSONObject rep = server.store().find("dayreps", "content", "今天拜访了三家客户");
		assertEquals("week", rep.getString("type"));
		assertEquals("/mx/run/#!/c=view&a=dayrep&id=" + rep.getInt("id"), url);
	}
}
