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

import com.pelsazo.zzb.CustomerMenuActivity;
import com.pelsazo.zzb.DrawerMenuActivity;

import java.net.URLDecoder;

import org.json.JSONObject;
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
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		Context ctx = RuntimeEnvironment.getApplication();
		sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sp.edit().putString("user", "wang").putString("com", "demo").putString("pass", "hash1").commit();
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

	/** The route an auto-login URL carries, decoded as the server decodes it. */
	static String route(String url) throws Exception {
		assertTrue(url, url.startsWith(URL + "/mx/autologin.xt?t="));
		String plain = MD.strcode(URLDecoder.decode(url.substring(url.indexOf("?t=") + 3)), "xtcrm", "DECODE");
		assertTrue(plain, plain.startsWith("user=wang&com=demo&pass=hash1"));
		int i = plain.indexOf("&url=");
		return i < 0 ? "" : URLDecoder.decode(plain.substring(i + 5));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shellLoadsAutoLoginUrlAndRoutesLinks() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawerMenuActivity.class)
				.putExtra("imgurl", "#!/c=view&a=customer&id=3");
		ActivityController<DrawerMenuActivity> c = Robolectric.buildActivity(DrawerMenuActivity.class, i).setup();
		DrawerMenuActivity a = c.get();
		WebView wv = (WebView) a.findViewById(R.id.zzb_webview);
		ShadowWebView swv = shadowOf(wv);
		assertEquals("#!/c=view&a=customer&id=3", route(swv.getLastLoadedUrl()));

		swv.getWebViewClient().shouldOverrideUrlLoading(wv, "tel:10086");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		swv.getWebViewClient().shouldOverrideUrlLoading(wv, URL + "/mx/run/login.xt");
		assertEquals("", route(swv.getLastLoadedUrl()));

		swv.getWebViewClient().onReceivedError(wv, -2, "net::ERR", URL + "/mx/run/x");
		assertEquals("file:///android_asset/miss.html", swv.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.connect_fail_view).getVisibility());
	}
}
