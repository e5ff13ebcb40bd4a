package com.pelsazo.yingdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelsazo.yingdan.Harness.await;
import static com.pelsazo.yingdan.Harness.login;
import static com.pelsazo.yingdan.Harness.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.yingdan.db.DBHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

/** The app's start: first run, version check and update, login, home, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private CrmServer server;
	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() throws InterruptedException {
		server = Harness.server();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstRunThenUpdateOfferThenLoginScreen() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent first = shadowOf(welcome).getNextStartedActivityForResult().intent;
		assertEquals(FirstComeInActivity.class.getName(), first.getComponent().getClassName());
		FirstComeInActivity f = Robolectric.buildActivity(FirstComeInActivity.class, first).setup().get();
		f.findViewById(R.id.first_come_in_start).performClick();
		assertEquals(1, shadowOf(f).getResultCode());
		assertFalse(sp.getBoolean("isfirstcome", true));
		shadowOf(welcome).receiveResult(first, 1, null);

		// the server offers version 1.1 over the installed 1.0: decline, then the login screen
		AlertDialog offer = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本:1.1"));
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		started(LoginActivity.class);
	}

	@Test
	public void updateDownloadsTheApkAndOpensIt() throws Exception {
		sp.edit().putBoolean("isfirstcome", false).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog offer = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void loginChecksFieldsAndPasswordThenStoresTheSession() throws Exception {
		LoginActivity a = login("", "demo", "123456");
		await(() -> "请完整填写用户名、公司名、密码".equals(ShadowToast.getTextOfLatestToast()));

		login("zhang", "demo", "wrong");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		a = login(" Zhang ", "DEMO", "123456");
		((android.widget.CheckBox) a.findViewById(R.id.checkbox_saveinfo)).setChecked(true);
		started(YingDanActivity.class);
		assertEquals("1001", sp.getString("part", null));
		assertEquals("zhang", sp.getString("user", null));
		assertNotNull(sp.getString("sid", null));
		assertEquals(1, count("select count(*) from user_info where user='zhang'"));
		assertTrue(count("select count(*) from tx_office where owner='1001'") > 0);
		// the org chart arrives through the sync download
		await(() -> count("select count(*) from pr where owner='1001'") > 0);
	}

	int count(String sql) {
		android.database.sqlite.SQLiteDatabase db = DBHelper.getInstence(app).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void homeShowsFiguresAndToDosAndLogsOut() throws Exception {
		login("zhang", "demo", "123456");
		started(YingDanActivity.class);
		sp.edit().putBoolean("save_info", true).commit();
		YingDanActivity home = Robolectric.buildActivity(YingDanActivity.class).setup().get();
		ListView todo = home.findViewById(R.id.dbrw_listview);
		await(() -> todo.getAdapter() != null && todo.getAdapter().getCount() > 0);
		await(() -> !"0".contentEquals(((TextView) home.findViewById(R.id.yd_byhy)).getText()));

		shadowOf(todo).performItemClick(0);
		Intent web = started(YingDanWebActivity.class);
		assertTrue(web.getStringExtra("imgurl").startsWith("#!/c=view&a=action&id="));

		home.findViewById(R.id.yd_logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(LoginActivity.class);
		assertEquals("zhang", sp.getString("user", null));
		assertFalse(sp.contains("sid"));
	}
}
