package xt.crm.mobi.o.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the network can be used: "ok", or why not. */
public class WifiUtil {
	public static String HttpTest(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as unusable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return "ok";
		}
		// Any value other than "ok" means the network is unusable.
		return "网络不可用";
	}
}
