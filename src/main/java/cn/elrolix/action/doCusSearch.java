package cn.elrolix.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.ssx.util.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches customers by keyword and sends the parsed result to the caller's handler.
 */
public class doCusSearch {
	private String url;
	private SharedPreferences sp;

	public doCusSearch(Context context) {
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Unlike doB_Trip, the base address comes from a local property, not from the saved
		// server_domain.
		url = BaseUtils.getLocalProperty("URL", context)
				+ "/inf2/cuseach.xt";
	}

	public void cusSearch(final Handler handler, String ssearch) {
		final String param = "sid=" + sp.getString("sid", null) + "&ssn="
				+ sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null) + "&key=" + URLEncoder.encode(ssearch);
		new Thread() {
			public void run() {
				try {
					String result = doSearch(url, param);
					Message msg = handler.obtainMessage();
					msg.obj = parseResult(result);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * Returns a list of name/id maps when ok is 1, the server's err string otherwise, and the raw
	 * text (including the network error message from doSearch) when it is not valid JSON.
	 */
	public Object parseResult(String result) {
		Object obj;
		List<Map<String, Object>> objlist = new ArrayList<Map<String, Object>>();
		try {
			JSONObject object = new JSONObject(result);
			int ok = object.getInt("ok");
			if (ok == 1) {
				object = new JSONObject(object.getString("data"));
				JSONObject c_users = new JSONObject(object.getString("cus"));
				if (c_users.getInt("num") > 0) {

					JSONObject c_user = new JSONObject(
							c_users.getString("res"));
					JSONArray array = c_user.names();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name",
								c_user.getString(array.getString(i)));
						map.put("id", array.getString(i));
						objlist.add(map);
					}
				}
				
				JSONObject cuss = new JSONObject(object.getString("cti"));
				if (cuss.getInt("num") > 0) {
					
					JSONObject cus = new JSONObject(cuss.getString("res"));
					
					JSONArray array;
					// same and like are parsed separately, so a missing or malformed section is
					// skipped without losing the other or the cus results already added.
					try {
						JSONObject sameObject = new JSONObject(cus.getString("same"));
						 array= sameObject.names();
						 for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name",
										sameObject.getString(array.getString(i)));
								map.put("id", array.getString(i));
								objlist.add(map);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
								
					try {
						JSONObject likeObject = new JSONObject(cus.getString("like"));
						array= likeObject.names();
						 for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name",
										likeObject.getString(array.getString(i)));
								// Entries from like carry only a name and no id, so callers must
								// allow for a missing id.
								objlist.add(map);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				obj = objlist;
			} else {
				obj = object.getString("err");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = result;
		}
		return obj;
	}

	public String doSearch(String url, String param) {
		String result = null;

		try {
			result = HttpUtil.httpPost(url, param);
		} catch (Exception e) {
			// On failure this message is returned in place of a response; parseResult then fails
			// to parse it and passes it through as the result.
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

}
