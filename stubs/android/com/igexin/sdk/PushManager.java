package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belnetia.base.utils.BaseUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Stands in for Getui's push SDK entry point and its push service. initialize() gives this install
 * a client id (kept in the private preferences "getui") and tells the app's push receiver (action
 * "com.igexin.sdk.action.<package>") with action 10002, as the push service would. It then fetches,
 * every half second, the messages the CRM server stand-in holds for that client id
 * (/push/pull.xt?clientid=, under the URL setting) and hands each payload to the receiver with
 * action 10001, as Getui delivers a message.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();
	private volatile Context context;
	private volatile String cid;
	private Thread service;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
		this.context = context.getApplicationContext();
		this.cid = cid;
		synchronized (this) {
			if (service == null) {
				service = new Thread(this::deliver, "getui");
				service.setDaemon(true);
				service.start();
			}
		}
	}

	private void deliver() {
		while (true) {
			try {
				Thread.sleep(500);
				final Context ctx = context;
				InputStream in = new URL(BaseUtils.getLocalProperty("URL", ctx) + "/push/pull.xt?clientid=" + cid).openStream();
				JSONArray payloads = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
				for (int i = 0; i < payloads.length(); i++) {
					final Intent intent = new Intent("com.igexin.sdk.action." + ctx.getPackageName());
					intent.setPackage(ctx.getPackageName());
					intent.putExtra("action", 10001);
					intent.putExtra("payload", payloads.get(i).toString().getBytes("UTF-8"));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							ctx.sendBroadcast(intent);
						}
					});
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// the service is out of reach: try again
			}
		}
	}
}
