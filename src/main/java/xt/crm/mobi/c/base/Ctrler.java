package xt.crm.mobi.c.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The controller: one per process. It holds the "UserInfo" preferences, the handler that actions
 * reply on, the settings of assets/config.properties, and runs actions by name.
 */
public class Ctrler {
	private static Ctrler instance;

	public Context context;
	public SharedPreferences sp;
	public Handler handler;
	private Properties props;
	private Activity currentActivity;

	private Ctrler() {
	}

	/** A null context keeps the one given before (the application's, see MainApplication). */
	public static synchronized Ctrler getInstance(Context context) {
		if (instance == null) {
			instance = new Ctrler();
		}
		if (context != null) {
			instance.setContext(context);
		}
		return instance;
	}

	private void setContext(Context context) {
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		if (this.context != context.getApplicationContext()) {
			this.context = context.getApplicationContext();
			sp = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			props = null;
			setHandler();
		}
	}

	public synchronized String getSystemProperty(String key) {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				props.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props.getProperty(key);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/** A fresh handler on the main thread; replies of actions run after this are dropped. */
	public void setHandler() {
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Runs "action.X" as class com.pelsazo.yingdan.action.X on a worker thread; the action replies
	 * on {@link #handler}.
	 */
	public void doAction(String name, final Object... args) {
		try {
			final BaseAction action = (BaseAction) Class.forName("com.pelsazo.yingdan." + name)
					.newInstance();
			action.ctrler = this;
			new Thread(new Runnable() {
				public void run() {
					action.actionRun(args);
				}
			}).start();
		} catch (Exception e) {
			Log.e("Ctrler", "no action " + name, e);
		}
	}
}
