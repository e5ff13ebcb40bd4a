package com.belnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.shake.ShakeActivity;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.action.doLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import xt.crm.mobi.o.util.MD;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private CrmServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		ctx = RuntimeEnvironment.getApplication();
		login(ctx, "zhang", "demo", "123456");
		// as LoginActivity does after a login
		BaseContentProvider.switchDatabase(ctx, "demo1001");
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The app's address is port 18080; waits while another run holds it. */
	public static CrmServer startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				return CrmServer.start(18080);
			} catch (IllegalStateException e) {
				if (i == 300)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	/** Logs in through the app's doLogin and waits for its reply. */
	public static void login(Context ctx, String user, String com, String pwd) throws Exception {
		final boolean[] done = { false };
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				done[0] = true;
			}
		};
		String hash = MD.getMD5Str("YOUR_APP_KEY" + MD.getMD5Str(pwd.toLowerCase()));
		doLogin.doLogin(ctx).login(user, com, hash, h);
		for (int i = 0; i < 200 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("login answered", done[0]);
	}

	private static void shake(ShakeActivity a, float x) {
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { x, 0, 9.8f }).build());
	}

	private static void waitFor(ListView list, int count) throws Exception {
		for (int i = 0; i < 200 && list.getCount() != count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(count, list.getCount());
	}

	@Test
	public void shakeBringsTheStoredItemsIntoTheList() throws Exception {
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shake_list);
		assertEquals(0, list.getCount());
		shake(a, 3f); // a small move is no shake
		waitFor(list, 0);
		shake(a, 20f);
		waitFor(list, 2);
		String both = list.getItemAtPosition(0) + "|" + list.getItemAtPosition(1);
		assertTrue(both, both.contains("拜访客户") && both.contains("客户：北京华联商贸有限公司") && both.contains("周例会"));
		// shaking again keeps one row per item
		shake(a, -20f);
		Thread.sleep(500);
		waitFor(list, 2);
		// the rows are in the provider, so the list is there on the next visit
		ShakeActivity again = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.shake_list)).getCount());
	}

	@Test
	public void shakeWithoutNetworkShowsTheMessage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		shake(a, 20f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有检测到网络连接!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.shake_list)).getCount());
	}

	@Test
	public void expiredSessionShowsTheServerError() throws Exception {
		ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sid", "gone").commit();
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		shake(a, 20f);
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("NO LOGIN未登录", ShadowToast.getTextOfLatestToast());
	}
}
