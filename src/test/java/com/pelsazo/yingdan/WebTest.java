package com.pelsazo.yingdan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.CustomerMenuActivity;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.WebTitleSyncTask;
import com.pelsazo.zzb.shake.NetworkController;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.CrmServer;
import xt.crm.mobi.o.util.MD;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	static final String URL = "http://127.0.0.1:18080";
	CrmServer server;
	Context ctx;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		ctx = RuntimeEnvironment.getApplication();
		login(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The stand-in server; waits while another run on this machine holds the port. */
	static CrmServer startServer() throws InterruptedException {
		for (int i = 0;; i++) {
			try {
				return CrmServer.start(18080);
			} catch (IllegalStateException e) {
				if (i == 300)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	/** Stores a user as login does, then opens a session through the app's re-login. */
	static void login(Context ctx) {
		String pass = MD.getMD5Str(BaseUtils.getLocalProperty("appkey", ctx) + MD.getMD5Str("888888"));
		SharedPreferences sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sp.edit().putString("user", "wang").putString("com", "demo").putString("pass", pass).commit();
		new NetworkController(ctx).updateSid();
		assertNotEquals("", sp.getString("sid", ""));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** The route an auto-login URL carries, decoded as the server decodes it. */
	static String route(String url) throws Exception {
		assertTrue(url, url.startsWith(URL + "/mx/autologin.xt?t="));
		String plain = MD.strcode(URLDecoder.decode(url.substring(url.indexOf("?t=") + 3)), "xtcrm", "DECODE");
		assertTrue(plain, plain.startsWith("user=wang&com=demo&pass="));
		int i = plain.indexOf("&url=");
		return i < 0 ? "" : URLDecoder.decode(plain.substring(i + 5));
	}

	static DrawerMenuActivity shell(String imgurl) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawerMenuActivity.class).putExtra("imgurl", imgurl);
		return Robolectric.buildActivity(DrawerMenuActivity.class, i).setup().get();
	}

	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	@Test
	public void webModuleLogsInThroughTheLoginPageAndRoutesLinks() throws Exception {
		Intent i = new Intent(ctx, YingDanWebActivity.class).putExtra("imgurl", "#!/c=list&a=customer").putExtra("title", "客户");
		YingDanWebActivity a = Robolectric.buildActivity(YingDanWebActivity.class, i).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.yingdanweb_webview);
		ShadowWebView swv = shadowOf(wv);
		// with no web session yet the server sends the page to its login page; the client hands that on
		HttpURLConnection c = open(swv.getLastLoadedUrl());
		assertEquals(302, c.getResponseCode());
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + c.getHeaderField("Location"));
		c = open(swv.getLastLoadedUrl());
		assertEquals("/mx/run/#!/c=list&a=customer", c.getHeaderField("Location"));
		assertTrue(c.getHeaderField("Set-Cookie").startsWith("crm_sid="));

		swv.getWebViewClient().shouldOverrideUrlLoading(wv, "tel:10086");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/mx/run/#!/c=home&a=index");
		assertTrue(a.isFinishing());
	}

	@Test
	public void shellReloadsTheLoginPageAndShowsFailedLoads() throws Exception {
		DrawerMenuActivity a = shell("#!/c=view&a=customer&id=3");
		WebView wv = (WebView) a.findViewById(R.id.zzb_webview);
		ShadowWebView swv = shadowOf(wv);
		assertEquals("#!/c=view&a=customer&id=3", route(swv.getLastLoadedUrl()));

		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/mx/run/login.xt");
		assertEquals("", route(swv.getLastLoadedUrl()));

		swv.getWebViewClient().onReceivedError(wv, -2, "net::ERR", URL + "/mx/run/x");
		assertEquals("file:///android_asset/miss.html", swv.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.connect_fail_view).getVisibility());
		a.findViewById(R.id.network_retry).performClick();
		assertEquals("", route(swv.getLastLoadedUrl()));
		assertEquals(View.GONE, a.findViewById(R.id.connect_fail_view).getVisibility());
	}

	static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((DrawerMenuAdapterData) list.getAdapter().getItem(i)).getTitle()))
				return i;
		throw new AssertionError(title);
	}

	@Test
	public void serverMenuChosenInCustomMenuShowsInShellAndOpensWithTitle() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		ActivityController<CustomerMenuActivity> cm = Robolectric.buildActivity(CustomerMenuActivity.class).setup();
		waitFor(() -> prefs.contains("menu_latest_data"));
		cm.pause().stop().destroy();
		cm = Robolectric.buildActivity(CustomerMenuActivity.class).setup();
		ListView menu = (ListView) cm.get().findViewById(R.id.customer_menu);
		assertEquals(10, menu.getAdapter().getCount()); // the server's 3 groups with 7 items
		menu.performItemClick(null, position(menu, "联系人"), 0); // an item the built-in menu lacks
		cm.pause().stop().destroy();
		new WebTitleSyncTask().execute(ctx);

		DrawerMenuActivity a = shell("#!/c=menu&a=index");
		ListView drawer = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		int contact = position(drawer, "联系人");
		drawer.performItemClick(null, contact, contact);
		WebView wv = (WebView) a.findViewById(R.id.zzb_webview);
		assertEquals("#!/c=list&a=contact", route(shadowOf(wv).getLastLoadedUrl()));

		waitFor(() -> prefs.contains("menu_web_title"));
		wv.loadUrl(URL + "/mx/run/#!/c=list&a=contact"); // where the auto-login page redirects
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "page");
		assertEquals("联系人", a.getSupportActionBar().getTitle());
	}
}
