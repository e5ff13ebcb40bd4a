/*
 * Handles a QR-code login to another session. isScan checks the scanned code with cmd=VERIFY.
 * scanLogin then confirms it with cmd=LOGIN, sending the user, company, part and password that
 * doLogin saved. Each call posts on its own thread and returns the raw server string under the
 * caller's "what" code. If doLogin has not run first, the session fields are sent as empty
 * strings.
 */
package com.pelsazo.yingdan.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;

public class doScanLogin {
	private Context context;
	private SharedPreferences sp;

	public synchronized static doScanLogin doScanLogin(Context context) {
		return new doScanLogin(context);
	}

	public doScanLogin(Context context) {
		this.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.context = context;
	}

	public void isScan(final Handler handler, final int what, final String qrCode) {
		new Thread(new Runnable() {

			public void run() {
				String url = BaseUtils.getLocalProperty("URL", context)
						+ "/inf/yingdan_qrcode.xt";
				String postString = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn="
						+ sp.getString("ccn", "") + "&uuid=" + qrCode + "&cmd=VERIFY&tm="
						+ (int) (System.currentTimeMillis() / 1000);
				String result = HttpUtil.httpPost(url, postString);
				Message m = handler.obtainMessage();
				m.obj = result;
				m.what = what;
				m.sendToTarget();

			}
		}).start();
	}

	public void scanLogin(final Handler handler, final int what, final String qrCode) {
		new Thread(new Runnable() {

			public void run() {
				String url = BaseUtils.getLocalProperty("URL", context)
						+ "/inf/yingdan_qrcode.xt";
				String postString = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn="
						+ sp.getString("ccn", "") + "&user=" + sp.getString("user", "") + "&cominput="
						+ sp.getString("com", "") + "&part=" + sp.getString("part", "") + "&tm="
						+ (int) (System.currentTimeMillis() / 1000) + "&uuid=" + qrCode + "&pass="
						+ sp.getString("pass", "") + "&cmd=LOGIN&pt=1";
				String result = HttpUtil.httpPost(url, postString);
				Message m = handler.obtainMessage();
				m.obj = result;
				m.what = what;
				m.sendToTarget();

			}
		}).start();
	}

}
