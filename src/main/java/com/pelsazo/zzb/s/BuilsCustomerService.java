package com.pelsazo.zzb.s;

import com.pelsazo.zzb.util.HttpUtil;

/**
 * Quick-create customer requests. args is the action's argument array:
 * [code, sid, ssn, ccn, arg4, (image path, Drawable)]. Each returns the server's reply text.
 */
public class BuilsCustomerService {

	private static String session(Object[] args) {
		return "&sid=" + args[1] + "&ssn=" + args[2] + "&ccn=" + args[3];
	}

	/** Customer types; arg4 is the last type stamp. */
	public static String sync_d_cu_type(String url, Object[] args) {
		return HttpUtil.httpPost(url, "cmd=sync_d_cu_type" + session(args) + "&ls_stamp=" + args[4]);
	}

	/** Record templates; arg4 is the stamp sent ("1"). */
	public static String sync_d_rs1(String url, Object[] args) {
		return HttpUtil.httpPost(url, "cmd=sync_d_rs1" + session(args) + "&ls_stamp=" + args[4]);
	}

	/** Saves the customer (arg4 is its form); a non-empty arg5 is the photo, sent as upfile. */
	public static String sync_u_qcu(String url, Object[] args) {
		String plain = "cmd=sync_u_qcu" + session(args) + "&" + args[4];
		String img = args.length > 5 ? (String) args[5] : "";
		if (img.length() > 0) {
			return HttpUtil.httpPostBase64(url.substring(0, url.indexOf("/inf/sync/u.xt")), img, plain);
		}
		return HttpUtil.httpPost(url, plain);
	}
}
