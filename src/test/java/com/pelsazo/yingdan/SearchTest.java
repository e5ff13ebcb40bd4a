package com.pelsazo.yingdan;

import static com.pelsazo.yingdan.Harness.search;
import static com.pelsazo.yingdan.Harness.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Search from home, the income screen, and scan-to-login from More. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public final Harness.Server server = new Harness.Server();

	@After
	public void tearDown() {
		// System properties are JVM-wide, so scan results set by a test are cleared before the
		// next test.
		System.clearProperty("zbar.text");
		System.clearProperty("zbar.image");
	}

	static String hit(ListView list, int i) {
		Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
		// For example "cus:北京华远贸易有限公司" or "con:赵强 13911110001".
		return m.get("type") + ":" + m.get("value");
	}

	@Test
	public void searchListsCustomerAndContactAndOffersPastKeywords() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		SearchActivity a = Harness.tile(home, R.id.image_menu_search, SearchActivity.class);
		// With an empty keyword only a toast is shown.
		a.findViewById(R.id.search_ss).performClick();
		assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());

		ListView list = search(a, "华远");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("cus:北京华远贸易有限公司", hit(list, 0));
		list = search(a, "赵强");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("con:赵强 13911110001", hit(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals("#!/c=view&a=contact&id=1", Harness.started(DrawerMenuActivity.class).getStringExtra("imgurl"));

		a = Harness.tile(home, R.id.image_menu_search, SearchActivity.class);
		ListView past = (ListView) a.findViewById(R.id.search_listview_ls);
		// Both keywords searched above are kept; "华远" comes first.
		assertEquals(2, past.getAdapter().getCount());
		assertEquals("华远", ((Map<?, ?>) past.getAdapter().getItem(0)).get("key"));
		past.performItemClick(null, 0, 0);
		ListView again = (ListView) a.findViewById(R.id.search_listview);
		// Tapping a past keyword runs the search itself, so there is no old adapter to compare
		// with as in search().
		Harness.waitFor(() -> again.getAdapter() != null);
		assertEquals("cus:北京华远贸易有限公司", hit(again, 0));

		// after the server ended the session a search shows its message and no result rows
		for (org.json.JSONObject s : server.store().rows("sessions"))
			server.store().delete("sessions", s);
		a = Harness.tile(home, R.id.image_menu_search, SearchActivity.class);
		((EditText) a.findViewById(R.id.search_key)).setText("华远");
		a.findViewById(R.id.search_ss).performClick();
		Harness.waitFor(() -> ShadowToast.showedToast("NO LOGIN未登录"));
		assertEquals(android.view.View.GONE, a.findViewById(R.id.search_listview).getVisibility());
	}

	@Test
	public void incomeScreenShowsTheAccountsFigures() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		IncomeAndExpendActivity a = Harness.tile(home, R.id.yingdan1_acc, IncomeAndExpendActivity.class);
		TextView pl = (TextView) a.findViewById(R.id.incomeandexpend_profitandloss);
		// The figures start as "0.00"; the wait is for the server's numbers.
		Harness.waitFor(() -> !pl.getText().toString().equals("0.00"));
		assertEquals("25000.00", text(a, R.id.incomeandexpend_income));
		assertEquals("4200.50", text(a, R.id.incomeandexpend_expend));
		assertEquals("5000.00", text(a, R.id.incomeandexpend_todayincome));
		assertEquals("1200.50", text(a, R.id.incomeandexpend_todayexpend));
		assertEquals("40799.50", text(a, R.id.incomeandexpend_remaining));
		// Income minus expense: 25000.00 − 4200.50 = 20799.50, shown in #ff0000.
		assertEquals("20799.50", pl.getText().toString());
		assertEquals(Color.parseColor("#ff0000"), pl.getCurrentTextColor());
	}

	/** Runs the scanner as More starts it and hands its result back to More. */
	static Intent scan(MoreActivity more) throws InterruptedException {
		more.findViewById(R.id.yd_smdl).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(more).getNextStartedActivityForResult();
		CaptureActivity capture = Harness.open(CaptureActivity.class, scan.intent);
		// The scanner answers with code 104, and More is handed exactly that result.
		assertEquals(104, shadowOf(capture).getResultCode());
		shadowOf(more).receiveResult(scan.intent, 104, shadowOf(capture).getResultIntent());
		// After taking the scan result, More starts the screen that handles it for a result.
		return Harness.await(() -> shadowOf(more).getNextStartedActivityForResult()).intent;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedCodeOfTheWebLoginPageLogsTheWebClientIn() throws Exception {
		Scanner page = new Scanner(new java.net.URL(Harness.URL + "/mx/login.xt").openStream(), "UTF-8").useDelimiter("\\A");
		// Takes the text between <b id=qr> and </b>. If the page has none, replaceAll leaves the
		// whole page as the code.
		String code = page.next().replaceAll("(?s).*<b id=qr>([^<]+)</b>.*", "$1");
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		System.setProperty("zbar.image", f.getPath());

		YingDanActivity home = Harness.home("wang", "888888");
		MoreActivity more = Harness.tile(home, R.id.yd_layout_gd, MoreActivity.class);
		ScanLoginActivity sl = Harness.open(ScanLoginActivity.class, scan(more));
		// On failure the message shows the error text and the code.
		assertEquals(text(sl, R.id.scanlogin_err) + code, "登录", text(sl, R.id.scanlogin_btn));
		sl.findViewById(R.id.scanlogin_btn).performClick();
		Harness.waitFor(sl::isFinishing);
		assertEquals("login", server.store().find("qrcodes", "uuid", code).getString("status"));
		// The code is bound to part 1003, where wang logged in.
		assertEquals("1003", server.store().find("qrcodes", "uuid", code).getString("part"));

		// a code the server does not know shows the error screen, whose button scans again
		System.setProperty("zbar.text", "QR-UNKNOWN");
		Intent refused = scan(more);
		ScanLoginActivity again = Harness.open(ScanLoginActivity.class, refused);
		assertEquals("二维码已失效，请刷新网页后重新扫码", text(again, R.id.scanlogin_err));
		again.findViewById(R.id.scanlogin_btn).performClick();
		// The error screen's button answers 105, which More takes as "scan again".
		assertEquals(105, shadowOf(again).getResultCode());
		shadowOf(more).receiveResult(refused, 105, shadowOf(again).getResultIntent());
		assertEquals(CaptureActivity.class.getName(), shadowOf(more).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
