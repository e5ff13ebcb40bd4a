package cn.elrolix;

import static com.pelsazo.yingdan.Harness.dialog;
import static com.pelsazo.yingdan.Harness.home;
import static com.pelsazo.yingdan.Harness.text;
import static com.pelsazo.yingdan.Harness.tile;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.action.doB_Trip;
import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.bean.B_Trip;
import cn.elrolix.bean.B_Trip_Log;

import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	private B_TripActivity a;

	/** Home's trip tile, then the synced list (the types must be cached first). */
	private void open(String user) throws Exception {
		a = tile(home(user, "123456"), R.id.yd_layout_cc, B_TripActivity.class);
		// The list sync needs the cached cost types and approvers, so the test waits for both.
		waitFor(() -> a.getSharedPreferences("UserInfo", 0).contains("b_trip_costdetail_type")
				&& a.getSharedPreferences("UserInfo", 0).contains("b_trip_aprv"));
		send(R.id.bt_sync, "同步");
	}

	private void set(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.bt_list);
	}

	/** Clicks a button and picks from the choice dialogs it opens (title, item, …). */
	private void click(int id, String... picks) throws Exception {
		a.findViewById(id).performClick();
		// picks come in pairs of dialog title and item; an odd count runs past the end of the
		// array.
		for (int i = 0; i < picks.length; i += 2) {
			AlertDialog d = dialog(picks[i]);
			// An item missing from the dialog gives index -1.
			shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(picks[i + 1]));
		}
	}

	/** Clicks a button, picks as click does, and waits for the reply its request gets. */
	private void send(int id, String op, String... picks) throws Exception {
		set(R.id.bt_msg, "");
		click(id, picks);
		waitFor(() -> text(a, R.id.bt_msg).startsWith(op + "："));
		// The text after "op：" must parse as JSON with res "ok".
		String reply = text(a, R.id.bt_msg).substring(op.length() + 1);
		assertEquals(reply, "ok", new JSONObject(reply).getString("res"));
	}

	private B_Trip local(String title) {
		// get() throws if the user has no trip with that title.
		return new doB_Trip(a).getB_Trip("1001").stream().filter(x -> x.getTitle().equals(title)).findFirst().get();
	}

	/** The recorder answers the voice button with a recording. */
	private void record() throws Exception {
		a.findViewById(R.id.bt_voice).performClick();
		File f = File.createTempFile("voice", ".amr");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private void pick(String title) {
		for (int i = 0; i < list().getCount(); i++)
			if (((String) list().getItemAtPosition(i)).startsWith(title + "  "))
				list().performItemClick(null, i, 0);
	}

	@Test
	public void twoTripsOneRunsItsCourseTheOtherIsDeleted() throws Exception {
		open("zhang");
		int synced = list().getCount();
		assertEquals(2, synced);

		// Without a title, nothing is created and the list is unchanged.
		a.findViewById(R.id.bt_new).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertEquals(synced, list().getCount());

		// 火车 is sent as traffic "2"; both new trips share these fields.
		click(R.id.bt_traffic, "交通工具", "火车");
		set(R.id.bt_stdate, "2026-05-06");
		set(R.id.bt_endate, "2026-05-08");
		set(R.id.bt_together, "李娜");
		set(R.id.bt_title, "深圳展会");
		send(R.id.bt_new, "新建");
		set(R.id.bt_cuskey, "华远");
		click(R.id.bt_cus, "选客户", "北京华远贸易有限公司");
		set(R.id.bt_title, "北京拜访");
		set(R.id.bt_address, "北京&天津+1");
		send(R.id.bt_new, "新建");
		assertEquals(synced + 2, list().getCount());
		JSONObject st = server.store().find("b_trip", "title", "北京拜访");
		assertEquals("北京&天津+1", st.getString("des_address"));
		for (String k : new String[] { "深圳展会", "北京拜访" }) {
			JSONObject t = server.store().find("b_trip", "title", k);
			assertEquals("2 2026-05-06 2026-05-08 李娜", String.join(" ", t.getString("traffic"), t.getString("startdate"), t.getString("enddate"), t.getString("together")));
		}

		send(R.id.bt_sub, "提交审批", "审批流程", "部门经理审批", "审批人", "王经理");
		// st is checked after later requests, so the server's updates show in this object.
		assertEquals("1003", st.getString("aprv_who"));
		B_Trip t = local("北京拜访");
		// Submitting sets status and approved to 2; cancelling sets both back to 1.
		assertEquals("2 2 已提交审批，审批人：王经理", t.getStatus() + " " + t.getApproved() + " " + t.getCfm_log());
		send(R.id.bt_cancel, "撤销审批");
		t = local("北京拜访");
		assertEquals("1 1 已撤回审批", t.getStatus() + " " + t.getApproved() + " " + t.getCfm_log());
		send(R.id.bt_start, "开始");
		// The recording becomes the diary entry's attachment ("附件1").
		record();
		set(R.id.bt_text, "拜访客户，谈妥续约");
		send(R.id.bt_log, "写日记");
		for (String[] c : new String[][] { { "860", "火车票+改签", "交通费" }, { "400", "住宿", "住宿费" } }) {
			set(R.id.bt_money, c[0]);
			set(R.id.bt_text, c[1]);
			click(R.id.bt_cost, "费用类型", c[2]);
		}
		send(R.id.bt_end, "结束");
		assertTrue(text(a, R.id.bt_detail).startsWith("北京拜访  出差结束"));
		set(R.id.bt_text, "续约&扩容+1");
		send(R.id.bt_summary, "总结");
		assertEquals("续约&扩容+1", st.getString("record_log"));

		pick("深圳展会");
		send(R.id.bt_del, "删除");
		assertEquals(synced + 1, list().getCount());

		// Status 5 after ending and summarising.
		assertEquals(5, st.getInt("status"));
		assertEquals(2, server.store().rows("b_cost").stream().filter(c -> c.optInt("b_trip_id") == st.optInt("id")).count());
		assertEquals("拜访客户，谈妥续约", server.store().find("b_log", "b_trip_id", st.getInt("id")).getString("content"));
		assertEquals(null, server.store().find("b_trip", "title", "深圳展会"));

		// the server's approver answers; the next sync brings that and the stored lines back
		st.put("cfm_log", "王经理：同意");
		// Marks the row changed, so the next sync sends the approver's reply.
		server.store().touch(st);
		send(R.id.bt_sync, "同步");
		assertEquals(synced + 1, list().getCount());
		pick("北京拜访");
		String d = text(a, R.id.bt_detail);
		assertTrue(d, d.startsWith("北京拜访  出差结束\n目的地：北京&天津+1"));
		// Each cost appears exactly once after the sync brings them back.
		assertEquals(d, 2, d.split("费用：").length - 1);
		assertTrue(d, d.contains("费用：交通费 860 火车票+改签\n费用：住宿费 400 住宿"));
		assertTrue(d, d.endsWith("拜访客户，谈妥续约 附件1"));
		t = local("北京拜访");
		assertEquals("王经理：同意", t.getCfm_log());
		assertEquals("1 1", String.join(" ", new doB_Trip(a).getCostdetail(t.getId()).stream().map(c -> c.getCu_name_id()).toArray(String[]::new)));
		B_Trip_Log l = new doB_Trip(a).getB_Trip_Log(t.getId()).get(0);
		// The diary entry keeps the position taken when it was written.
		assertEquals("121.4737 31.2304", l.getLongitude() + " " + l.getLatitude());
	}

	@Test
	public void syncKeepsEveryDiaryEntryAfterOneWithoutAttachments() throws Exception {
		// li's synced trip has a diary entry with no attachments before one with an attachment.
		open("li");
		pick("广州出差");
		String d = text(a, R.id.bt_detail);
		// The entry after the one without attachments must still be listed.
		assertTrue(d, d.contains("到达广州，入住酒店 附件0"));
		assertTrue(d, d.endsWith("拜访代理商 附件1"));
	}
}
