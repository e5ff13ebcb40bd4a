package com.baidu.location;

/** Stands in for Baidu's location SDK result: a position with its accuracy and time. */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;

	public BDLocation(double latitude, double longitude, float radius, String time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}
}
