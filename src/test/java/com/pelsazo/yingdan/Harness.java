package com.pelsazo.yingdan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.CrmServer;
import stubs.server.Store;

/**
 * What the tests share: the server stand-in on the port of the app's settings, waiting for the app's
 * network threads, and the way in from the app's start (login, then home and its tiles).
 */
public final class Harness {
	public static final String URL = "http://127.0.0.1:18080";

	private Harness() {
	}

	/** Starts the server stand-in; waits while another run on this machine holds the port. */
	public static CrmServer server() throws InterruptedException {
		// Each test begins with external storage mounted, even after a test that unmounted it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 0;; i++) {
			try {
				return CrmServer.start(18080);
			} catch (IllegalStateException e) {
				// About five minutes in all: 1501 waits of 200 ms before the port error is
				// rethrown.
				if (i > 1500) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** The server stand-in for each test: {@code @Rule public final Harness.Server server = new Harness.Server();} */
	public static final class Server extends ExternalResource {
		private CrmServer crm;

		@Override
		protected void before() throws Throwable {
			crm = server();
		}

		@Override
		protected void after() {
			crm.stop();
		}

		public CrmServer crm() {
			return crm;
		}

		public Store store() {
			return crm.store();
		}
	}

	/** Idles the main looper until the value is there (non-null, not false). */
	public static <T> T await(Supplier<T> s) throws InterruptedException {
		// 200 rounds, each idling 50 ms of looper time and sleeping 50 ms of real time. The real
		// sleep lets the app's network threads make progress; the timeout comes after about 10 s
		// of each.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T t = s.get();
			// Boolean.FALSE counts as not ready, so a BooleanSupplier works through here. Any
			// other non-null value, 0 or "" included, is returned at once.
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// await only returns a non-false value, so this assert only unboxes it; a timeout fails as
		// an AssertionError.
		assertTrue(await(() -> done.getAsBoolean()));
	}

	/** The next activity the app started with this class, skipping the others. */
	public static Intent started(Class<?> cls) throws InterruptedException {
		return await(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents with no component are skipped too. Every skipped intent is taken off the
			// queue, so later calls never see it.
			while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return i;
		});
	}

	/** The next service the app started with this class, skipping the others; null if none. */
	public static Intent service(Class<?> cls) {
		Intent i;
		// Unlike started, this does not idle or wait: it returns null as soon as the queue is
		// empty.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	/** The dialog with this title, once it is the latest one shown. */
	public static AlertDialog dialog(String title) throws InterruptedException {
		return await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest dialog is looked at, so a matching dialog hidden by a newer one
			// never matches. A null title compares as "null".
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
	}

	/** The window (added through the window manager) that holds a view with this id, or null. */
	public static View window(int id) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The first window in the window manager's order that holds the id wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	/** The names of a record template's chosen nodes ("selected":"T"), joined. */
	public static String selected(JSONArray nodes) {
		String s = "";
		for (int i = 0; i < nodes.length(); i++) {
			// Every element must be an object. Names are joined with no separator, so chosen "A"
			// and "B" give "AB".
			if ("T".equals(nodes.optJSONObject(i).optString("selected"))) {
				s += nodes.optJSONObject(i).optString("name");
			}
		}
		return s;
	}

	/** Runs the activity the intent names, as Android would. */
	public static <A extends Activity> A open(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types the keyword, presses search and waits for the hits. */
	public static ListView search(SearchActivity a, String key) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.search_listview);
		// Waits for a different adapter object, not for new rows; a search that refilled the old
		// adapter would time out.
		Object old = list.getAdapter();
		((EditText) a.findViewById(R.id.search_key)).setText(key);
		a.findViewById(R.id.search_ss).performClick();
		waitFor(() -> list.getAdapter() != old);
		return list;
	}

	/** Logs out from home and confirms. */
	public static void logout(YingDanActivity home) {
		// The confirm dialog must already be the latest one right after the click; there is no
		// wait here.
		home.findViewById(R.id.yd_logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Fills in the login screen and presses login. */
	public static LoginActivity login(String user, String com, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.company)).setText(com);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	/** Logs the seed user in through the login screen and opens the home screen it starts. */
	public static YingDanActivity home(String user, String pwd) throws InterruptedException {
		// The company is always "demo"; the login screen itself is not returned.
		login(user, "demo", pwd);
		return open(YingDanActivity.class, started(YingDanActivity.class));
	}

	/** Taps a home tile and runs the screen it opens. */
	public static <A extends Activity> A tile(Activity home, int tile, Class<A> cls) throws InterruptedException {
		home.findViewById(tile).performClick();
		return open(cls, started(cls));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
