package cn.elrolix;

import static com.pelsazo.yingdan.Harness.home;
import static com.pelsazo.yingdan.Harness.text;
import static com.pelsazo.yingdan.Harness.tile;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.bean.B_Trip;

import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;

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
		waitFor(() -> a.getSharedPreferences("UserInfo", 0).contains("b_trip_costdetail_type"));
		send(R.id.bt_sync, "同步");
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
		waitFor(() -> text(a, R.id.bt_msg).startsWith(op + "："));
		String reply = text(a, R.id.bt_msg).substring(op.length() + 1);
		assertEquals(reply, "ok", new JSONObject(reply).getString("res"));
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

		a.findViewById(R.id.bt_new).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertEquals(synced, list().getCount());

		set(R.id.bt_title, "深圳展会");
		send(R.id.bt_new, "新建");
		set(R.id.bt_title, "北京拜访");
		set(R.id.bt_address, "北京");
		send(R.id.bt_new, "新建");
		assertEquals(synced + 2, list().getCount());

		send(R.id.bt_sub, "提交审批");
		send(R.id.bt_start, "开始");
		set(R.id.bt_text, "拜访客户，谈妥续约");
		send(R.id.bt_log, "写日记");
		for (String[] c : new String[][] { { "860", "火车票" }, { "400", "住宿" } }) {
			set(R.id.bt_money, c[0]);
			set(R.id.bt_text, c[1]);
			a.findViewById(R.id.bt_cost).performClick();
		}
		send(R.id.bt_end, "结束");
		assertTrue(text(a, R.id.bt_detail).startsWith("北京拜访  出差结束"));

		pick("深圳展会");
		send(R.id.bt_del, "删除");
		assertEquals(synced + 1, list().getCount());

		JSONObject st = server.store().find("b_trip", "title", "北京拜访");
		assertEquals(5, st.getInt("status"));
		assertTrue(st.getString("cfm_log").startsWith("已提交审批"));
		assertEquals(2, server.store().rows("b_cost").stream().filter(c -> c.optInt("b_trip_id") == st.optInt("id")).count());
		assertEquals("拜访客户，谈妥续约", server.store().find("b_log", "b_trip_id", st.getInt("id")).getString("content"));
		assertEquals(null, server.store().find("b_trip", "title", "深圳展会"));

		// the server's approver answers; the next sync brings that and the stored lines back
		st.put("cfm_log", "王经理：同意");
		server.store().touch(st);
		send(R.id.bt_sync, "同步");
		assertEquals(synced + 1, list().getCount());
		pick("北京拜访");
		String d = text(a, R.id.bt_detail);
		assertTrue(d, d.startsWith("北京拜访  出差结束\n目的地：北京"));
		assertEquals(d, 2, d.split("费用：").length - 1);
		assertTrue(d, d.endsWith("拜访客户，谈妥续约 附件0"));
		B_Trip t = new cn.elrolix.action.doB_Trip(a).getB_Trip("1001").stream().filter(x -> x.getTitle().equals("北京拜访")).findFirst().get();
		assertEquals("王经理：同意", t.getCfm_log());
	}

	@Test
	public void syncKeepsEveryDiaryEntryAfterOneWithoutAttachments() throws Exception {
		open("li");
		pick("广州出差");
		String d = text(a, R.id.bt_detail);
		assertTrue(d, d.contains("到达广州，入住酒店 附件0"));
		assertTrue(d, d.endsWith("拜访代理商 附件1"));
	}
}
