package com.pelsazo.yingdan.action;

import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.util.HttpUtil;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

/**
 * Adds a contact read by a card-scanner app as a customer: args sid, ssn, ccn, type ("cust" or
 * "gr_cust"), the contact JSON, the card image path (sent as upfile when the file is there), and
 * the Handler that gets the reply.
 */
public class doContacts extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		// The argument order is fixed by the caller: sid, ssn, ccn, type, contact, image path,
		// Handler.
		String plain = "sid=" + parmobj[0] + "&ssn=" + parmobj[1] + "&ccn=" + parmobj[2]
				+ "&cmd=contacts2cu&type=" + parmobj[3] + "&contact="
				+ URLEncoder.encode(String.valueOf(parmobj[4]));
		String url = ctrler.getSystemProperty("URL") + ctrler.getSystemProperty("vcfapi");
		// A null path becomes the string "null", which is no file, so a plain post is sent.
		String img = String.valueOf(parmobj[5]);
		String res = new File(img).isFile() ? HttpUtil.postBase64(url, img, plain)
				: HttpUtil.httpPost(url, plain);
		Message msg = ((Handler) parmobj[6]).obtainMessage();
		try {
			// A reply that is not JSON reaches the handler as the raw String, so the handler must
			// check the type of obj.
			msg.obj = new JSONObject(res);
		} catch (JSONException e) {
			msg.obj = res;
		}
		msg.sendToTarget();
	}
}
