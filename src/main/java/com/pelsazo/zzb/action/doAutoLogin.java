/*
 * Runs an automatic login, stores the session fields it returns, and reports the outcome to the
 * controller's handler through a single Message. actionRun obtains that Message and calls
 * AutoLogin. AutoLogin then either stores the session, clears preferences, or passes the reply to
 * parseErr, which may call AutoLogin again.
 */
package com.pelsazo.zzb.action;

import android.os.Message;

import com.pelsazo.zzb.util.BaseSP;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.login.s.loginService;

public class doAutoLogin extends BaseAction {
	Message msg;

	@Override
	public void actionRun(Object... parmobj) {
		// The Message must exist before AutoLogin runs, because every branch, including those
		// reached through parseErr, fills and sends this field.
		msg = ctrler.handler.obtainMessage();
		AutoLogin(parmobj);

	}

	/**
	 * 保存用户登录的基础信息，并标记为已登录
	 * 
	 * @param result
	 * @param ctrler
	 */
	public void saveLogin(JSONObject result, Ctrler ctrler) {
		BaseSP bSP = new BaseSP(ctrler);
		// islogin is written first, so it stays true even when a later field is missing. sid, ssn,
		// ccn and part are stored in order, and a missing one stops the rest.
		bSP.sp.edit().putBoolean("islogin", true).commit();
		try {
			bSP.sp.edit().putString("sid", result.getString("sid")).commit();
			bSP.sp.edit().putString("ssn", result.getString("ssn")).commit();
			bSP.sp.edit().putString("ccn", result.getString("ccn")).commit();
			bSP.sp.edit().putString("part", result.getString("part")).commit();

			// The two CTI integers are read in their own try, so their absence leaves the strings
			// already saved intact.
			try {
				bSP.sp.edit().putInt("cti_caiji", result.getInt("cti_caiji"))
						.commit();
				bSP.sp.edit().putInt("cti_luyin", result.getInt("cti_luyin"))
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 错误返回，如果错误为未登录则自动调用登录方法，否则直接发送错误信息
	 * 
	 * @param res
	 */
	public void parseErr(JSONObject res) {
		try {
			// A reply without errmsg throws here, is only logged, and no message is sent.
			if (res.getString("errmsg").equals("NO LOGIN未登录")) {
				AutoLogin();
			} else {
				msg.obj = res;
				msg.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动登录，并根据返回结果保存登录信息或处理错误
	 * 
	 * @param parmobj
	 */
	public void AutoLogin(Object... parmobj) {
		String result = null;
		JSONObject json_resutl;
		try {
			json_resutl = new JSONObject();
			// Uses the "login" and "market" system properties, forwarding the caller's arguments.
			result = loginService.login(ctrler.getSystemProperty("login"),
					ctrler.getSystemProperty("market"), parmobj);
			JSONObject res = new JSONObject(result);
			try {
				String ok = res.getString("ok");
				// An ok of "1" stores the session and reports success. "0" wipes every BaseSP
				// preference and forwards the reply. Any other value, or a missing ok, goes to
				// parseErr.
				if (ok.equals("1")) {
					saveLogin(res, ctrler);
					json_resutl.put("cmd", "AutoLogin");
					json_resutl.put("result", "登录成功");
					msg.obj = json_resutl;
					msg.sendToTarget();
				} else if (ok.equals("0")) {
					BaseSP bSP = new BaseSP(ctrler);
					bSP.sp.edit().clear().commit();
					msg.obj = res;
					msg.sendToTarget();
				} else {
					parseErr(res);
				}
			} catch (JSONException e) {
				parseErr(res);
			}
		} catch (JSONException e2) {
			// A reply that is not JSON is sent back as the raw string, which can be null.
			e2.printStackTrace();
			msg.obj = result;
			msg.sendToTarget();
		}
	}
}
