// Stand-in for the Baidu geocoding service's com.baidu.mapapi.search.geocode.GeoCoder. The service has
// no place names here: a reverse lookup answers with an address text built from the coordinates,
// delivered on the main thread as the SDK delivers its results.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		if (p == null || listener == null)
			return false;
		final String address = String.format(Locale.US, "%s%.6f %s%.6f", p.latitude < 0 ? "南纬" : "北纬",
				Math.abs(p.latitude), p.longitude < 0 ? "西经" : "东经", Math.abs(p.longitude));
		final OnGetGeoCoderResultListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
			}
		});
		return true;
	}
}
