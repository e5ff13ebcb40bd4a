// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MarkerOptions: builder of a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/**
	 * Ignored here, so markers never drag; Baidu makes them draggable.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	@Override
	Overlay create() {
		if (position == null || icon == null)
			throw new IllegalArgumentException("marker needs a position and an icon");
		return new Marker(position, icon, zIndex);
	}
}
