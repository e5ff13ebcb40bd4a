package xt.crm.mobi.o.util;

import android.util.Log;

/** Debug output to the log. */
public class Debuger {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
