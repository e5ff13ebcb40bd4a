package com.pelsazo.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelsazo.ssx.activity.KuaiPaiPhotoActivity;
import com.pelsazo.ssx.activity.SuJiActivity;
import com.pelsazo.ssx.activity.SuJiLookActivity;
import com.pelsazo.ssx.activity.SuJiTypeRecordActivity;
import com.pelsazo.ssx.activity.SuLuActivity;
import com.pelsazo.ssx.activity.WDLiShiActivity;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.yingdan.ActionSJ_listActivity;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.action.doRecord_Suggest_Sync;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.login.s.loginService;
import xt.crm.mobi.o.util.MD;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	private CrmServer server;
	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		login(app, sp);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The port is shared with other test runs on this machine: wait for it (up to 3 min). */
	static CrmServer startServer() throws InterruptedException {
		for (int i = 0;; i++) {
			try {
				return CrmServer.start(18080);
			} catch (IllegalStateException e) {
				if (i == 180) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** A session for zhang@demo, stored as the login screen stores it. */
	static void login(Application app, SharedPreferences sp) throws Exception {
		Ctrler.getInstance(app);
		String pass = MD.getMD5Str("YOUR_APP_KEY" + MD.getMD5Str("123456"));
		JSONObject r = new JSONObject(loginService.login("/inf/login.xt", "yingdan", new Object[] { "zhang", "demo", pass, "" }));
		sp.edit().putString("sid", r.getString("sid")).putString("ssn", r.getString("ssn")).putString("ccn", r.getString("ccn"))
				.putString("part", r.getString("part")).putString("user", "zhang").putString("com", "demo").putString("pass", pass)
				.putString("server_domain", "http://127.0.0.1:18080").commit();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void notesFromTemplateAreSavedViewedAndDeleted() throws Exception {
		Intent in = new Intent(app, SuJiTypeRecordActivity.class).putExtra("sujitype", "sujitype");
		SuJiTypeRecordActivity types = Robolectric.buildActivity(SuJiTypeRecordActivity.class, in).setup().get();
		GridView grid = types.findViewById(R.id.ssx_sujityperecord_gview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		grid.performItemClick(null, 0, 0);
		Intent edit = next();
		assertEquals(SuJiActivity.class.getName(), edit.getComponent().getClassName());
		SuJiActivity editor = Robolectric.buildActivity(SuJiActivity.class, edit).setup().get();
		ExpandableListView list = editor.findViewById(R.id.expandableList);
		list.expandGroup(0);
		list.performItemClick(null, 1, 1);
		editor.findViewById(R.id.suji_btn).performClick();

		Intent history = next();
		assertEquals(WDLiShiActivity.class.getName(), history.getComponent().getClassName());
		WDLiShiActivity mine = Robolectric.buildActivity(WDLiShiActivity.class, history).setup().get();
		ListView notes = mine.findViewById(R.id.wdlishi_listview);
		assertEquals(1, notes.getAdapter().getCount());
		notes.performItemClick(null, 0, 0);

		SuJiLookActivity look = Robolectric.buildActivity(SuJiLookActivity.class, next()).setup().get();
		ListView rows = look.findViewById(R.id.sjlook);
		assertEquals(3, rows.getAdapter().getCount());
		String shown = "";
		for (int i = 0; i < 3; i++) {
			shown += rows.getAdapter().getItem(i) + "|";
		}
		assertTrue(shown, shown.contains("        电话  √|"));

		look.findViewById(R.id.sujidel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		QuickDB db = new QuickDB(app);
		assertEquals(0, db.queryQuick_recordByType(0, "1001").getCount());
	}

	@Test
	public void actionTemplateIsFilledInAndUploaded() throws Exception {
		ActionSJ_listActivity templates = Robolectric.buildActivity(ActionSJ_listActivity.class).setup().get();
		templates.findViewById(R.id.actionsj_edit_refresh).performClick();
		ListView lv = templates.findViewById(R.id.actionsj_edit_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 1, 1);
		assertEquals("电话回访", shadowOf(templates).getResultIntent().getStringExtra("category"));

		// the web page's sync: link with act 1: download the record's data and edit it
		final Object[] got = new Object[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				got[0] = m.obj;
			}
		};
		doRecord_Suggest_Sync sync = doRecord_Suggest_Sync.doRecord_Suggest_Sync(app);
		sync.yd_d_tpl_data(h, 6, "action", 3);
		waitFor(() -> got[0] != null);
		String filemd = new JSONObject((String) got[0]).getString("filemd");
		got[0] = null;
		sync.downLoadfile(h, 7, filemd);
		waitFor(() -> got[0] != null);
		sync.doUncompress(h, 8, filemd);
		shadowOf(Looper.getMainLooper()).idle();
		String data = ((JSONObject) got[0]).getString("data");

		Intent in = new Intent(app, com.pelsazo.zzb.activity.SuJiActivity.class).putExtra("json", "{}").putExtra("jsonStr", data)
				.putExtra("category", "").putExtra("did", "1").putExtra("db_did", 3).putExtra("dtname", "action");
		com.pelsazo.zzb.activity.SuJiActivity editor = Robolectric.buildActivity(com.pelsazo.zzb.activity.SuJiActivity.class, in).setup().get();
		assertEquals("行动速记", ((TextView) editor.findViewById(R.id.suji_title)).getText().toString());
		ExpandableListView list = editor.findViewById(R.id.expandableList);
		list.expandGroup(0);
		list.performItemClick(null, 2, 2);
		editor.findViewById(R.id.suji_btn).performClick();
		waitFor(() -> editor.isFinishing());
		assertNotNull(shadowOf(editor).getResultIntent().getStringExtra("url"));
		JSONArray saved = server.store().table("tpl_data");
		assertTrue(saved.toString().contains("\\\"selected\\\":\\\"T\\\"") || saved.toString().contains("\"selected\":\"T\""));
	}

	@Test
	public void recordingsAndQuickPhotosAreListed() throws Exception {
		WDLiShiActivity mine = Robolectric.buildActivity(WDLiShiActivity.class).setup().get();
		mine.findViewById(R.id.wdlishi_sulu).performClick();
		assertTrue(mine.isFinishing());
		SuLuActivity rec = Robolectric.buildActivity(SuLuActivity.class, next()).setup().get();
		rec.findViewById(R.id.sulu_btn).performClick();
		rec.findViewById(R.id.sulu_btn).performClick();
		mine = Robolectric.buildActivity(WDLiShiActivity.class, next()).setup().get();
		ListView lv = mine.findViewById(R.id.wdlishi_listview);
		assertEquals(1, lv.getAdapter().getCount());

		mine.findViewById(R.id.wdlishi_kuaipai).performClick();
		assertEquals("没有相片，请开始拍照吧", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.wdlishi_paizhao).performClick();
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(1, lv.getAdapter().getCount());
		lv.getAdapter().getView(0, null, lv).performClick();
		Intent show = next();
		assertEquals(KuaiPaiPhotoActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(new File(show.getStringExtra("filename")).length() > 0);
	}
}
