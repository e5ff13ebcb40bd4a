package com.pelsazo.ssx;

import static com.pelsazo.yingdan.Harness.open;
import static com.pelsazo.yingdan.Harness.selected;
import static com.pelsazo.yingdan.Harness.started;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.ssx.activity.KuaiPaiPhotoActivity;
import com.pelsazo.ssx.activity.SuJiActivity;
import com.pelsazo.ssx.activity.SuJiLookActivity;
import com.pelsazo.ssx.activity.SuJiTypeRecordActivity;
import com.pelsazo.ssx.activity.SuLuActivity;
import com.pelsazo.ssx.activity.WDLiShiActivity;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.bean.ShouQuan;
import com.pelsazo.ssx.bean._BaseBean;
import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.yingdan.ActionSJ_listActivity;
import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.yingdan.YingDanWebActivity;
import com.pelsazo.yingdan.db.DBHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	@Rule
	public final Harness.Server server = new Harness.Server();

	/** Home's notes tile, after its sync: the template grid, my notes in the other tab. */
	private static SuJiTypeRecordActivity notes() throws Exception {
		return notes(Harness.home("zhang", "123456"));
	}

	private static SuJiTypeRecordActivity notes(YingDanActivity home) throws Exception {
		SuJiTypeRecordActivity types = Harness.tile(home, R.id.yd_layout_xdsj, SuJiTypeRecordActivity.class);
		GridView grid = types.findViewById(R.id.ssx_sujityperecord_gview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		return types;
	}

	/** A new note from the first template: its first choice, or with other text its own 其它 entry. */
	private static WDLiShiActivity write(SuJiTypeRecordActivity types, String other) throws Exception {
		((GridView) types.findViewById(R.id.ssx_sujityperecord_gview)).performItemClick(null, 0, 0);
		SuJiActivity editor = open(SuJiActivity.class, started(SuJiActivity.class));
		ExpandableListView list = editor.findViewById(R.id.expandableList);
		list.expandGroup(0);
		list.performItemClick(null, other == null ? 1 : 4, 0);
		if (other != null) {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.suji_qita)).setText(other);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		editor.findViewById(R.id.suji_btn).performClick();
		return open(WDLiShiActivity.class, started(WDLiShiActivity.class));
	}

	/** The refresh icon's sync, until its toast. */
	private static void refresh(SuJiTypeRecordActivity types) throws Exception {
		ShadowToast.reset();
		types.findViewById(R.id.ssx_sujityperecord_refresh).performClick();
		waitFor(() -> "数据已同步".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String state(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String shown(SuJiLookActivity look) {
		ListView rows = look.findViewById(R.id.sjlook);
		String s = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			s += rows.getAdapter().getItem(i) + "|";
		}
		return s;
	}

	@Test
	public void notesSyncThenOneIsWrittenViewedEditedAndDeleted() throws Exception {
		SuJiTypeRecordActivity types = notes();
		types.findViewById(R.id.sujilist).performClick();
		ListView synced = types.findViewById(R.id.sjlistview);
		assertEquals(2, synced.getAdapter().getCount());
		// made when the server last changed it (seed: 2023), not when it came down
		assertTrue(((Map<?, ?>) synced.getAdapter().getItem(0)).get("create_time").toString().startsWith("2023-"));
		types.findViewById(R.id.sujitype).performClick();

		WDLiShiActivity mine = write(types, "上门面谈");
		ListView list = mine.findViewById(R.id.wdlishi_listview);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		SuJiLookActivity look = open(SuJiLookActivity.class, started(SuJiLookActivity.class));
		assertTrue(shown(look), shown(look).contains("|        其它   上门面谈  √|"));

		look.findViewById(R.id.sujiedit).performClick();
		SuJiActivity editor = open(SuJiActivity.class, started(SuJiActivity.class));
		ExpandableListView choices = editor.findViewById(R.id.expandableList);
		choices.expandGroup(0);
		choices.performItemClick(null, 1, 0);
		String choice = editor.getGroupArray().get(0).getArrChildItem().get(0).getName();
		editor.findViewById(R.id.suji_btn).performClick();
		DBHelper.getInstence(editor).getWritableDatabase().execSQL("UPDATE quick_record SET title='拜访'");
		mine = open(WDLiShiActivity.class, started(WDLiShiActivity.class));
		((ListView) mine.findViewById(R.id.wdlishi_listview)).performItemClick(null, 0, 0);
		look = open(SuJiLookActivity.class, started(SuJiLookActivity.class));
		assertTrue(shown(look), shown(look).contains("|        " + choice + "  √|") && !shown(look).contains("上门面谈"));

		look.findViewById(R.id.sujidel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		mine = open(WDLiShiActivity.class, started(WDLiShiActivity.class));
		assertEquals(2, ((ListView) mine.findViewById(R.id.wdlishi_listview)).getAdapter().getCount());
		// a note whose data does not parse still opens in the editor
		DBHelper.getInstence(mine).getWritableDatabase().execSQL("UPDATE quick_record SET data='', sync_status=0");
		((ListView) mine.findViewById(R.id.wdlishi_listview)).performItemClick(null, 0, 0);
		open(SuJiLookActivity.class, started(SuJiLookActivity.class)).findViewById(R.id.sujiedit).performClick();
		assertEquals("", started(SuJiActivity.class).getStringExtra("jsonStr"));
	}

	/** A later sync takes my two new notes up, rewrites my copy of a note changed on the server and drops one deleted there. */
	@Test
	public void laterSyncUploadsRewritesAndDropsNotes() throws Exception {
		SuJiTypeRecordActivity types = notes();
		write(types, null);
		write(types, "上门面谈");
		Store st = server.store();
		st.touch(st.find("quick_record", "id", 1).put("deleted", 1));
		st.touch(st.find("quick_record", "id", 2).put("title", "京城汽车回访"));
		types.findViewById(R.id.sujilist).performClick();
		refresh(types);
		ListView list = types.findViewById(R.id.sjlistview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("京城汽车回访", ((Map<?, ?>) list.getAdapter().getItem(2)).get("title"));
		assertEquals("已同步已同步", "" + ((Map<?, ?>) list.getAdapter().getItem(0)).get("sync_status") + ((Map<?, ?>) list.getAdapter().getItem(1)).get("sync_status"));
		assertEquals(4, st.rows("quick_record").size());
		assertTrue(st.rows("quick_record").get(2).getString("data").contains("上门面谈"));
	}

	/** A template added on the server, once the sync brings it, opens itself from the grid. */
	@Test
	public void newTemplateOpensFromTheGrid() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		notes(home);
		server.store().insert("record_suggest", new JSONObject().put("com", "demo").put("status", 1).put("category", "催款拜访").put("data", "[]"));
		SuJiTypeRecordActivity types = Harness.tile(home, R.id.yd_layout_xdsj, SuJiTypeRecordActivity.class);
		GridView grid = types.findViewById(R.id.ssx_sujityperecord_gview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 2, 0);
		assertEquals("催款拜访", started(SuJiActivity.class).getStringExtra("category"));
		// the refresh icon brings the next one into the grid as well
		server.store().insert("record_suggest", new JSONObject().put("com", "demo").put("status", 1).put("category", "签单环节跟进").put("data", "[]"));
		refresh(types);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 0);
		assertEquals("签单环节跟进", started(SuJiActivity.class).getStringExtra("category"));
	}

	/** Recordings and photos go up with their files; a fresh install of the same user gets back my notes alone. */
	@Test
	public void recordingsAndPhotosAreListed() throws Exception {
		SuJiTypeRecordActivity types = notes();
		WDLiShiActivity mine = write(types, null);
		assertTrue(!FileManager.getFileManager().isExistFile() && FileManager.getFileManager().getFileList().isEmpty());
		// no recordings yet: the list sends us to the recorder
		mine.findViewById(R.id.wdlishi_sulu).performClick();
		assertEquals("没有录音文件", ShadowToast.getTextOfLatestToast());
		SuLuActivity rec = open(SuLuActivity.class, started(SuLuActivity.class));
		for (int i = 0; i < 2; i++) {
			rec.findViewById(R.id.sulu_btn).performClick();
			rec.findViewById(R.id.sulu_btn).performClick();
			mine = open(WDLiShiActivity.class, started(WDLiShiActivity.class));
			if (i == 0) {
				mine.findViewById(R.id.wdlishi_paizhao).performClick();
				rec = open(SuLuActivity.class, started(SuLuActivity.class));
			}
		}
		ListView list = mine.findViewById(R.id.wdlishi_listview);
		assertEquals(2, list.getAdapter().getCount());
		// the recorder here writes no file: with one in place it goes up when the list shows again
		String amr = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sulu_listadaptertext)).getText() + ".amr";
		Files.write(Paths.get(FileManager.path + amr), new byte[] { 1, 2, 3 });
		mine.findViewById(R.id.wdlishi_sulu).performClick();
		waitFor(() -> "已同步".equals(state(list, 0, R.id.sulu_state)));
		try (InputStream in = new URL(Harness.URL + server.store().find("quick_record", "type", 1).getString("file")).openStream()) {
			assertEquals("[1, 2, 3]", Arrays.toString(in.readAllBytes()));
		}

		mine.findViewById(R.id.wdlishi_kuaipai).performClick();
		assertEquals("没有相片，请开始拍照吧", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			mine.findViewById(R.id.wdlishi_paizhao).performClick();
			Intent camera = shadowOf(mine).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			shadowOf(mine).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
			// photos of the same second share a file: each goes up before the next is taken
			waitFor(() -> "已上传".equals(state(list, 0, R.id.kuaipailistview_statetext)));
		}
		assertEquals(2, list.getAdapter().getCount());
		waitFor(() -> "已上传已上传".equals(state(list, 0, R.id.kuaipailistview_statetext) + state(list, 1, R.id.kuaipailistview_statetext)));
		String files = "";
		for (JSONObject row : server.store().rows("quick_record")) {
			files += row.optString("type") + (row.optString("file").isEmpty() ? "" : "+") + ";";
		}
		assertTrue(files, files.endsWith("1+;2+;2+;"));
		KuaiPaiDB kp = new KuaiPaiDB(mine);
		Quick photo = kp.selectFile(mine.getSharedPreferences("UserInfo", 0).getString("part", null)).get(0);
		assertEquals(photo.getFileName(), kp.select(photo.getFileName()).getFileName());
		assertEquals(0, kp.select("none.jpg").getId());
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(open(KuaiPaiPhotoActivity.class, started(KuaiPaiPhotoActivity.class)).findViewById(R.id.kuaipaiphoto_imageview) != null);

		types.findViewById(R.id.sujilist).performClick();
		refresh(types);
		DBHelper.getInstence(types).getWritableDatabase().delete("quick_record", null, null);
		types.getSharedPreferences("UserInfo", 0).edit().remove("suji_SyncStamp").commit();
		refresh(types);
		ListView synced = types.findViewById(R.id.sjlistview);
		assertEquals(3, synced.getAdapter().getCount());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(((Map<?, ?>) synced.getAdapter().getItem(0)).get("create_time").toString().startsWith(today));
	}

	/** The web page's sync: links: act 0 picks a record template and uploads the record, act 1 edits it again. */
	@Test
	public void templateRecordFromTheWebPageReachesTheServer() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		YingDanWebActivity web = Harness.tile(home, R.id.yd_layout_kh, YingDanWebActivity.class);
		WebView wv = web.findViewById(R.id.yingdanweb_webview);
		String link = "sync:" + URLEncoder.encode("{\"act\":0,\"dtname\":\"action\",\"did\":3,\"tpl_id\":\"0\"}", "UTF-8");
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);

		Intent pickIntent = started(ActionSJ_listActivity.class);
		ActionSJ_listActivity pick = open(ActionSJ_listActivity.class, pickIntent);
		pick.findViewById(R.id.actionsj_edit_refresh).performClick();
		ListView lv = pick.findViewById(R.id.actionsj_edit_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 1, 1);
		shadowOf(web).receiveResult(pickIntent, 2, shadowOf(pick).getResultIntent());

		Intent editIntent = started(com.pelsazo.zzb.activity.SuJiActivity.class);
		com.pelsazo.zzb.activity.SuJiActivity editor = open(com.pelsazo.zzb.activity.SuJiActivity.class, editIntent);
		assertEquals("电话回访:", Harness.text(editor, R.id.suji_category));
		ExpandableListView list = editor.findViewById(R.id.expandableList);
		list.expandGroup(0);
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, 4, 0); // 其它, then cancelled: 满意度 stays chosen
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		editor.findViewById(R.id.suji_btn).performClick();
		waitFor(editor::isFinishing);
		shadowOf(web).receiveResult(editIntent, 1, shadowOf(editor).getResultIntent());
		assertEquals(Harness.URL + "/mx/run/#!/c=view&a=action&id=3", shadowOf(wv).getLastLoadedUrl());
		JSONObject row = server.store().find("tpl_data", "dtname", "action");
		assertEquals("2", row.getString("tpl_id"));
		assertTrue(row.getString("data"), selected(new JSONArray(row.getString("data"))).equals("满意度"));

		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.replace("%3A0", "%3A1"));
		editor = open(com.pelsazo.zzb.activity.SuJiActivity.class, started(com.pelsazo.zzb.activity.SuJiActivity.class));
		assertEquals("满意度", selected(editor.getJsonArr()));
	}

	/** The template list's refresh without an SD card says so and fetches the templates once the card is back. */
	@Test
	public void templateRefreshWithoutSdCardFetchesThemLater() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		ActionSJ_listActivity pick = open(ActionSJ_listActivity.class, new Intent(home, ActionSJ_listActivity.class));
		ListView lv = pick.findViewById(R.id.actionsj_edit_listview);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pick.findViewById(R.id.actionsj_edit_refresh).performClick();
		waitFor(() -> ShadowToast.showedToast("请检查SD卡") && !pick.pBar.isShowing());
		assertTrue(lv.getAdapter() == null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick.findViewById(R.id.actionsj_edit_refresh).performClick();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
	}

	/** Without an SD card the notes screen's sync says so, and asks for the same notes next time. */
	@Test
	public void syncWithoutSdCardSaysSo() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Harness.tile(home, R.id.yd_layout_xdsj, SuJiTypeRecordActivity.class);
		waitFor(() -> ShadowToast.showedToast("请检查SD卡"));
		assertNull(home.getSharedPreferences("UserInfo", 0).getString("suji_SyncStamp", null));
	}

	/** A bean with private fields is filled from JSON (a missing number stays 0) and read back. */
	@Test
	public void beanFillsFromJsonAndReadsBack() throws Exception {
		ShouQuan s = new ShouQuan();
		assertEquals("0", _BaseBean.getJSON(s).get("stamp"));
		_BaseBean.assignFromJSON(s, new JSONObject().put("id", "7").put("owner", "zhang"));
		Map<String, String> m = _BaseBean.getJSON(s);
		assertEquals("7|zhang|0", m.get("id") + "|" + m.get("owner") + "|" + m.get("stamp"));
	}
}
