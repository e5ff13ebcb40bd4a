package cn.elrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.baidu.OutTaskActivity;
import cn.elrolix.s.OutTaskService;

import com.pelsazo.yingdan.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class OutTaskTest {
	private CrmServer server;
	private OutTaskActivity a;

	@Before
	public void setUp() throws Exception {
		server = CrmServer.start(18080);
		login(server, "1001");
		a = Robolectric.buildActivity(OutTaskActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A session on the stand-in for a seeded user of company "demo", stored as login stores it. */
	static void login(CrmServer server, String part) throws Exception {
		server.store().table("sessions").put(new JSONObject().put("sid", "s" + part).put("ssn", "n").put("ccn", "demo").put("part", part));
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("sid", "s" + part).putString("ssn", "n").putString("ccn", "demo").putString("part", part)
				.putString("server_domain", "http://127.0.0.1:18080").putBoolean("islogin", true).commit();
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.getAsBoolean());
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.ot_list);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void enter(String money, String note, int button) {
		((TextView) a.findViewById(R.id.ot_money)).setText(money);
		((TextView) a.findViewById(R.id.ot_note)).setText(note);
		click(button);
	}

	@Test
	public void downloadSignCostCollectUploadAndDownloadAgain() throws Exception {
		click(R.id.ot_down);
		waitFor(() -> text(R.id.ot_msg).equals("ok"));
		assertEquals(2, list().getCount());
		assertEquals("现金", new JSONObject(a.getSharedPreferences("UserInfo", 0).getString("gathering", "")).getString("cash"));

		list().performItemClick(null, 0, 0);
		assertTrue(text(R.id.ot_detail).startsWith("空调安装\n客户：华东贸易公司"));
		click(R.id.ot_sign);
		enter("30", "停车费", R.id.ot_cost);
		enter("2", "挂式空调", R.id.ot_libout);
		enter("1200", "现金", R.id.ot_gathering);
		assertTrue(text(R.id.ot_detail), text(R.id.ot_detail).endsWith("签到1 文件0 提货1 费用1 收款1"));
		click(R.id.ot_upload);
		waitFor(() -> text(R.id.ot_msg).equals("上传成功"));

		JSONObject task = server.store().find("outtask", "id", 1);
		assertEquals(1, task.getInt("done"));
		JSONObject result = task.getJSONObject("result");
		assertEquals(121.4737, result.getJSONArray("sign").getJSONObject(0).getDouble("x"), 1e-6);
		assertEquals("30", result.getJSONArray("cost").getJSONObject(0).getString("money"));
		assertEquals("P01", result.getJSONArray("libout").getJSONObject(0).getString("pro_id"));
		assertEquals("cash", result.getJSONArray("gathering").getJSONObject(0).getString("key"));

		click(R.id.ot_down);
		waitFor(() -> text(R.id.ot_msg).equals("ok"));
		click(R.id.ot_uncomplete);
		assertEquals(1, list().getCount());
		assertEquals("设备巡检  浦江物流", list().getItemAtPosition(0));
		click(R.id.ot_all);
		assertEquals(2, list().getCount());
	}

	@Test
	public void emptyAmountAndExpiredSessionAreRefused() throws Exception {
		click(R.id.ot_down);
		waitFor(() -> text(R.id.ot_msg).equals("ok"));
		list().performItemClick(null, 1, 1);
		enter("", "停车费", R.id.ot_cost);
		assertEquals("请输入金额/数量", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new OutTaskService(a).getCostdetail(2).size());

		a.getSharedPreferences("UserInfo", 0).edit().putString("sid", "gone").commit();
		click(R.id.ot_upload);
		waitFor(() -> text(R.id.ot_msg).contains("NO LOGIN"));
		assertEquals(0, server.store().find("outtask", "id", 2).getInt("done"));
		assertEquals(2, new OutTaskService(a).getUnCompleteOutTask("1001").size());
	}
}
