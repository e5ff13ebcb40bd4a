package com.pelsazo.yingdan;

import android.app.Application;

import com.baidu.location.LocationClient;

import xt.crm.mobi.c.base.Ctrler;

/** The application: sets up the controller and the one location client the screens share. */
public class MainApplication extends Application {
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// The controller is set up here, before any screen starts.
		Ctrler.getInstance(this);
		// It uses the application context, so the shared client holds no activity.
		mLocationClient = new LocationClient(getApplicationContext());
	}
}
