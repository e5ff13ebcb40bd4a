package com.baidu.location;

/** Stands in for Baidu's location SDK listener. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
