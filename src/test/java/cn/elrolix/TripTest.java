package cn.elrolix;

import static cn.elrolix.OutTaskTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.action.doB_Trip;
import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.bean.B_Trip;

import com.pelsazo.yingdan.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private CrmServer server;
	private B_TripActivity a;

	/** The device's media store, which Android asks to index a camera's file:// output (kept as is). */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() {
			return true;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}
		public String getType(Uri u) {
			return null;
		}
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		server = OutTaskTest.start();
		OutTaskTest.login(server, "1001");
		a = Robolectric.buildActivity(B_TripActivity.class).setup().get();
		waitFor(() -> a.getSharedPreferences("UserInfo", 0).contains("b_trip_costdetail_type"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void set(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.bt_list);
	}

	/** Clicks a button and waits for the reply its request gets. */
	private void send(int id, String op) throws Exception {
		set(R.id.bt_msg, "");
		a.findViewById(id).performClick();
		waitFor(() -> text(R.id.bt_msg).startsWith(op + "："));
		assertEquals(text(R.id.bt_msg), "ok", new JSONObject(text(R.id.bt_msg).substring(op.length() + 1)).getString("res"));
	}

	private B_Trip local(String title) {
		for (B_Trip t : new doB_Trip(a).getB_Trip("1001"))
			if (t.getTitle().equals(title))
				return t;
		return null;
	}

	private void attach(int button, File content) throws Exception {
		a.findViewById(button).performClick();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent result = new Intent();
		if (req.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))
			Files.copy(content.toPath(), new File(((Uri) req.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		else
			result.setData(Uri.fromFile(content));
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, result);
	}

	@Test
	public void tripFromCreationToDeletion() throws Exception {
		send(R.id.bt_sync, "同步");
		assertEquals(2, list().getCount());
		assertEquals("已阅(1)", text(R.id.bt_seen));
		B_Trip shanghai = local("上海客户拜访");
		assertEquals("火车", shanghai.getTraffic());
		assertTrue(shanghai.getCu_name().contains("上海东方婚庆"));
		list().performItemClick(null, list().getCount() - 1, 0);
		assertTrue(text(R.id.bt_detail).startsWith("上海客户拜访  审批通过"));
		send(R.id.bt_seen, "已阅");
		assertEquals("已阅(0)", text(R.id.bt_seen));
		assertEquals(0, server.store().find("b_trip", "id", shanghai.getDid()).getInt("tip_num"));
		int synced = list().getCount();

		set(R.id.bt_cuskey, "华远");
		a.findViewById(R.id.bt_cus).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		set(R.id.bt_title, "北京拜访华远");
		set(R.id.bt_address, "北京");
		send(R.id.bt_new, "新建");
		B_Trip t = local("北京拜访华远");
		assertTrue(t.getDid() > 0);
		assertEquals(synced + 1, list().getCount());
		assertEquals("{\"1\":\"北京华远贸易有限公司\"}", t.getCu_name());

		send(R.id.bt_sub, "提交审批");
		assertEquals(B_Trip.B_TRIP_PENDINGAPPROVED, local("北京拜访华远").getStatus());
		send(R.id.bt_cancel, "撤销审批");
		send(R.id.bt_start, "开始");
		assertEquals(B_Trip.B_TRIP_ONTRIP, local("北京拜访华远").getStatus());

		File tmp = File.createTempFile("att", ".bin");
		Files.write(tmp.toPath(), new byte[] { 1, 2, 3 });
		attach(R.id.bt_photo, tmp);
		attach(R.id.bt_voice, tmp);
		set(R.id.bt_text, "拜访华远，谈妥续约");
		send(R.id.bt_log, "写日记");
		assertTrue(text(R.id.bt_detail), text(R.id.bt_detail).endsWith("拜访华远，谈妥续约 附件2"));

		set(R.id.bt_money, "860");
		set(R.id.bt_text, "火车票");
		a.findViewById(R.id.bt_cost).performClick();
		send(R.id.bt_end, "结束");
		assertEquals(B_Trip.B_TRIP_TRIPOVER, local("北京拜访华远").getStatus());
		set(R.id.bt_text, "续约一年");
		send(R.id.bt_summary, "总结");
		assertTrue(local("北京拜访华远").getRecord_log().endsWith("续约一年"));

		JSONObject st = server.store().find("b_trip", "id", t.getDid());
		assertEquals(5, st.getInt("status"));
		assertEquals("已撤回审批", st.getString("cfm_log"));
		assertEquals("续约一年", st.getString("record_log"));
		assertEquals("1", st.getJSONArray("cu_ids").getString(0));
		JSONObject cost = server.store().find("b_cost", "b_trip_id", t.getDid());
		assertEquals("860", cost.getString("money"));
		assertEquals("1", cost.getString("cu_name_id"));
		JSONObject log = server.store().find("b_log", "b_trip_id", t.getDid());
		assertEquals("拜访华远，谈妥续约", log.getString("content"));
		assertEquals(1, log.getJSONObject("pic").length());
		assertEquals(1, log.getJSONObject("mp3").length());

		send(R.id.bt_del, "删除");
		assertEquals(synced, list().getCount());
	}

	@Test
	public void emptyTitleIsRefused() throws Exception {
		int n = list().getCount();
		a.findViewById(R.id.bt_new).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertEquals(n, list().getCount());
	}
}
