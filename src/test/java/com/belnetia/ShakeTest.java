package com.belnetia;

import static com.pelsazo.yingdan.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.belnetia.base.shake.ShakeActivity;
import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private YingDanActivity home;

	@Before
	public void setUp() throws Exception {
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Added before home opens, so ShakeActivity finds an accelerometer when it registers.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		home = home("zhang", "123456");
	}

	private ShakeActivity open() throws InterruptedException {
		return tile(home, R.id.yd_layout_yyy, ShakeActivity.class);
	}

	private static void shake(ShakeActivity a, float x) {
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 9.8f }).build());
	}

	@Test
	public void shakeBringsTheStoredItemsIntoTheList() throws Exception {
		ShakeActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.shake_list);
		assertEquals(0, list.getCount());
		shake(a, 3f); // a small move is no shake
		shadowOf(Looper.getMainLooper()).idle();
		// The hint is unchanged, so the weak move caused no fetch.
		assertEquals("摇一摇手机，获取最新的任务、日程和短信", text(a, R.id.shake_hint));
		shake(a, 20f);
		waitFor(() -> list.getCount() == 2);
		String both = list.getItemAtPosition(0) + "|" + list.getItemAtPosition(1);
		assertTrue(both, both.contains("拜访客户") && both.contains("客户：北京华联商贸有限公司") && both.contains("周例会"));
		// shaking again keeps one row per item, and the rows are there on the next visit
		shake(a, -20f);
		waitFor(() -> text(a, R.id.shake_hint).startsWith("摇到"));
		// A repeated shake adds no duplicate rows.
		assertEquals(2, list.getCount());
		// Reopening shows the stored rows without a new shake.
		assertEquals(2, ((ListView) open().findViewById(R.id.shake_list)).getCount());
		// li shakes up li's own task alone
		home = home("li", "123456");
		ShakeActivity b = open();
		shake(b, 20f);
		waitFor(() -> text(b, R.id.shake_hint).startsWith("摇到"));
		ListView l = (ListView) b.findViewById(R.id.shake_list);
		assertEquals(1, l.getCount());
		assertTrue(l.getItemAtPosition(0).toString().startsWith("整理报价单"));
	}

	@Test
	public void shakeWithoutNetworkShowsTheMessage() throws Exception {
		ShakeActivity a = open();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the shake only shows a toast and sends no request.
		shadowOf(cm).setActiveNetworkInfo(null);
		shake(a, 20f);
		assertEquals("没有检测到网络连接!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.shake_list)).getCount());
	}

	@Test
	public void expiredSessionShowsTheServerError() throws Exception {
		// Set before the screen opens, so the shake's request goes out with the unknown session.
		ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sid", "gone").commit();
		ShakeActivity a = open();
		shake(a, 20f);
		waitFor(() -> "NO LOGIN未登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
