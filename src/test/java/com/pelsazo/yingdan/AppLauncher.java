package com.pelsazo.yingdan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;

/**
 * The app's start under Robolectric: starts the CRM server stand-in, launches WelcomeActivity as
 * Android would, follows the screens it opens (first run, update offer, login with the seed user:
 * no password, a wrong one, the right one; home; logout), prints what each shows and saves a
 * screenshot of each under target/screenshots.
 * Run with `mvn test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		CrmServer server = Harness.server();
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			show("welcome", welcome);
			Intent first = shadowOf(welcome).getNextStartedActivityForResult().intent;
			FirstComeInActivity f = Harness.open(FirstComeInActivity.class, first);
			show("first_come_in", f);
			f.findViewById(R.id.first_come_in_start).performClick();
			shadowOf(welcome).receiveResult(first, shadowOf(f).getResultCode(), null);

			AlertDialog offer = Harness.await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
			System.out.println("[app] dialog: " + shadowOf(offer).getTitle() + " / " + shadowOf(offer).getMessage());
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

			show("login", Harness.open(LoginActivity.class, Harness.started(LoginActivity.class)));
			// the seed user zhang/123456 of company demo: with no password, a wrong one, the right one
			for (String pwd : new String[] { "", "wrong", "123456" }) {
				LoginActivity login = Harness.login("zhang", "demo", pwd);
				System.out.println("[app] login with password \"" + pwd + "\"");
				if (!pwd.equals("123456")) {
					Harness.await(() -> ShadowToast.getTextOfLatestToast());
					System.out.println("[app] toast: " + ShadowToast.getTextOfLatestToast());
					ShadowToast.reset();
				} else {
					show("login_filled", login);
				}
			}
			YingDanActivity home = Harness.open(YingDanActivity.class, Harness.started(YingDanActivity.class));
			ListView todo = home.findViewById(R.id.dbrw_listview);
			Harness.await(() -> todo.getAdapter() != null && home.badge_gg != null
					&& !"0".contentEquals(((TextView) home.findViewById(R.id.yd_byhy)).getText()));
			show("home", home);

			Harness.logout(home);
			show("logged_out", Harness.open(LoginActivity.class, Harness.started(LoginActivity.class)));
		} finally {
			server.stop();
		}
	}

	/** Prints the screen's texts and saves its screenshot. */
	static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println("[app] " + a.getClass().getSimpleName() + ":" + sb);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots", name + ".png");
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("[app] screenshot: " + out.getPath());
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = v instanceof EditText && ((EditText) v).length() == 0 ? ((EditText) v).getHint() : ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(" [").append(t).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Plain main: Robolectric runs only inside a JUnit runner. */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppLauncher.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.out.println("[app] " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
