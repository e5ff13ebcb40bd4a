package com.pelsazo.yingdan;

import static com.pelsazo.yingdan.Harness.URL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelsazo.zzb.CustomerMenuActivity;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.DrawerMenuAdapterData;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import xt.crm.mobi.o.util.MD;

/** The web modules host, the web shell and the side-menu choice, from home. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	@Rule
	public final Harness.Server server = new Harness.Server();
	/**
	 * The type=0 form of a download link. Both the module host and the shell turn a type=1 link
	 * into this address.
	 */
	static final String DOWNLOAD = URL + "/system/download/indexmx.xt?id=1&type=0";

	/** The route an auto-login URL carries for the user, decoded as the server decodes it. */
	static String route(String url, String user) {
		// Only URLs to the auto-login endpoint with a t= query are accepted. Anything else fails
		// with the URL as the message.
		assertTrue(url, url.startsWith(URL + "/mx/autologin.xt?t="));
		// The t value is URL-decoded, then passed to MD.strcode with the "xtcrm" key in DECODE
		// mode.
		String plain = MD.strcode(URLDecoder.decode(url.substring(url.indexOf("?t=") + 3)), "xtcrm", "DECODE");
		assertTrue(plain, plain.startsWith("user=" + user + "&com=demo&pass="));
		// With no &url= part the result is "", which the tests read as a login to the default
		// page. The 5 skips "&url=", so "...&url=%23!%2Fc%3Dmenu" gives "#!/c=menu".
		int i = plain.indexOf("&url=");
		return i < 0 ? "" : URLDecoder.decode(plain.substring(i + 5));
	}

	static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
		// Redirects are not followed, so the test can read the 302 and its Location header itself.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	/**
	 * This is a linear search by title, with -1 when no row has it. Every adapter item must be a
	 * DrawerMenuAdapterData, or the cast throws.
	 */
	static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((DrawerMenuAdapterData) list.getAdapter().getItem(i)).getTitle()))
				return i;
		return -1;
	}

	@Test
	public void moduleTileLogsTheUserInOnTheWebAndRoutesLinks() throws Exception {
		YingDanActivity home = Harness.home("li", "123456");
		YingDanWebActivity a = Harness.tile(home, R.id.yd_layout_kh, YingDanWebActivity.class);
		assertEquals("客户", Harness.text(a, R.id.yingdanweb_title));
		WebView wv = (WebView) a.findViewById(R.id.yingdanweb_webview);
		ShadowWebView swv = shadowOf(wv);
		// with no web session yet the server sends the page to its login page; the host logs in from there
		HttpURLConnection c = get(swv.getLastLoadedUrl());
		assertEquals(302, c.getResponseCode());
		// Location holds only a path, so the server URL is put in front before the client sees it.
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + c.getHeaderField("Location"));
		assertEquals("#!/c=list&a=customer", route(swv.getLastLoadedUrl(), "li"));
		c = get(swv.getLastLoadedUrl());
		// The auto-login answers with a redirect to the run page plus a crm_sid cookie. That
		// cookie is the web session the page lacked.
		assertEquals("/mx/run/#!/c=list&a=customer", c.getHeaderField("Location"));
		assertTrue(c.getHeaderField("Set-Cookie").startsWith("crm_sid="));

		// A tel: link must start an ACTION_VIEW intent, not load in the web view.
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, "tel:10086");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		// a download link opens in an outside viewer as type=0, and the server hands out the file there
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/system/download/indexmx.xt?id=1&type=1");
		String file = shadowOf(a).getNextStartedActivity().getDataString();
		assertEquals(DOWNLOAD, file);
		assertTrue(new Scanner(new java.net.URL(file).openStream(), "UTF-8").useDelimiter("\\A").next().startsWith("产品报价单"));

		// a failed load shows the panel; retry loads the page again, not the local error page
		String page = URL + "/mx/run/#!/c=list&a=customer";
		// The error carries the failing URL, and the retry below must load that same URL.
		swv.getWebViewClient().onReceivedError(wv, -2, "net::ERR", page);
		assertEquals(View.VISIBLE, a.findViewById(R.id.yingdanweb_connect_fail_view).getVisibility());
		a.findViewById(R.id.yingdanweb_network_retry).performClick();
		assertEquals(page, swv.getLastLoadedUrl());

		// Going to the home route closes the host instead of loading the page.
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/mx/run/#!/c=home&a=index");
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreOpensTheShellAndTheMenuChoiceShowsInHomesDrawer() throws Exception {
		Harness.login("zhang", "demo", "123456");
		ActivityController<YingDanActivity> home = Robolectric.buildActivity(YingDanActivity.class,
				Harness.started(YingDanActivity.class)).setup();
		ListView drawer = (ListView) home.get().findViewById(R.id.yd_menu_listview);
		// Before the choice the drawer has no 联系人 row, so the check at the end proves the choice
		// was applied.
		assertEquals(-1, position(drawer, "联系人"));
		MoreActivity more = Harness.tile(home.get(), R.id.yd_layout_gd, MoreActivity.class);

		DrawerMenuActivity shell = Harness.tile(more, R.id.yd_qgn, DrawerMenuActivity.class);
		WebView wv = (WebView) shell.findViewById(R.id.zzb_webview);
		assertEquals("#!/c=menu&a=index", route(shadowOf(wv).getLastLoadedUrl(), "zhang"));

		more.findViewById(R.id.yd_zjycd).performClick();
		// the menu fetch is held until the chooser listens, as on a phone where it outlasts onStart
		java.util.List<Runnable> held = new java.util.ArrayList<>();
		// AsyncTask work is collected instead of run, so setup() finishes before the fetch does.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<CustomerMenuActivity> cm = Robolectric.buildActivity(CustomerMenuActivity.class,
				Harness.started(CustomerMenuActivity.class)).setup();
		// This restores the normal executor, so only the menu fetch is held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held work runs on real threads. Its reply therefore arrives after the chooser has
		// started.
		held.forEach(r -> new Thread(r).start());
		ListView menu = (ListView) cm.get().findViewById(R.id.customer_menu);
		Harness.waitFor(() -> menu.getAdapter().getCount() == 10); // the server's 3 groups with 7 items
		// This builds the row views so the checks and clicks below reach real rows.
		shadowOf(menu).populateItems();
		assertTrue(menu.isItemChecked(position(menu, "合同订单"))); // the built-in items stay chosen
		for (String title : new String[] { "联系人", "审批" }) {
			int p = position(menu, title);
			assertFalse(title, menu.isItemChecked(p));
			// A click ticks a row that was not ticked.
			menu.performItemClick(null, p, p);
		}
		// The chooser is closed, and home goes through restart so it rebuilds the drawer from the
		// saved choice. The drawer is looked up again after that.
		cm.pause().stop().destroy();
		home.pause().stop().restart().start().resume();
		drawer = (ListView) home.get().findViewById(R.id.yd_menu_listview);
		for (String title : new String[] { "联系人", "审批", "合同订单" })
			assertTrue(title, position(drawer, title) > 0);
	}

	@Test
	public void shellReloadsTheLoginPageTitlesPagesAndRetriesFailedLoads() throws Exception {
		YingDanActivity home = Harness.home("wang", "888888");
		MoreActivity more = Harness.tile(home, R.id.yd_layout_gd, MoreActivity.class);
		DrawerMenuActivity a = Harness.tile(more, R.id.yd_qgn, DrawerMenuActivity.class);
		WebView wv = (WebView) a.findViewById(R.id.zzb_webview);
		ShadowWebView swv = shadowOf(wv);
		// The login page is never shown. It is replaced by an auto-login with no route.
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/mx/run/login.xt");
		assertEquals("", route(swv.getLastLoadedUrl(), "wang"));
		// download links open the same type=0 address as in the module host
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/system/download/indexmx.xt?id=1&type=1");
		assertEquals(DOWNLOAD, shadowOf(a).getNextStartedActivity().getDataString());
		// The DownloadListener path must give the same type=0 address as the link path.
		swv.getDownloadListener().onDownloadStart(URL + "/system/download/indexmx.xt?id=1&type=1", "", "", "", 0);
		assertEquals(DOWNLOAD, shadowOf(a).getNextStartedActivity().getDataString());

		// home fetched the page-title tables
		Harness.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(a).contains("menu_web_title"));
		wv.loadUrl(URL + "/mx/run/#!/c=list&a=action");
		swv.getWebChromeClient().onReceivedTitle(wv, "page");
		// The title comes from the table entry for the route, not from the page's own title.
		assertEquals("跟单行动", a.getSupportActionBar().getTitle());

		swv.getWebViewClient().onReceivedError(wv, -2, "net::ERR", URL + "/mx/run/x");
		assertEquals(View.VISIBLE, a.findViewById(R.id.connect_fail_view).getVisibility());
		a.findViewById(R.id.network_retry).performClick();
		// Unlike the module host, the shell's retry loads a fresh auto-login, not the failed URL.
		assertEquals("", route(swv.getLastLoadedUrl(), "wang"));
		assertEquals(View.GONE, a.findViewById(R.id.connect_fail_view).getVisibility());
		// the credential-bearing query is kept out of the system log
		a.onBackPressed();
		// The t= query of the last auto-login must appear in no log message.
		String t = swv.getLastLoadedUrl().substring(swv.getLastLoadedUrl().indexOf("?t="));
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains(t));
	}
}
