package com.pelsazo.yingdan.action;

import android.content.SharedPreferences;
import android.util.Log;

import com.pelsazo.zzb.util.HttpUtil;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

/**
 * Caller-ID events for the server. "isCallRecord": uploads the queued call-recording switch
 * events of sp isCallRecordData that are not up yet, and marks them isup once the server has them.
 */
public class doCTIReceiver extends BaseAction {

	@Override
	public void actionRun(Object... args) {
		// Any other first argument does nothing.
		if ("isCallRecord".equals(args[0])) {
			isCallRecord();
		}
	}

	private void isCallRecord() {
		SharedPreferences sp = ctrler.sp;
		// Without the lock, two runs could both send the same unsent events, and each write back
		// over the other's marks.
		synchronized (doCTIReceiver.class) {
			try {
				// An empty or missing queue reads as "{}" and returns below without a request.
				JSONObject all = new JSONObject(sp.getString("isCallRecordData", "{}"));
				JSONObject up = new JSONObject();
				for (Iterator<String> it = all.keys(); it.hasNext();) {
					String k = it.next();
					if (!all.getJSONObject(k).getBoolean("isup")) {
						up.put(k, all.getJSONObject(k));
					}
				}
				if (up.length() == 0) {
					return;
				}
				String plain = "cmd=cti_up&sid=" + sp.getString("sid", null)
						+ "&ssn=" + sp.getString("ssn", null)
						+ "&ccn=" + sp.getString("ccn", null)
						+ "&data=" + URLEncoder.encode(up.toString(), "UTF-8");
				String res = HttpUtil.httpPost(ctrler.getSystemProperty("URL") + "/inf2/cti.xt", plain);
				// Nothing is marked on a non-ok reply, so the same events go out on the next call.
				if (new JSONObject(res).optInt("ok") != 1) {
					Log.i("##debug", "isCallRecord: " + res);
					return;
				}
				// Events queued meanwhile stay as they are.
				all = new JSONObject(sp.getString("isCallRecordData", "{}"));
				for (Iterator<String> it = up.keys(); it.hasNext();) {
					// If a sent key has vanished meanwhile, this throws. Nothing is saved then,
					// and the events are sent again.
					all.getJSONObject(it.next()).put("isup", true);
				}
				sp.edit().putString("isCallRecordData", all.toString()).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
