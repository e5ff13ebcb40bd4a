package com.pelsazo.yingdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.elrolix.OutTaskTest;
import cn.elrolix.baidu.B_TripActivity;

import com.igexin.sdk.PushManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private CrmServer server;
	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		server = OutTaskTest.start();
		OutTaskTest.login(server, "1001");
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String part(String m, String c) {
		return "{\"m\":\"" + m + "\",\"c\":\"" + c + "\"}";
	}

	/** A message as the push server sends it: Getui's broadcast with action 10001. */
	private void push(String alert1, String url) {
		String payload = "{\"ver\":\"v1\",\"type\":\"1\",\"alert\":{\"1\":" + part(alert1, "#FFFFFF") + ",\"2\":"
				+ part("请查看", "#FFFF00") + "},\"url\":" + JSONObject.quote(url) + ",\"sound\":\"1\"}";
		Intent i = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName());
		app.sendBroadcast(i.putExtra("action", 10001).putExtra("appid", "x").putExtra("payload", payload.getBytes()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	private View overlay() {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.get(views.size() - 1);
	}

	@Test
	public void clientIdIsRegisteredWithTheServer() throws Exception {
		PushManager.getInstance().initialize(app);
		String cid = app.getSharedPreferences("getui", 0).getString("clientid", null);
		OutTaskTest.waitFor(() -> server.store().find("clients", "clientid", cid) != null);
		JSONObject c = server.store().find("clients", "clientid", cid);
		assertEquals("1001", c.getString("part"));
		assertEquals("demo", c.getString("com"));
	}

	@Test
	public void messagesAreStoredNotifiedShownAndRouted() throws Exception {
		push("出差审批已通过", "{\"tp\":8}");
		assertEquals(1, new JSONObject(sp.getString("message", "{}")).length());
		Notification n = notification();
		assertEquals("出差审批已通过  请查看  ", n.tickerText.toString());
		assertEquals("android.resource://com.pelsazo.yingdan/2131099650", n.sound.toString());
		assertEquals(B_TripActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		push("新客户已分配", "url=cus/index");
		Notification web = notification();
		Intent webIntent = shadowOf(web.contentIntent).getSavedIntent();
		assertEquals(YingDanWebActivity.class.getName(), webIntent.getComponent().getClassName());
		assertTrue(webIntent.getStringExtra("imgurl").startsWith("autologin.xt?t="));

		View v = overlay();
		LinearLayout newest = (LinearLayout) v.findViewById(R.id.n_linearlayout);
		assertEquals(1, newest.getChildCount());
		assertEquals(1, ((LinearLayout) v.findViewById(R.id.n_linearlayout1)).getChildCount());
		v.findViewById(R.id.nlogo).performClick();
		assertEquals(YingDanWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		v.findViewById(R.id.floatCloseIB).performClick();
		assertEquals("{}", sp.getString("message", null));
	}

	@Test
	public void aPushWhileLoggedOutIsIgnored() {
		sp.edit().putBoolean("islogin", false).commit();
		push("出差审批已通过", "{\"tp\":8}");
		assertNull(sp.getString("message", null));
		assertNull(notification());
	}
}
