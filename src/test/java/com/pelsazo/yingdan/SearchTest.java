package com.pelsazo.yingdan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.zbar.lib.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	CrmServer server;
	Context ctx;

	@Before
	public void setUp() throws Exception {
		server = WebTest.startServer();
		ctx = RuntimeEnvironment.getApplication();
		WebTest.login(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void searchListsHitsAndOpensOneInTheShell() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.search_key)).setText("服务");
		a.findViewById(R.id.search_ss).performClick();
		ListView list = (ListView) a.findViewById(R.id.search_listview);
		WebTest.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(DrawerMenuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("#!/c=view&a=customer&id=2", open.getStringExtra("imgurl"));
		assertTrue(ctx.getSharedPreferences("UserInfo", 0).getString("search_key", "").contains("服务"));
	}

	@Test
	public void emptyKeywordAsksForOne() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		a.findViewById(R.id.search_ss).performClick();
		assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incomeAndExpenseShowsTheAccount() throws Exception {
		Activity a = Robolectric.buildActivity(IncomeAndExpendActivity.class).setup().get();
		TextView pl = (TextView) a.findViewById(R.id.incomeandexpend_profitandloss);
		WebTest.waitFor(() -> !pl.getText().toString().equals("0.00"));
		assertEquals("25000.00", ((TextView) a.findViewById(R.id.incomeandexpend_income)).getText().toString());
		assertEquals("4200.50", ((TextView) a.findViewById(R.id.incomeandexpend_expend)).getText().toString());
		assertEquals("5000.00", ((TextView) a.findViewById(R.id.incomeandexpend_todayincome)).getText().toString());
		assertEquals("20799.50", pl.getText().toString());
		assertEquals(Color.parseColor("#ff0000"), pl.getCurrentTextColor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanLoginVerifiesAndLogsTheWebClientIn() throws Exception {
		BitMatrix m = new QRCodeWriter().encode("QR-DEMO-0001", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		System.setProperty("zbar.image", f.getPath());

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.yd_smdl).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(more).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		assertEquals(104, shadowOf(capture).getResultCode());
		shadowOf(more).receiveResult(scan.intent, 104, shadowOf(capture).getResultIntent());

		WebTest.waitFor(() -> shadowOf(more).peekNextStartedActivityForResult() != null);
		Intent confirm = shadowOf(more).getNextStartedActivityForResult().intent;
		assertTrue(confirm.getBooleanExtra("ok", false));
		ScanLoginActivity sl = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
		sl.findViewById(R.id.scanlogin_btn).performClick();
		WebTest.waitFor(sl::isFinishing);
		assertEquals("login", server.store().find("qrcodes", "uuid", "QR-DEMO-0001").getString("status"));

		// the same code again is refused, and "scan again" reopens the scanner
		shadowOf(more).receiveResult(scan.intent, 104, shadowOf(capture).getResultIntent());
		WebTest.waitFor(() -> shadowOf(more).peekNextStartedActivityForResult() != null);
		Intent refused = shadowOf(more).getNextStartedActivityForResult().intent;
		ScanLoginActivity again = Robolectric.buildActivity(ScanLoginActivity.class, refused).setup().get();
		again.findViewById(R.id.scanlogin_btn).performClick();
		assertEquals(105, shadowOf(again).getResultCode());
		shadowOf(more).receiveResult(refused, 105, shadowOf(again).getResultIntent());
		assertEquals(CaptureActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		System.clearProperty("zbar.image");
	}
}
