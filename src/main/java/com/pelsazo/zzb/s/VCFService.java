package com.pelsazo.zzb.s;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.HttpUtil;

/**
 * Turns a card into a CRM customer, as UploadCardIntentService does: args are sid, ssn, ccn, the
 * customer type ("cust" or another) and the card as JSON.
 */
public class VCFService {

	public static JSONObject vcf2cu(String api, String cmd, Object[] args) {
		String plain = "sid=" + args[0] + "&ssn=" + args[1] + "&ccn=" + args[2] + "&cmd=" + cmd
				+ "&type=" + args[3] + "&vcardinfo=" + URLEncoder.encode(String.valueOf(args[4]))
				+ "&datatype=newjson";
		try {
			String url = Ctrler.getInstance(null).getSystemProperty("URL") + api;
			return new JSONObject(HttpUtil.post(url, plain, 30000, 30000, 30000));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return new JSONObject().put("ok", "0").put("errmsg", "网络异常！");
			} catch (JSONException e1) {
				return null;
			}
		}
	}
}
