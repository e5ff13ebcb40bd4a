package com.pelsazo.yingdan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.CrmServer;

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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 0;; i++) {
			try {
				return CrmServer.start(18080);
			} catch (IllegalStateException e) {
				if (i > 1500) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Idles the main looper until the value is there (non-null, not false). */
	public static <T> T await(Supplier<T> s) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T t = s.get();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue(await(() -> done.getAsBoolean()));
	}

	/** The next activity the app started with this class, skipping the others. */
	public static Intent started(Class<?> cls) throws InterruptedException {
		return await(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return i;
		});
	}

	/** Runs the activity the intent names, as Android would. */
	public static <A extends Activity> A open(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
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
