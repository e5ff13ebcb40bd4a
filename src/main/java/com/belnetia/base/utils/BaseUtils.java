package com.belnetia.base.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

import xt.crm.mobi.o.util.MD;

/** Local settings (assets/config.properties), the web auto-login address, toasts. */
public class BaseUtils {
	private static Properties props;

	public static synchronized String getLocalProperty(String key, Context context) {
		// The file is read once and kept for the whole process.
		if (props == null) {
			Properties p = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				p.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing is cached on failure, so the next call tries to read the file again.
				return null;
			}
			props = p;
		}
		return props.getProperty(key);
	}

	/**
	 * URL + mx + the encoded user, company, password hash and route, which logs the stored user
	 * in on the web and opens the route (as DrawerMenuActivity.autoLogin builds it).
	 */
	public static String autoLogin(String route, Context context) {
		android.content.SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Missing preferences become empty strings. route is appended only when it is non-empty.
		String strS = "user=" + URLEncoder.encode(sp.getString("user", "")) + "&com="
				+ URLEncoder.encode(sp.getString("com", "")) + "&pass=" + URLEncoder.encode(sp.getString("pass", ""));
		if (route != null && route.length() > 0) {
			strS += "&url=" + URLEncoder.encode(route);
		}
		// Newlines are removed from the coded block and it is URL-encoded, because it is appended
		// directly to the address.
		return getLocalProperty("URL", context) + getLocalProperty("mx", context)
				+ URLEncoder.encode(MD.strcode(strS, "xtcrm", "ENCODE").replace("\n", ""));
	}

	public static void showToast(Context context, String text, boolean longTime) {
		Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
