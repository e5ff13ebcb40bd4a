package com.pelsazo.yingdan.action;

import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.util.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

/**
 * Adds a contact read by a card-scanner app as a customer: args sid, ssn, ccn, type ("cust" or
 * "gr_cust"), the contact JSON, the card image path, and the Handler that gets the reply.
 */
public class doContacts extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		String plain = "sid=" + parmobj[0] + "&ssn=" + parmobj[1] + "&ccn=" + parmobj[2]
				+ "&cmd=contacts2cu&type=" + parmobj[3] + "&contact="
				+ URLEncoder.encode(String.valueOf(parmobj[4]));
		String res = HttpUtil.httpPost(ctrler.getSystemProperty("URL")
				+ ctrler.getSystemProperty("vcfapi"), plain);
		Message msg = ((Handler) parmobj[6]).obtainMessage();
		try {
			msg.obj = new JSONObject(res);
		} catch (JSONException e) {
			msg.obj = res;
		}
		msg.sendToTarget();
	}
}
