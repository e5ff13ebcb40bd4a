package xt.crm.mobi.login.s;

import android.content.SharedPreferences;

import com.pelsazo.zzb.util.HttpUtil;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

/**
 * Logs in as the login screen does (URL + loginPath) and returns the reply with the fields of its
 * "data" at the top level and "err" also under "errmsg". args: user, com, pass (the hash) and the
 * phone info; without them the stored user, com and pass are used.
 */
public class loginService {
	public static String login(String loginPath, String market, Object[] args) {
		Ctrler ctrler = Ctrler.getInstance(null);
		SharedPreferences sp = ctrler.sp;
		String user, com, pass, info;
		if (args != null && args.length >= 4) {
			user = (String) args[0];
			com = (String) args[1];
			pass = (String) args[2];
			info = (String) args[3];
		} else {
			user = sp.getString("user", "");
			com = sp.getString("com", "");
			pass = sp.getString("pass", "");
			info = PhoneInfo.getPhoneInfo(ctrler.context);
		}
		String plain = "user=" + URLEncoder.encode(user.trim().toLowerCase()) + "&cominput="
				+ URLEncoder.encode(com.trim().toLowerCase()) + "&pass=" + pass + info + "&pt=1";
		String result = HttpUtil.httpPost(ctrler.getSystemProperty("URL") + loginPath, plain);
		try {
			JSONObject res = new JSONObject(result);
			JSONObject data = res.optJSONObject("data");
			if (data == null && res.has("data")) {
				data = new JSONObject(res.getString("data"));
			}
			if (data != null) {
				res.remove("data");
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					res.put(k, data.get(k));
				}
			}
			if (res.has("err") && !res.has("errmsg")) {
				res.put("errmsg", res.get("err"));
			}
			return res.toString();
		} catch (Exception e) {
			return result;
		}
	}
}
