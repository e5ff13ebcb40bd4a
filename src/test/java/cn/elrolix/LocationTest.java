package cn.elrolix;

import static com.pelsazo.yingdan.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.elrolix.baidu.GuiJiKGActivity;
import cn.elrolix.baidu.KaoQinQDActivity;
import cn.elrolix.baidu.LBS_Service;
import cn.elrolix.baidu.QingJiaActivity;
import cn.elrolix.baidu.WaiQinPZPhotoActivity;
import cn.elrolix.baidu.ZhouBianKHActivity;
import cn.elrolix.db.TX_TimekeeperDB;

import com.baidu.mapapi.map.MapView;
import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.MainApplication;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/** What the geocoder stand-in answers for the position of the settings. */
	private static final String HERE = "北纬31.230400 东经121.473700";
	/**
	 * The toast shown when a request's session is no longer valid.
	 */
	private static final String EXPIRED = "上传失败,您的登录过时,正在进行重新登录";
	@Rule
	public final Harness.Server server = new Harness.Server();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private YingDanActivity home;

	@Before
	public void setUp() throws Exception {
		home = home("zhang", "123456");
	}

	private static void chooseRange(ZhouBianKHActivity a, int which) {
		a.findViewById(R.id.zbkh_zb).performClick();
		// Picks item which of the range dialog: 0 is 0.5公里, 1 is 1公里, 2 is 2公里.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
	}

	private void expire() {
		// Replaces the session id with one the server does not know, so the next request is
		// refused.
		ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sid", "gone").commit();
	}

	@Test
	public void nearbyCustomersShowsThoseInRangeAndTheirDetails() throws Exception {
		server.store().table("customers").put(new JSONObject().put("id", "9").put("com", "demo").put("cu_name", "上海浦江物流有限公司")
				.put("m_name", "浦江物流").put("address", "上海市黄浦区中山东一路18号").put("tel", "021-63210000").put("x", "121.4723")
				.put("y", "31.2312"));
		ZhouBianKHActivity a = tile(home, R.id.yd_layout_zbkh, ZhouBianKHActivity.class);
		waitFor(() -> HERE.equals(text(a, R.id.zbkh_poi)));
		MapView map = (MapView) a.findViewById(R.id.zbkh_bmapsView);
		chooseRange(a, 0); // 0.5公里: the customer 150 m away
		// Each marker is a child view of the map, so the child count is the marker count.
		waitFor(() -> map.getChildCount() == 1);
		chooseRange(a, 2); // 2公里: also the seed's Shanghai customer 1.5 km away; earlier markers stay
		waitFor(() -> map.getChildCount() == 3);
		map.getChildAt(1).performClick();
		// The info button is added after the three markers, so it sits at index 3.
		Button info = (Button) map.getChildAt(3);
		assertEquals("公司：上海东方婚庆服务有限公司\r\n地址：上海市静安区南京西路200号\r\n电话：021-62001234", info.getText().toString());
		map.getChildAt(0).performClick();
		info = (Button) map.getChildAt(3);
		assertTrue(info.getText().toString().startsWith("公司：上海浦江物流有限公司\r\n"));
		info.performClick();
		// Clicking the info button removes it and leaves the markers.
		assertEquals(3, map.getChildCount());
		// after locate the query still goes out in degrees, and a row whose digits end in zeros finds its marker
		String[] y = new String[1];
		JSONObject row = new JSONObject().put("id", "8").put("cu_name", "外滩").put("m_name", "").put("address", "中山东一路")
				.put("tel", "").put("x", "121473700").put("y", "31230400");
		server.crm().route("/inf/sync/d.xt", "sync_near_cu", r -> {
			y[0] = r.s("y");
			return new JSONObject().put("new_stamp", 1).put("filemd",
					server.store().publish(new JSONObject().put("count", 1).put("0", new JSONObject().put("row", row))));
		});
		a.findViewById(R.id.zbkh_cxdw).performClick();
		chooseRange(a, 0);
		waitFor(() -> map.getChildCount() == 4);
		// The query's y stays in degrees after relocating, not in the row's digit form.
		assertEquals("31.2304", y[0]);
		map.getChildAt(3).performClick();
		// The fourth marker's info button follows it, at index 4.
		assertTrue(((Button) map.getChildAt(4)).getText().toString().startsWith("公司：外滩\r\n"));
	}

	@Test
	public void nearbySearchReportsNoCustomerAndExpiredSession() throws Exception {
		ZhouBianKHActivity a = tile(home, R.id.yd_layout_zbkh, ZhouBianKHActivity.class);
		waitFor(() -> a.findViewById(R.id.zbkh_zb).isEnabled());
		chooseRange(a, 1); // 1公里: nobody
		waitFor(() -> "没有查找到周边客户".equals(ShadowToast.getTextOfLatestToast()));
		expire();
		chooseRange(a, 4);
		waitFor(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((MapView) a.findViewById(R.id.zbkh_bmapsView)).getChildCount());
		// once the screen is closed, a later fix no longer reaches it
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		// Disabled by hand: if the closed screen still received fixes, the fix would enable it
		// again.
		a.findViewById(R.id.zbkh_zb).setEnabled(false);
		((MainApplication) a.getApplication()).mLocationClient.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.findViewById(R.id.zbkh_zb).isEnabled());
	}

	/** Takes a sign-in photo at an office and opens the photo screen the app starts, located. */
	private static WaiQinPZPhotoActivity photoAt(KaoQinQDActivity k, int office) throws Exception {
		// The office list item starts the camera; the bitmap returned in "data" is the photo.
		shadowOf((ListView) k.findViewById(R.id.kaoqinqd_office)).performItemClick(office);
		Intent camera = shadowOf(k).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(k).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		WaiQinPZPhotoActivity w = open(WaiQinPZPhotoActivity.class, started(WaiQinPZPhotoActivity.class));
		// Upload stays disabled until the photo has a position.
		assertFalse(w.findViewById(R.id.wqpz_photoscbtn).isEnabled());
		w.findViewById(R.id.wqpz_photodwbtn).performClick();
		waitFor(() -> ("位置:" + HERE).equals(text(w, R.id.wqpz_photopoi)));
		return w;
	}

	@Test
	public void attendanceSignInWithPhotoReachesTheServer() throws Exception {
		KaoQinQDActivity k = tile(home, R.id.yd_layout_kq, KaoQinQDActivity.class);
		// The seed has two offices; index 0 is 总部, and index 1 is 上海分公司.
		assertEquals(2, ((ListView) k.findViewById(R.id.kaoqinqd_office)).getCount());
		WaiQinPZPhotoActivity w = photoAt(k, 1);
		w.findViewById(R.id.wqpz_photoscbtn).performClick();
		waitFor(() -> "上传成功".equals(text(w, R.id.wqpz_photomessage)));
		List<JSONObject> rows = server.store().rows("signins");
		JSONObject row = rows.get(rows.size() - 1);
		assertEquals("上海分公司", row.getString("file_name"));
		assertEquals(HERE, row.getString("poi"));
		assertEquals("1001", row.getString("owner"));
		assertTrue(row.getString("photo").startsWith("/system/file.xt?"));
		// a second sign-in after the session has gone shows the reply's message and stays local
		expire();
		WaiQinPZPhotoActivity w2 = photoAt(k, 0);
		w2.findViewById(R.id.wqpz_photoscbtn).performClick();
		waitFor(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
		// The refused upload adds no server row.
		assertEquals(rows.size(), server.store().rows("signins").size());
		ListView records = (ListView) tile(home, R.id.yd_layout_kq, KaoQinQDActivity.class).findViewById(R.id.kaoqinqd_record);
		// The refused sign-in is kept locally and listed first, marked not uploaded.
		assertEquals(2, records.getCount());
		assertTrue(records.getItemAtPosition(0).toString().startsWith("总部"));
		assertTrue(records.getItemAtPosition(0).toString().contains("未上传"));
		assertTrue(records.getItemAtPosition(1).toString().contains("已上传\n" + HERE));
	}

	@Test
	public void photoUploadWithoutNetworkOffersARetry() throws Exception {
		KaoQinQDActivity k = tile(home, R.id.yd_layout_kq, KaoQinQDActivity.class);
		WaiQinPZPhotoActivity w = photoAt(k, 1);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the upload fails before any request is made. The network is
		// restored below for the retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		Button up = (Button) w.findViewById(R.id.wqpz_photoscbtn);
		up.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常。请检查网络。", text(w, R.id.wqpz_photomessage));
		assertEquals("重上传", up.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		up.performClick();
		waitFor(() -> "上传成功".equals(text(w, R.id.wqpz_photomessage)));
		// a reply that is not JSON is a failed upload too
		server.crm().route("/inf/sync/u.xt", "tx_sign", r -> "busy");
		WaiQinPZPhotoActivity w2 = photoAt(k, 0);
		w2.findViewById(R.id.wqpz_photoscbtn).performClick();
		waitFor(() -> "上传失败。请检查网络。".equals(text(w2, R.id.wqpz_photomessage)));
		// locating again and leaving before the fix: the closed screen hears no more fixes
		WaiQinPZPhotoActivity w3 = photoAt(k, 0);
		w3.findViewById(R.id.wqpz_photodwbtn).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(w3);
		shadowOf(Looper.getMainLooper()).idle();
		// The fix arrives after onDestroy, so the button stays disabled.
		assertFalse(w3.findViewById(R.id.wqpz_photoscbtn).isEnabled());
	}

	/** The track points on this device marked uploaded. */
	private int uploaded() {
		TX_TimekeeperDB db = new TX_TimekeeperDB(ctx);
		Cursor c = db.select("1001", LBS_Service.TYPE_LOCATE);
		int n = 0;
		while (c.moveToNext())
			n += c.getInt(c.getColumnIndex("upload_flag"));
		c.close();
		db.close();
		return n;
	}

	@Test
	public void trackRecordsAPositionEachPeriodWhileItsSwitchIsOn() throws Exception {
		// the location service login started, run as Android would
		Robolectric.buildService(LBS_Service.class, service(LBS_Service.class)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// One period later a second position is taken, which makes two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the seed's location_rate
		// the seed's location_upload is 1: both positions reach the server and are marked uploaded
		waitFor(() -> uploaded() == 2);
		assertEquals(2, server.store().rows("signins").stream().filter(r -> r.optString("sign_type").equals("0")).count());
		GuiJiKGActivity g = tile(home, R.id.yd_layout_gj, GuiJiKGActivity.class);
		ListView track = (ListView) g.findViewById(R.id.guijikg_list);
		assertEquals(2, track.getCount());
		assertTrue(track.getItemAtPosition(1).toString().endsWith("纬度:31.2304 经度:121.4737"));
		assertTrue(text(g, R.id.guijikg_setting).contains("上报周期：5分钟"));
		assertTrue(text(g, R.id.guijikg_setting).endsWith("正在记录轨迹"));
		Button kg = (Button) g.findViewById(R.id.guijikg_kg);
		kg.performClick();
		assertEquals("开启轨迹", kg.getText().toString());
		assertTrue(text(g, R.id.guijikg_setting).endsWith("未记录轨迹"));
		// Two periods pass with the switch off, and no point is added.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		g = tile(home, R.id.yd_layout_gj, GuiJiKGActivity.class);
		assertEquals(2, ((ListView) g.findViewById(R.id.guijikg_list)).getCount());
	}

	@Test
	public void leaveRequestsGoToTheSuperiorAndAreListed() throws Exception {
		QingJiaActivity q = tile(home, R.id.yd_layout_qj, QingJiaActivity.class);
		ListView list = (ListView) q.findViewById(R.id.qingjia_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getCount());
		q.findViewById(R.id.qingjia_submit).performClick();
		assertEquals("请填写请假天数和事由", ShadowToast.getTextOfLatestToast());
		// "&" in the reason checks that the field is encoded; "0.5" checks that fractional days
		// are accepted.
		String[][] leaves = { { "1", "看病" }, { "0.5", "看牙医&复查" } };
		for (int i = 0; i < 2; i++) {
			((EditText) q.findViewById(R.id.qingjia_days)).setText(leaves[i][0]);
			((EditText) q.findViewById(R.id.qingjia_reason)).setText(leaves[i][1]);
			q.findViewById(R.id.qingjia_submit).performClick();
			int n = i + 1;
			// Each submission must show up in the list before the next one is entered.
			waitFor(() -> list.getCount() == n);
		}
		assertEquals("已提交给上级审批", ShadowToast.getTextOfLatestToast());
		assertTrue(list.getItemAtPosition(1).toString().endsWith("0.5天  待审批\n看牙医&复查"));
		List<JSONObject> rows = server.store().rows("approvals");
		for (JSONObject a : rows.subList(rows.size() - 2, rows.size())) {
			// Both requests go to zhang's superior, 1003.
			assertEquals("1003", a.getString("approver"));
			assertEquals("张伟的请假申请", a.getString("title"));
		}
	}
}
