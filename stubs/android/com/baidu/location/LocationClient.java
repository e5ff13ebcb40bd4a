package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belnetia.base.utils.BaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stands in for Baidu's location SDK client (the device's positioning). It reports the position
 * of the settings location_latitude / location_longitude (assets/config.properties) to its
 * listeners on the main thread, once on start() and once per requestLocation().
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a position is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				// Accuracy is always 30 m here; Baidu gives each fix its own radius.
				BDLocation loc = new BDLocation(setting("location_latitude"), setting("location_longitude"), 30f,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
		});
	}

	private double setting(String key) {
		String v = BaseUtils.getLocalProperty(key, context);
		return v == null ? 0 : Double.parseDouble(v);
	}
}
