package com.pelsazo.yingdan;

import static com.pelsazo.yingdan.Harness.home;
import static com.pelsazo.yingdan.Harness.open;
import static com.pelsazo.yingdan.Harness.started;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.baidu.OutTaskActivity;
import cn.elrolix.view.ShowView;
import com.pelsazo.yingdan.broadcast.PushReceiver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import xt.crm.mobi.o.util.MD;

/** Server messages as the push service delivers them, once home (where the push client starts) is open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		// the overlay of the app's process outlives each test's application; server messages may have made one
		ReflectionHelpers.setStaticField(PushReceiver.class, "popupView", null);
	}

	/** A message the server holds for zhang, once the push service has handed it on as Getui's broadcast (action 10001). */
	private void push(String text, String url) throws Exception {
		// text goes in unescaped, so it must hold no quote or backslash. url is quoted and may
		// itself be JSON such as {"tp":7}; a null url leaves the key out.
		String payload = "{\"ver\":\"v1\",\"type\":\"1\",\"alert\":{\"1\":{\"m\":\"" + text + "\",\"c\":\"#FFFFFF\"},\"2\":"
				+ "{\"m\":\"请查看\",\"c\":\"#FFFF00\"}}" + (url == null ? "" : ",\"url\":" + JSONObject.quote(url)) + ",\"sound\":\"1\"}";
		// Counted before the row is stored, so the wait below is for this message and not an
		// earlier one.
		long n = delivered();
		server.store().table("messages").put(new JSONObject().put("com", "demo").put("part", "1001").put("payload", new JSONObject(payload)));
		waitFor(() -> delivered() > n);
		// Lets the receiver's posted work (notification, overlay) finish before the caller checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long delivered() {
		// The recorded broadcasts are never cleared in a test, so this count only grows.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getIntExtra("action", 0) == 10001).count();
	}

	/** The auto-login text of a web page's address. */
	private static String login(String url) throws Exception {
		// Drops the 15 characters of "autologin.xt?t=", URL-decodes the rest and runs it through
		// MD.strcode with "DECODE".
		return MD.strcode(URLDecoder.decode(url.substring(15), "UTF-8"), "xtcrm", "DECODE");
	}

	private Notification notification() {
		// Id 1 only: each message replaces the last notification, so this is always the newest.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** The overlay window that is up. */
	private View overlay() {
		List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
		views.removeIf(v -> v.findViewById(R.id.n_linearlayout) == null);
		// At most one window may hold the message list; a second overlay fails here.
		assertTrue(views.size() <= 1);
		return views.isEmpty() ? null : views.get(0);
	}

	/** Taps the overlay's logo and runs the screen it opens. */
	private <T extends android.app.Activity> T tap(Class<T> cls) throws InterruptedException {
		overlay().findViewById(R.id.nlogo).performClick();
		return open(cls, started(cls));
	}

	@Test
	public void homeRegistersTheClientIdWithTheServer() throws Exception {
		home("zhang", "123456");
		// The client id is read once home is open; the wait is for the server to record that id.
		String cid = app.getSharedPreferences("getui", 0).getString("clientid", null);
		waitFor(() -> server.store().find("clients", "clientid", cid) != null);
		JSONObject c = server.store().find("clients", "clientid", cid);
		assertEquals("1001", c.getString("part"));
		assertEquals("demo", c.getString("com"));
	}

	@Test
	public void messagesShowNotifyAndOpenTheirScreensOnlyWhileLoggedIn() throws Exception {
		YingDanActivity home = home("zhang", "123456");
		// the server's two messages for zhang come by themselves: a contract list page, then a trip
		waitFor(() -> delivered() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The stored messages form one JSON object with one entry per message.
		assertEquals(2, new JSONObject(sp.getString("message", "{}")).length());
		assertEquals("android.resource://com.pelsazo.yingdan/2131099650", notification().sound.toString());
		assertEquals("raw", app.getResources().getResourceTypeName(2131099650));
		assertEquals(B_TripActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

		// both in the overlay: the newest on top, the older one below
		View v = overlay();
		// The top list holds only the newest message; the lower list holds the older one.
		assertEquals(1, ((LinearLayout) v.findViewById(R.id.n_linearlayout)).getChildCount());
		assertEquals(1, ((LinearLayout) v.findViewById(R.id.n_linearlayout1)).getChildCount());

		push("新客户已分配", "url=cus/index");
		// Both alert parts, each followed by two spaces.
		assertEquals("新客户已分配  请查看  ", notification().tickerText.toString());
		// its notification opens its own page, not the contract list
		assertTrue(login(shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("imgurl")).endsWith("&url=cus/index"));
		// a tap opens the newest message's screen: a web page logs the stored user in first
		String url = tap(YingDanWebActivity.class).getIntent().getStringExtra("imgurl");
		assertTrue(url.startsWith("autologin.xt?t="));
		assertTrue(login(url), login(url).startsWith("user=zhang&com=demo&pass=") && login(url).endsWith("&url=cus/index"));
		push("新的外勤工单", "{\"tp\":7}");
		tap(OutTaskActivity.class);
		push("出差审批已通过", "{\"tp\":8}");
		tap(B_TripActivity.class);
		push("系统消息", null);
		tap(YingDanActivity.class);
		// a page type the app has no screen for goes home too
		push("日程提醒", "{\"tp\":3}");
		assertEquals(YingDanActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		tap(YingDanActivity.class);
		assertEquals(4, ((LinearLayout) overlay().findViewById(R.id.n_linearlayout1)).getChildCount());

		overlay().findViewById(R.id.floatCloseIB).performClick();
		// Closing leaves an empty object stored, not a removed key.
		assertEquals("{}", sp.getString("message", null));
		assertNull(overlay());
		// with no message left, a tap still lands on home
		new ShowView(app).goLook();
		started(YingDanActivity.class);

		Harness.logout(home);
		push("出差审批已通过", "{\"tp\":8}");
		// After logout the key is gone altogether, and a new message makes no notification and no
		// overlay.
		assertNull(sp.getString("message", null));
		assertNull(notification());
		assertNull(overlay());
	}
}
