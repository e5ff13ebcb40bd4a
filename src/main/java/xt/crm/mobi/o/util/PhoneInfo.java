package xt.crm.mobi.o.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.URLEncoder;

/** The device's description as query fields, starting with "&", appended to login requests. */
public class PhoneInfo {
	public static String getPhoneInfo(Context context) {
		// Stays empty if the package lookup fails, and is then sent as an empty ver.
		String ver = "";
		try {
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ANDROID_ID value goes out under the name imei.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// No separator follows "android", so release "11" is sent as os=android11.
		return "&imei=" + enc(id) + "&model=" + enc(Build.MODEL) + "&os=android" + enc(Build.VERSION.RELEASE)
				+ "&ver=" + enc(ver);
	}

	private static String enc(String s) {
		// A null value is sent as an empty field rather than "null".
		return s == null ? "" : URLEncoder.encode(s);
	}
}
