package cn.elrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.baidu.GuiJiKGActivity;
import cn.elrolix.baidu.KaoQinQDActivity;
import cn.elrolix.baidu.LBS_Service;
import cn.elrolix.baidu.QingJiaActivity;
import cn.elrolix.baidu.WaiQinPZPhotoActivity;
import cn.elrolix.baidu.ZhouBianKHActivity;
import cn.elrolix.db.TX_TimekeeperDB;

import com.baidu.mapapi.map.MapView;
import com.belnetia.ShakeTest;
import com.pelsazo.yingdan.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/** What the geocoder stand-in answers for the position the location stand-in reports. */
	private static final String HERE = "北纬31.230400 东经121.473700";
	private CrmServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = ShakeTest.startServer();
		ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShakeTest.login(ctx, "zhang", "demo", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(cond.call());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void chooseRange(ZhouBianKHActivity a, int which) {
		a.findViewById(R.id.zbkh_zb).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
	}

	@Test
	public void nearbyCustomersAreMarkedOnTheMapWithDetailsOnTap() throws Exception {
		server.store().table("customers").put(new JSONObject().put("id", "9").put("com", "demo")
				.put("cu_name", "上海浦江物流有限公司").put("m_name", "赵强").put("address", "上海市黄浦区中山东一路18号")
				.put("tel", "021-63210000").put("x", 121.472345).put("y", 31.231234));
		ZhouBianKHActivity a = Robolectric.buildActivity(ZhouBianKHActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HERE, text(a, R.id.zbkh_poi));
		final MapView map = (MapView) a.findViewById(R.id.zbkh_bmapsView);
		chooseRange(a, 2); // 2公里: both Shanghai customers
		waitFor(() -> map.getChildCount() == 2);
		map.getChildAt(1).performClick();
		View info = map.getChildAt(2);
		assertTrue(((Button) info).getText().toString().startsWith("公司：上海浦江物流有限公司\r\n地址：上海市黄浦区中山东一路18号"));
		info.performClick();
		assertEquals(2, map.getChildCount());
	}

	@Test
	public void nearbySearchReportsNoCustomerAndExpiredSession() throws Exception {
		ZhouBianKHActivity a = Robolectric.buildActivity(ZhouBianKHActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		chooseRange(a, 1); // 1公里: nobody
		waitFor(() -> "没有查找到周边客户".equals(ShadowToast.getTextOfLatestToast()));
		ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sid", "gone").commit();
		chooseRange(a, 4);
		waitFor(() -> "上传失败,您的登录过时,正在进行重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((MapView) a.findViewById(R.id.zbkh_bmapsView)).getChildCount());
	}

	/** Takes a sign-in photo at the second office and opens the photo screen as the app does. */
	private WaiQinPZPhotoActivity photoAtOffice(ActivityController<KaoQinQDActivity> kc) throws Exception {
		KaoQinQDActivity k = kc.get();
		ListView offices = (ListView) k.findViewById(R.id.kaoqinqd_office);
		assertEquals(2, offices.getCount());
		shadowOf(offices).performItemClick(1);
		Intent camera = shadowOf(k).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(k).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		Intent sign = shadowOf(k).getNextStartedActivity();
		assertEquals("上海分公司", sign.getStringExtra("comname"));
		WaiQinPZPhotoActivity w = Robolectric.buildActivity(WaiQinPZPhotoActivity.class, sign).setup().get();
		assertFalse(w.findViewById(R.id.wqpz_photoscbtn).isEnabled());
		w.findViewById(R.id.wqpz_photodwbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("位置:" + HERE, text(w, R.id.wqpz_photopoi));
		return w;
	}

	@Test
	public void attendanceSignInUploadsThePhotoWithItsPlace() throws Exception {
		ActivityController<KaoQinQDActivity> kc = Robolectric.buildActivity(KaoQinQDActivity.class).setup();
		final WaiQinPZPhotoActivity w = photoAtOffice(kc);
		int before = server.store().table("signins").length();
		w.findViewById(R.id.wqpz_photoscbtn).performClick();
		waitFor(() -> "上传成功".equals(text(w, R.id.wqpz_photomessage)));
		List<JSONObject> rows = server.store().rows("signins");
		assertEquals(before + 1, rows.size());
		JSONObject row = rows.get(rows.size() - 1);
		assertEquals(HERE, row.getString("poi"));
		assertEquals("上海分公司", row.getString("file_name"));
		assertEquals("7", row.getString("sign_type"));
		kc.pause().resume();
		ListView records = (ListView) kc.get().findViewById(R.id.kaoqinqd_record);
		assertEquals(1, records.getCount());
		assertTrue(records.getItemAtPosition(0).toString().contains("已上传\n" + HERE));
	}

	@Test
	public void photoUploadWithoutNetworkOffersARetry() throws Exception {
		final WaiQinPZPhotoActivity w = photoAtOffice(Robolectric.buildActivity(KaoQinQDActivity.class).setup());
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Button up = (Button) w.findViewById(R.id.wqpz_photoscbtn);
		up.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常。请检查网络。", text(w, R.id.wqpz_photomessage));
		assertEquals("重上传", up.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		up.performClick();
		waitFor(() -> "上传成功".equals(text(w, R.id.wqpz_photomessage)));
	}

	@Test
	public void trackIsRecordedWhileItsSwitchIsOn() throws Exception {
		ServiceController<LBS_Service> sc = Robolectric.buildService(LBS_Service.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		GuiJiKGActivity g = Robolectric.buildActivity(GuiJiKGActivity.class).setup().get();
		ListView track = (ListView) g.findViewById(R.id.guijikg_list);
		assertEquals(1, track.getCount());
		assertTrue(track.getItemAtPosition(0).toString().endsWith("纬度:31.2304 经度:121.4737"));
		assertTrue(text(g, R.id.guijikg_setting).endsWith("正在记录轨迹"));
		Button kg = (Button) g.findViewById(R.id.guijikg_kg);
		assertEquals("关闭轨迹", kg.getText().toString());
		kg.performClick();
		assertEquals("开启轨迹", kg.getText().toString());
		assertTrue(text(g, R.id.guijikg_setting).endsWith("未记录轨迹"));
		sc.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		TX_TimekeeperDB db = new TX_TimekeeperDB(ctx);
		android.database.Cursor c = db.select("1001", LBS_Service.TYPE_LOCATE);
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void leaveOpensTheWebLeavePage() {
		QingJiaActivity q = Robolectric.buildActivity(QingJiaActivity.class).setup().get();
		Intent web = shadowOf(q).getNextStartedActivity();
		assertEquals("com.pelsazo.yingdan.YingDanWebActivity", web.getComponent().getClassName());
		assertEquals("#!/c=list&a=leave", web.getStringExtra("imgurl"));
		assertTrue(q.isFinishing());
	}
}
