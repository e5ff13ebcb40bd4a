// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap: the map a MapView renders. It keeps
// the map centre, the markers (each drawn as a child view of the MapView that reports taps), the
// info window and the user's position.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Pixels per degree of latitude at the fixed zoom of this map. */
	static final double SCALE = 40000;
	private final MapView view;
	private final Map<View, LatLng> anchors = new HashMap<View, LatLng>();
	private LatLng center = new LatLng(39.915, 116.404);
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		final Overlay overlay = options.create();
		if (overlay instanceof Marker) {
			final Marker marker = (Marker) overlay;
			ImageView icon = new ImageView(view.getContext());
			icon.setImageResource(marker.icon.resId);
			icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (markerClickListener != null)
						markerClickListener.onMarkerClick(marker);
				}
			});
			anchors.put(icon, marker.position);
			// zIndex is not read here: views stack in the order added, whereas Baidu orders
			// markers by zIndex.
			view.addView(icon);
		}
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		anchors.put(window.view, window.position);
		view.addView(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			anchors.remove(infoWindow.view);
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	/**
	 * Moves the centre at once, without the Baidu SDK's animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.requestLayout();
		view.invalidate();
	}

	/** Screen x of a point in a map of the given width. */
	float x(double longitude, int width) {
		return (float) (width / 2 + (longitude - center.longitude) * SCALE * Math.cos(Math.toRadians(center.latitude)));
	}

	/** Screen y of a point in a map of the given height. */
	float y(double latitude, int height) {
		return (float) (height / 2 - (latitude - center.latitude) * SCALE);
	}

	/** Lays a marker or info window view out with its bottom centre on its point. */
	void place(View child, int width, int height) {
		LatLng p = anchors.get(child);
		if (p == null)
			return;
		int offset = infoWindow != null && infoWindow.view == child ? infoWindow.yOffset : 0;
		int left = (int) x(p.longitude, width) - child.getMeasuredWidth() / 2;
		int top = (int) y(p.latitude, height) - child.getMeasuredHeight() + offset;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}
}
