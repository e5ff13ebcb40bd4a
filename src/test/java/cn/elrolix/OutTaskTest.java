package cn.elrolix;

import static com.pelsazo.yingdan.Harness.home;
import static com.pelsazo.yingdan.Harness.text;
import static com.pelsazo.yingdan.Harness.waitFor;
import static com.pelsazo.yingdan.Harness.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.baidu.OutTaskActivity;
import cn.elrolix.s.OutTaskService;

import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutTaskTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	private OutTaskActivity a;

	@Before
	public void setUp() throws Exception {
		a = tile(home("zhang", "123456"), R.id.yd_layout_wqgd, OutTaskActivity.class);
		click(R.id.ot_down);
		// Each test starts from a completed download of the user's tasks.
		waitFor(() -> text(a, R.id.ot_msg).equals("ok"));
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.ot_list);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main thread before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void enter(String money, String note, int button) {
		((TextView) a.findViewById(R.id.ot_money)).setText(money);
		((TextView) a.findViewById(R.id.ot_note)).setText(note);
		click(button);
	}

	@Test
	public void downloadSignCostCollectUploadAndDownloadAgain() throws Exception {
		assertEquals(2, list().getCount());
		// Item 0 is 空调安装, the task this test completes.
		list().performItemClick(null, 0, 0);
		assertTrue(text(a, R.id.ot_detail).startsWith("空调安装\n客户：华东贸易公司"));
		// An empty amount is refused and nothing is recorded.
		enter("", "停车费", R.id.ot_cost);
		assertEquals("请输入金额/数量", ShadowToast.getTextOfLatestToast());
		click(R.id.ot_sign);
		enter("30", "停车费", R.id.ot_cost);
		enter("1200", "现金", R.id.ot_gathering);
		// Counts what the task collected: one sign-in, one cost, one payment, and nothing else.
		assertTrue(text(a, R.id.ot_detail), text(a, R.id.ot_detail).endsWith("签到1 文件0 提货0 费用1 收款1"));
		click(R.id.ot_upload);
		waitFor(() -> text(a, R.id.ot_msg).equals("上传成功"));

		JSONObject task = server.store().find("outtask", "id", 1);
		assertEquals(1, task.getInt("done"));
		JSONObject result = task.getJSONObject("result");
		assertEquals(1, result.getJSONArray("sign").length());
		assertEquals("30", result.getJSONArray("cost").getJSONObject(0).getString("money"));
		assertEquals("cash", result.getJSONArray("gathering").getJSONObject(0).getString("key"));

		click(R.id.ot_down);
		waitFor(() -> text(a, R.id.ot_msg).equals("ok"));
		// After the re-download, only task 2 is still open.
		click(R.id.ot_uncomplete);
		assertEquals(1, list().getCount());
		assertEquals("设备巡检  浦江物流", list().getItemAtPosition(0));
		assertEquals(0, server.store().find("outtask", "id", 2).getInt("done"));
		// a task that cannot be read (no title) keeps the sync stamp, so the next download asks again
		String stamp = a.getSharedPreferences("UserInfo", 0).getString("outtask_timestamp", null);
		// A task row with no title, which the download cannot read.
		server.store().insert("outtask", new JSONObject().put("part", "1001"));
		click(R.id.ot_down);
		// Waits for any outcome, since this download does not end with "ok".
		waitFor(() -> !text(a, R.id.ot_msg).equals("正在下载..."));
		assertEquals(stamp, a.getSharedPreferences("UserInfo", 0).getString("outtask_timestamp", null));
	}

	@Test
	public void expiredSessionUploadsNothing() throws Exception {
		// Task 2 is selected, so the refused upload would have completed it.
		list().performItemClick(null, 1, 1);
		a.getSharedPreferences("UserInfo", 0).edit().putString("sid", "gone").commit();
		click(R.id.ot_upload);
		waitFor(() -> text(a, R.id.ot_msg).contains("NO LOGIN"));
		assertEquals(0, server.store().find("outtask", "id", 2).getInt("done"));
		// The refused upload leaves task 2 open in the local store too.
		assertEquals(2, new OutTaskService(a).getUnCompleteOutTask("1001").size());
	}
}
