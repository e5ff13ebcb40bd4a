package com.pelsazo.cti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelsazo.yingdan.Harness.open;
import static com.pelsazo.yingdan.Harness.started;
import static com.pelsazo.yingdan.Harness.text;
import static com.pelsazo.yingdan.Harness.tile;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsazo.cti.c.cti.activity.DownAndUpActivity;
import com.pelsazo.cti.c.cti.activity.FloatRecordActivity;
import com.pelsazo.cti.m.dao.LDTDatabaseHelper;
import com.pelsazo.cti.o.util.tool.FloatUtil;
import com.pelsazo.yingdan.JiXinActivity;
import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.zzb.broadcast.ContactsObserver;
import com.pelsazo.zzb.service.MainService;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Caller-ID: contact data download, call popup and history, call-recording switch (J21). */
@RunWith(RobolectricTestRunner.class)
public class CtiTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

	@After
	public void tearDown() throws Exception {
		FloatUtil.close();
		// singletons of the app's process, which outlive each test's application
		for (Field f : new Field[] { LDTDatabaseHelper.class.getDeclaredField("instance"),
				ContactsObserver.class.getDeclaredField("observer") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Logs in and opens home as Android does: MainService, started after login, is up before home
	 * runs. Login's startSmsObserver goes out before the service has its receiver; home sends it again.
	 */
	private YingDanActivity home(String user, String pwd) throws Exception {
		Harness.login(user, "demo", pwd);
		Intent home = started(YingDanActivity.class);
		Robolectric.buildService(MainService.class, Harness.service(MainService.class)).create();
		return open(YingDanActivity.class, home);
	}

	/** Presses the caller-ID screen's button for DownAndUpActivity, runs it and hands its result back. */
	private static Intent download(JiXinActivity jx, int button) throws Exception {
		jx.findViewById(button).performClick();
		Intent i = shadowOf(jx).getNextStartedActivityForResult().intent;
		DownAndUpActivity d = open(DownAndUpActivity.class, i);
		waitFor(d::isFinishing);
		shadowOf(jx).receiveResult(i, Activity.RESULT_OK, null);
		return i;
	}

	@Test
	public void fromHomeDownloadPreviewHistoryAndRecordingSwitch() throws Exception {
		YingDanActivity home = home("zhang", "123456");
		// home's startSmsObserver (zhang has cti_caiji 1) reached the service
		assertEquals(1, shadowOf(ctx.getContentResolver()).getContentObservers(RawContacts.CONTENT_URI).size());
		JiXinActivity jx = tile(home, R.id.yd_layout_jx, JiXinActivity.class);
		assertEquals(View.VISIBLE, jx.findViewById(R.id.jx_layout_csh).getVisibility());
		assertEquals("down", download(jx, R.id.jx_ks).getSerializableExtra("parm"));
		assertTrue(sp.getBoolean("isinit", false));
		assertEquals(2, LDTDatabaseHelper.getInstance(ctx).getContactCount("1001"));
		assertEquals(View.VISIBLE, jx.findViewById(R.id.jx_layout_gx).getVisibility());
		assertEquals("联系人数据:共2条", text(jx, R.id.jx_contacts));
		assertEquals("您有0天没有更新数据了", text(jx, R.id.jx_infotime));

		jx.findViewById(R.id.jx_yl).performClick();
		View popup = popup();
		assertEquals("张三", ((TextView) popup.findViewById(R.id.cti_float_name)).getText().toString());
		popup.findViewById(R.id.cti_float_close).performClick();
		assertEquals(null, popup());

		// two calls from a contact of the data, one from a number it does not have: no popup
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13911110001");
		assertEquals("北京华远贸易有限公司", ((TextView) popup().findViewById(R.id.cti_float_company)).getText().toString());
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(null, popup());
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13911110001");
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13900000009");
		assertEquals(null, popup());
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);

		jx.findViewById(R.id.jx_ckls).performClick();
		FloatRecordActivity fr = open(FloatRecordActivity.class, shadowOf(jx).getNextStartedActivity());
		ListView list = (ListView) fr.findViewById(R.id.float_record_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赵强", ((TextView) row.findViewById(R.id.float_record_name)).getText().toString());
		assertEquals("2次", ((TextView) row.findViewById(R.id.float_record_count)).getText().toString());
		row.performClick();
		assertEquals("来电记录", ((TextView) popup().findViewById(R.id.cti_float_title)).getText().toString());

		// recording defaults to on; switching it off is saved, queued and sent to the server
		ToggleButton rec = (ToggleButton) jx.findViewById(R.id.callrecordfile_mTogBtn);
		assertTrue(rec.isChecked());
		rec.performClick();
		assertFalse(sp.getBoolean("isCallRecord", true));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		waitFor(() -> sp.getString("isCallRecordData", "").contains("\"isup\":true"));
		List<JSONObject> events = server.store().rows("cti_events");
		assertEquals(1, events.size());
		assertEquals("2", events.get(0).getString("inout_flag"));
		assertEquals("1001", events.get(0).getString("part"));
	}

	@Test
	public void downloadWithNoSessionOrNoDataLeavesSetupPanel() throws Exception {
		sp.edit().putString("sid", "expired").putString("part", "1001").commit();
		JiXinActivity jx = Robolectric.buildActivity(JiXinActivity.class).setup().get();
		download(jx, R.id.jx_ks);
		assertEquals("NO LOGIN未登录", DownAndUpActivity.status.getText().toString());

		server.store().table("sessions").put(new JSONObject().put("sid", "s1").put("ccn", "demo").put("part", "1001"));
		server.store().table("cti_contacts").remove(1);
		server.store().table("cti_contacts").remove(0);
		sp.edit().putString("sid", "s1").commit();
		download(jx, R.id.jx_ks);
		assertEquals("无数据", DownAndUpActivity.status.getText().toString());
		assertFalse(sp.getBoolean("isinit", false));
		assertEquals(View.GONE, jx.findViewById(R.id.jx_layout_gx).getVisibility());
	}

	private View popup() {
		return Harness.window(R.id.cti_float_name);
	}

	private void ring(String state, String number) {
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		ctx.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void answeredCallIsRecordedWhenAllowedAndSwitchedOn() throws Exception {
		sp.edit().putInt("cti_luyin", 1).commit();
		Robolectric.buildService(MainService.class).create();
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13911110001");
		ring(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		final java.io.File dir = new java.io.File(MainService.RECORD_PATH);
		waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0);
		assertTrue(dir.list()[0].endsWith("_13911110001.mp3"));
		Activity files = Robolectric.buildActivity(com.pelsazo.callrecord.CallRecordFileActivity.class).setup().get();
		assertEquals(1, ((ListView) files.findViewById(R.id.callrecordfile_list)).getAdapter().getCount());

		sp.edit().putBoolean("isCallRecord", false).commit();
		ring(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(1, dir.list().length);
	}

	/** The phone's contacts: MAX(_id) of raw_contacts, and the data rows of the one contact. */
	public static class Contacts extends android.content.ContentProvider {
		static final java.util.List<Object[]> data = new java.util.ArrayList<Object[]>();

		public boolean onCreate() { return true; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] args, String sortOrder) {
			android.database.MatrixCursor c;
			if (uri.getPath().startsWith("/raw_contacts")) {
				c = new android.database.MatrixCursor(new String[] { "max" });
				c.addRow(new Object[] { data.isEmpty() ? 0 : 1 });
			} else {
				c = new android.database.MatrixCursor(new String[] { "mimetype", "data1", "data15" });
				for (Object[] row : data) c.addRow(row);
			}
			return c;
		}
	}

	@Test
	public void contactSavedAfterStartSmsObserverIsOfferedForUpload() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.buildService(MainService.class).create();
		ctx.sendBroadcast(new Intent("com.pelsazo.yingdan.broadcast.startSmsObserver"));
		shadowOf(Looper.getMainLooper()).idle();
		Contacts.data.add(new Object[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "赵磊", null });
		Contacts.data.add(new Object[] { CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "东方电子", null });
		ctx.getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		View show = Harness.window(R.id.contacts_show_name);
		assertEquals("赵磊", ((TextView) show.findViewById(R.id.contacts_show_name)).getText().toString());
		assertEquals("东方电子", ((TextView) show.findViewById(R.id.contacts_show_com)).getText().toString());
	}
}
