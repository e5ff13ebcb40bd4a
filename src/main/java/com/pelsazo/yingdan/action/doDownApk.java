/*
 * Starts a new app package download when the action runs. The handler comes from the first
 * argument, and the download address, storage location and file name come from system properties.
 */
package com.pelsazo.yingdan.action;

import android.os.Environment;
import android.os.Handler;

import com.pelsazo.zzb.s.VersionService;

import xt.crm.mobi.c.base.BaseAction;

public class doDownApk extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		// The storage path is the external storage root joined directly to the "apkpath" property,
		// so that property needs its own leading separator.
		VersionService.downapk((Handler)parmobj[0], ctrler.getSystemProperty("downloadNewVersion"), Environment.getExternalStorageDirectory()
				+ ctrler.getSystemProperty("apkpath"), ctrler.getSystemProperty("apkname"));

	}
}
