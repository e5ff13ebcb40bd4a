package com.pelsazo.yingdan;

import static com.pelsazo.yingdan.Harness.await;
import static com.pelsazo.yingdan.Harness.dialog;
import static com.pelsazo.yingdan.Harness.home;
import static com.pelsazo.yingdan.Harness.login;
import static com.pelsazo.yingdan.Harness.open;
import static com.pelsazo.yingdan.Harness.started;
import static com.pelsazo.yingdan.Harness.text;
import static com.pelsazo.yingdan.Harness.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.baidu.GuiJiKGActivity;
import cn.elrolix.baidu.KaoQinQDActivity;
import cn.elrolix.baidu.OutTaskActivity;
import cn.elrolix.baidu.QingJiaActivity;
import cn.elrolix.baidu.ZhouBianKHActivity;

import com.belnetia.base.shake.ShakeActivity;
import com.pelsazo.ssx.activity.SuJiTypeRecordActivity;
import com.pelsazo.yingdan.db.DBHelper;
import com.pelsazo.zzb.activity.BuildCustomer_qy;
import com.pelsazo.zzb.activity.SayDayrepActivity;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.GuideActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.vcard.c.activity.BusinessCardActivity;

/** The app's start: first run, version check and update, login, home and its tiles, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

	@Test
	public void firstRunThenUpdateOfferThenLoginScreen() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Welcome first starts the first-run screen for a result; the version check only comes
		// after result 1 is handed back.
		Intent first = shadowOf(welcome).getNextStartedActivityForResult().intent;
		FirstComeInActivity f = open(FirstComeInActivity.class, first);
		f.findViewById(R.id.first_come_in_start).performClick();
		assertEquals(1, shadowOf(f).getResultCode());
		// The start button clears the first-run flag, so later starts skip that screen.
		assertFalse(sp.getBoolean("isfirstcome", true));
		shadowOf(welcome).receiveResult(first, 1, null);

		// the server offers version 1.1 over the installed 1.0: decline, then the login screen
		AlertDialog offer = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本:1.1"));
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		open(LoginActivity.class, started(LoginActivity.class));

		// with the server gone the login screen says so instead of waiting
		server.crm().stop();
		login("zhang", "demo", "123456");
		await(() -> "网络不可用，请检查重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateDownloadsTheApkAndOpensIt() throws Exception {
		// commit writes at once, so Welcome already skips the first-run screen here.
		sp.edit().putBoolean("isfirstcome", false).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog offer = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// a download that fails says so and goes on to the login screen
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		offer = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		// Stopped after the offer is shown but before it is accepted, so the download itself
		// fails.
		server.crm().stop();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast("下载失败，请检查重试。"));
		started(LoginActivity.class);
	}

	@Test
	public void loginThenHomeShowsEachUsersDashboardAndLogsOut() throws Exception {
		LoginActivity a = login("zhang", "demo", "");
		// An incomplete form disables the button and shows a toast.
		assertFalse(a.findViewById(R.id.login).isEnabled());
		await(() -> "请完整填写用户名、公司名、密码".equals(ShadowToast.getTextOfLatestToast()));
		login("zhang", "demo", "wrong");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(sp.getString("sid", null));

		// The spaces and letter case are dropped: the user is saved as 'zhang', as the user_info
		// count below shows.
		a = login(" Zhang ", "DEMO", "123456");
		((CheckBox) a.findViewById(R.id.checkbox_saveinfo)).setChecked(true);
		YingDanActivity home = open(YingDanActivity.class, started(YingDanActivity.class));
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(a); // the login screen, finished, stops
		assertTrue(text(tile(home, R.id.yd_layout_gj, GuiJiKGActivity.class), R.id.guijikg_setting).endsWith("正在记录轨迹"));
		assertEquals("1001", sp.getString("part", null));
		assertEquals(1, count("select count(*) from user_info where user='zhang'"));
		assertTrue(count("select count(*) from tx_office where owner='1001'") > 0);
		ListView todo = dashboard(home);
		assertEquals(2, todo.getAdapter().getCount());
		assertEquals("12800.00", text(home, R.id.yd_jthy));
		// zhang has the approvals badge; li, further down, has none (badge_sp is null).
		assertEquals("2", home.badge_sp.getText().toString());
		assertTrue(home.badge_sp.isShown());
		assertEquals("2", home.badge_gg.getText().toString());
		// the org chart arrives through the sync download
		await(() -> count("select count(*) from pr where owner='1001'") > 0);

		shadowOf(todo).performItemClick(0);
		assertEquals("#!/c=view&a=action&id=1", started(YingDanWebActivity.class).getStringExtra("imgurl"));

		Harness.logout(home);
		LoginActivity again = open(LoginActivity.class, started(LoginActivity.class));
		assertEquals("zhang", text(again, R.id.username));
		// Logout removes the sid but keeps the user name on the login screen.
		assertFalse(sp.contains("sid"));

		// another department's user: its own figures, to-dos and org chart
		home = home("li", "123456");
		todo = dashboard(home);
		assertEquals(1, todo.getAdapter().getCount());
		assertEquals("58000.00", text(home, R.id.yd_jthy));
		assertNull(home.badge_sp);
		assertEquals("1", home.badge_gg.getText().toString());
		await(() -> count("select count(*) from pr where owner='1002'") > 0);
	}

	/** Waits until the home screen shows the server's to-do list and figures. */
	private ListView dashboard(YingDanActivity home) throws InterruptedException {
		ListView todo = home.findViewById(R.id.dbrw_listview);
		// yd_jthy starts as "0", and badge_gg is set only once the counts arrive; both mark the
		// server's answer.
		await(() -> todo.getAdapter() != null && !"0".equals(text(home, R.id.yd_jthy)) && home.badge_gg != null);
		return todo;
	}

	private int count(String sql) {
		// Expects a query that returns at least one row and reads its first column. The database
		// is closed after each call.
		SQLiteDatabase db = DBHelper.getInstence(app).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void everyTileOpensItsScreen() throws Exception {
		YingDanActivity home = home("zhang", "123456");
		Object[][] tiles = { { R.id.yd_layout_sjkh, BuildCustomer_qy.class }, { R.id.yd_layout_pmp, BusinessCardActivity.class },
				{ R.id.yd_layout_xdsj, SuJiTypeRecordActivity.class }, { R.id.yd_layout_jx, JiXinActivity.class },
				{ R.id.yingdan1_acc, IncomeAndExpendActivity.class }, { R.id.yd_layout_srb, SayDayrepActivity.class },
				{ R.id.yd_layout_kq, KaoQinQDActivity.class }, { R.id.yd_layout_qj, QingJiaActivity.class },
				{ R.id.yd_layout_zbkh, ZhouBianKHActivity.class }, { R.id.yd_layout_gj, GuiJiKGActivity.class },
				{ R.id.yd_layout_wqgd, OutTaskActivity.class }, { R.id.yd_layout_cc, B_TripActivity.class },
				{ R.id.yd_layout_yyy, ShakeActivity.class }, { R.id.yd_layout_gd, MoreActivity.class },
				{ R.id.image_menu_search, SearchActivity.class }, { R.id.yd_layout_sp, "审批" }, { R.id.yd_layout_gg, "公告" },
				{ R.id.yd_layout_kh, "客户" }, { R.id.yd_layout_gdxd, "跟单行动" }, { R.id.yd_layout_htdd, "合同订单" },
				{ R.id.yd_layout_hk, "回款" } };
		// Entries with a title open the web host with that title; entries with a class open that
		// screen.
		for (Object[] t : tiles) {
			if (t[1] instanceof String) {
				YingDanWebActivity web = tile(home, (Integer) t[0], YingDanWebActivity.class);
				assertEquals(t[1], web.getIntent().getStringExtra("title"));
			} else {
				Activity screen = tile(home, (Integer) t[0], (Class<Activity>) t[1]);
				// A screen that finishes right after setup counts as a failure.
				assertFalse(t[1] + " closed at once", screen.isFinishing());
			}
		}
		// the two tiles that ask first: reading day reports aloud, voice search
		home.findViewById(R.id.yd_layout_trb).performClick();
		dialog("李娜的日报");
		home.findViewById(R.id.image_menu_search_voice).performClick();
		dialog("提示");
	}

	@Test
	public void pullToRefreshDrawerAndScannedWebLink() throws Exception {
		// Unmounted before home opens, so the first org-chart sync has no storage to use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		YingDanActivity home = home("zhang", "123456");
		ListView todo = dashboard(home);
		// Real time, for the network thread.
		Thread.sleep(300); // the start's org chart syncs, without an SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the org chart the start missed comes with a refresh
		home.onRefresh();
		await(() -> count("select count(*) from pr where owner='1001'") > 0);
		server.store().insert("actions", new JSONObject().put("com", "demo").put("owner", "1001").put("title", "新任务")
				.put("stdate", "2099-01-01 09:00:00").put("status", 0));
		home.onRefresh();
		// The two seeded to-dos plus the one just inserted.
		await(() -> todo.getAdapter().getCount() == 3);
		// an emptied to-do list shows empty
		for (JSONObject r : server.store().rows("actions"))
			server.store().delete("actions", r);
		home.onRefresh();
		await(() -> todo.getCount() == 0);

		home.findViewById(R.id.image_menu).performClick();
		// Index 3 of the drawer is the customer list.
		shadowOf((ListView) home.findViewById(R.id.yd_menu_listview)).performItemClick(3);
		Intent menu = started(YingDanWebActivity.class);
		assertEquals("客户", menu.getStringExtra("title"));
		assertEquals("#!/c=list&a=customer", menu.getStringExtra("imgurl"));

		// the scan tile shows the guide first, then the scanner; a web link opens in the web host
		GuideActivity guide = tile(home, R.id.yd_layout_sys, GuideActivity.class);
		((ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// Hands the guide's result code back with no data; home then starts the scanner.
		shadowOf(home).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), null);
		System.setProperty("zbar.text", "http://qr.example/?uuid=q1");
		scan(home);
		// The text after "?" in the scanned link becomes the code: "?uuid=q1" gives
		// "/mx/qr.xt?code=uuid=q1".
		assertEquals(Harness.URL + "/mx/qr.xt?code=uuid=q1", open(YingDanWebActivity.class, started(YingDanWebActivity.class))
				.getIntent().getStringExtra("imgurl"));
		System.setProperty("zbar.text", "hello");
		// The tile is tapped again so there is a new scanner for this scan.
		home.findViewById(R.id.yd_layout_sys).performClick();
		scan(home);
		assertEquals("不是有效的二维码", ShadowToast.getTextOfLatestToast());
		// Cleared here because this class has no @After to clear the JVM-wide property.
		System.clearProperty("zbar.text");
	}

	private void scan(YingDanActivity home) throws InterruptedException {
		// Passes the scanner's code and data back to home as its result.
		CaptureActivity cap = open(CaptureActivity.class, started(CaptureActivity.class));
		shadowOf(home).receiveResult(cap.getIntent(), shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}
}
