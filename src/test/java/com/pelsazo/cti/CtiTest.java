package com.pelsazo.cti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.cti.c.cti.activity.DownAndUpActivity;
import com.pelsazo.cti.c.cti.activity.FloatRecordActivity;
import com.pelsazo.cti.m.dao.LDTDatabaseHelper;
import com.pelsazo.cti.o.util.tool.DateUtil;
import com.pelsazo.yingdan.JiXinActivity;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.service.MainService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class CtiTest {
	private CrmServer server;
	private Context ctx;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// the port is the settings' one; wait while another run holds it
		for (int i = 0; server == null; i++) {
			try {
				server = CrmServer.start(18080);
			} catch (IllegalStateException e) {
				if (i == 120) throw e;
				Thread.sleep(1000);
			}
		}
		server.store().table("users").put(new JSONObject().put("com", "demo").put("part", "u1"));
		server.store().table("sessions").put(new JSONObject().put("sid", "s1").put("ssn", "n1")
				.put("ccn", "demo").put("part", "u1"));
		ctx = RuntimeEnvironment.getApplication();
		sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sp.edit().putString("sid", "s1").putString("ssn", "n1").putString("ccn", "demo")
				.putString("part", "u1").commit();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		com.pelsazo.cti.o.util.tool.FloatUtil.close();
		java.lang.reflect.Field f = LDTDatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a button of the caller-ID tile's screen and runs the screen it starts for result. */
	private static ShadowActivity.IntentForResult open(JiXinActivity jx, int button) throws Exception {
		jx.findViewById(button).performClick();
		ShadowActivity.IntentForResult next = shadowOf(jx).getNextStartedActivityForResult();
		assertEquals(DownAndUpActivity.class.getName(), next.intent.getComponent().getClassName());
		final DownAndUpActivity d = Robolectric.buildActivity(DownAndUpActivity.class, next.intent).setup().get();
		await(() -> d.isFinishing());
		shadowOf(jx).receiveResult(next.intent, Activity.RESULT_OK, null);
		return next;
	}

	@Test
	public void firstDownloadStoresContactsAndShowsCountAndAge() throws Exception {
		JiXinActivity jx = Robolectric.buildActivity(JiXinActivity.class).setup().get();
		assertEquals(View.VISIBLE, jx.findViewById(R.id.jx_layout_csh).getVisibility());
		ShadowActivity.IntentForResult next = open(jx, R.id.jx_ks);

		assertEquals("down", next.intent.getSerializableExtra("parm"));
		assertTrue(sp.getBoolean("isinit", false));
		assertEquals(2, LDTDatabaseHelper.getInstance(ctx).getContactCount("u1"));
		assertEquals(View.VISIBLE, jx.findViewById(R.id.jx_layout_gx).getVisibility());
		assertEquals("联系人数据:共2条", text(jx, R.id.jx_contacts));
		assertEquals("您有0天没有更新数据了", text(jx, R.id.jx_infotime));
	}

	@Test
	public void downloadWithNoDataOrNoSessionLeavesSetupPanel() throws Exception {
		sp.edit().putString("sid", "expired").commit();
		JiXinActivity jx = Robolectric.buildActivity(JiXinActivity.class).setup().get();
		open(jx, R.id.jx_ks);
		assertEquals("NO LOGIN未登录", DownAndUpActivity.status.getText().toString());

		server.store().table("users").put(new JSONObject().put("com", "empty").put("part", "u1"));
		server.store().table("sessions").put(new JSONObject().put("sid", "s2").put("ccn", "empty").put("part", "u1"));
		sp.edit().putString("sid", "s2").commit();
		open(jx, R.id.jx_ks);
		assertEquals("无数据", DownAndUpActivity.status.getText().toString());
		assertFalse(sp.getBoolean("isinit", false));
		assertEquals(View.GONE, jx.findViewById(R.id.jx_layout_gx).getVisibility());
	}

	@Test
	public void previewShowsDemoPopup() throws Exception {
		sp.edit().putBoolean("isinit", true).commit();
		JiXinActivity jx = Robolectric.buildActivity(JiXinActivity.class).setup().get();
		jx.findViewById(R.id.jx_yl).performClick();
		View popup = popup();
		assertEquals("张三", ((TextView) popup.findViewById(R.id.cti_float_name)).getText().toString());
		popup.findViewById(R.id.cti_float_close).performClick();
		assertEquals(null, popup());
	}

	private View popup() {
		return window(R.id.cti_float_name);
	}

	private View window(int id) {
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(
				(WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = wm.getViews();
		for (View v : views) {
			if (v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	private void ring(String state, String number) {
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		ctx.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void incomingCallsOfKnownNumbersShowPopupAndHistory() throws Exception {
		sp.edit().putBoolean("isinit", true).commit();
		LDTDatabaseHelper.getInstance(ctx).saveContacts("u1", new JSONArray()
				.put(new JSONObject().put("id", "1").put("name", "赵强").put("phone", "13911110001")
						.put("cu_id", "1").put("cu_name", "北京华远贸易有限公司")));
		Robolectric.buildService(MainService.class).create();
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13911110001");
		assertEquals("北京华远贸易有限公司", ((TextView) popup().findViewById(R.id.cti_float_company)).getText().toString());
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(null, popup());
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13911110001");
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13900000009");
		assertEquals(null, popup());

		JiXinActivity jx = Robolectric.buildActivity(JiXinActivity.class).setup().get();
		jx.findViewById(R.id.jx_ckls).performClick();
		Intent next = shadowOf(jx).getNextStartedActivity();
		final FloatRecordActivity fr = Robolectric.buildActivity(FloatRecordActivity.class, next).setup().get();
		final ListView list = (ListView) fr.findViewById(R.id.float_record_list);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赵强", ((TextView) row.findViewById(R.id.float_record_name)).getText().toString());
		assertEquals("2次", ((TextView) row.findViewById(R.id.float_record_count)).getText().toString());
		row.performClick();
		assertEquals("来电记录", ((TextView) popup().findViewById(R.id.cti_float_title)).getText().toString());
	}

	@Test
	public void recordingSwitchIsSavedQueuedAndUploaded() throws Exception {
		JiXinActivity jx = Robolectric.buildActivity(JiXinActivity.class).setup().get();
		jx.findViewById(R.id.callrecordfile_mTogBtn).performClick();
		assertFalse(sp.getBoolean("isCallRecord", true));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		await(() -> new JSONObject(sp.getString("isCallRecordData", "{}")).getJSONObject("0").getBoolean("isup"));
		List<JSONObject> events = server.store().rows("cti_events");
		assertEquals(1, events.size());
		assertEquals("2", events.get(0).getString("inout_flag"));
		assertEquals("u1", events.get(0).getString("part"));
	}

	@Test
	public void answeredCallIsRecordedWhenAllowedAndSwitchedOn() throws Exception {
		sp.edit().putInt("cti_luyin", 1).commit();
		Robolectric.buildService(MainService.class).create();
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13911110001");
		ring(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		final java.io.File dir = new java.io.File(MainService.RECORD_PATH);
		await(() -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0);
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
		View show = window(R.id.contacts_show_name);
		assertEquals("赵磊", ((TextView) show.findViewById(R.id.contacts_show_name)).getText().toString());
		assertEquals("东方电子", ((TextView) show.findViewById(R.id.contacts_show_com)).getText().toString());
	}

	@Test
	public void daysSinceUpdate() throws Exception {
		assertEquals(-1, DateUtil.getDateBwttun(""));
		assertEquals(3, DateUtil.getDateBwttun(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 3 * 86400000L))));
		try {
			DateUtil.getDateBwttun("never");
			assertTrue(false);
		} catch (ParseException e) {
			// the screens show 0 days
		}
	}
}
