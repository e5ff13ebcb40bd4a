package com.pelsazo.zzb.shake;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.login.s.loginService;
import xt.crm.mobi.o.util.PhoneInfo;

/**
 * 菜单、页面标题数据的网络接口（同步调用，需在后台线程中执行），以及会话过期后的重新登录
 */
public class NetworkController {
	private Context mContext;
	private SharedPreferences sp;

	public NetworkController(Context context) {
		mContext = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	public String getMenuList() {
		return post("getMenuList");
	}

	public String getWebTitle() {
		return post("getWebTitle");
	}

	public String getWebTitleCFlag() {
		return post("getWebTitleCFlag");
	}

	/**
	 * @return 服务器返回的数据，失败时返回null
	 */
	private String post(String cmd) {
		String url = BaseUtils.getLocalProperty("URL", mContext) + "/inf2/menu.xt";
		String plain = "cmd=" + cmd + "&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "")
				+ "&ccn=" + sp.getString("ccn", "");
		String result = HttpUtil.httpPost(url, plain);
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("err") || json.has("errmsg"))
				return null;
		} catch (JSONException e) {
			return null;
		}
		return result;
	}

	/**
	 * 用保存的用户名、公司、密码重新登录，保存新的sid/ssn/ccn
	 */
	public void updateSid() {
		Object[] args = new Object[] { sp.getString("user", ""), sp.getString("com", ""), sp.getString("pass", ""),
				PhoneInfo.getPhoneInfo(mContext) };
		try {
			JSONObject res = new JSONObject(loginService.login(BaseUtils.getLocalProperty("login", mContext),
					BaseUtils.getLocalProperty("market", mContext), args));
			if (res.getString("ok").equals("1")) {
				sp.edit().putString("sid", res.getString("sid")).putString("ssn", res.getString("ssn"))
						.putString("ccn", res.getString("ccn")).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
