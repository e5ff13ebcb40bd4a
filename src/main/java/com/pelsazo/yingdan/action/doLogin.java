/*
 * Logs a user in on a background thread and reports the outcome to a caller's Handler. The login
 * form is posted to the configured server, and parseResult reads the JSON reply. On success it
 * stores session and account fields in the "UserInfo" preferences, points DBHelper at a
 * per-company database name and saves or updates the user row in UserDB. Other actions read the
 * stored sid, ssn and ccn values later.
 */
package com.pelsazo.yingdan.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import cn.elrolix.bean.User;
import cn.elrolix.db.UserDB;
import cn.elrolix.util.JsonUtil;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.db.DBHelper;
import com.pelsazo.zzb.util.HttpUtil;
import xt.crm.mobi.o.util.PhoneInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class doLogin {
	private Context context;
	private SharedPreferences sp;

	/**
	 * Returns a fresh instance on every call, so the synchronization only guards the construction
	 * itself.
	 */
	public synchronized static doLogin doLogin(Context context) {
		return new doLogin(context);
	}

	public doLogin(Context context) {
		this.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.context = context;
	}

	/**
	 * Returns at once; the post and parsing happen on a new thread, and the result arrives only
	 * through handler messages 6, 7 or 4.
	 */
	public void login(final String user, final String com, final String pass, final Handler handler) {
		new Thread(new Runnable() {

			public void run() {
				String url = BaseUtils.getLocalProperty("URL", context) + BaseUtils.getLocalProperty("login", context);
				String mPhoneInfo = PhoneInfo.getPhoneInfo(context);
				// PhoneInfo's string is appended right after the password, so it must bring its
				// own "&name=value" separators.
				String postString = "user=" + URLEncoder.encode(user) + "&cominput=" + URLEncoder.encode(com) + "&pass="
						+ pass + mPhoneInfo + "&pt=1";
				String result = HttpUtil.httpPost(url, postString);
				parseResult(result, handler, user, com, pass);
			}

		}).start();
	}

	/**
	 * Sends what=6 with the server's "err" text when "ok" is "0", and what=7 when it is "1". Any
	 * parse or lookup failure sends empty message 4. An "ok" value other than these two sends no
	 * message at all.
	 */
	private void parseResult(String result, Handler handler, String user, String com, String pass) {
		try {
			JSONObject loginresult = new JSONObject(result);
			if (loginresult.getString("ok").equals("0")) {
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.obj = loginresult.getString("err");
				msg.sendToTarget();
			} else if (loginresult.getString("ok").equals("1")) {
				JSONObject data = new JSONObject(loginresult.getString("data"));
				// Each key is committed on its own, so an exception partway through leaves the
				// earlier keys saved, including islogin=true, even though the caller then gets
				// message 4.
				sp.edit().putBoolean("islogin", true).commit();
				sp.edit().putString("sid", data.getString("sid")).commit();
				sp.edit().putString("ssn", data.getString("ssn")).commit();
				sp.edit().putString("ccn", data.getString("ccn")).commit();
				sp.edit().putString("part", data.getString("part")).commit();
				sp.edit().putInt("type", data.getInt("type")).commit();
				// These two fields have their own try block, so a reply without them still
				// completes the login.
				try {
					sp.edit().putInt("cti_caiji", data.getInt("cti_caiji")).commit();
					sp.edit().putInt("cti_luyin", data.getInt("cti_luyin")).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				sp.edit().putString("user", user).commit();
				sp.edit().putString("com", com).commit();
				sp.edit().putString("pass", pass).commit();
				sp.edit().putString("comname", data.getString("comname")).commit();
				sp.edit().putString("username", data.getString("username")).commit();
				sp.edit().putString("latitude", "0.0").commit();
				sp.edit().putString("longitude", "0.0").commit();
				sp.edit().putBoolean("dwyx", true).commit();
				sp.edit().putString("server_domain", BaseUtils.getLocalProperty("URL", context)).commit();
				// Sets the database file name from the company code, for example ccn "abc" gives
				// "abc_xtcrm.db".
				DBHelper.DB_NAME = data.getString("ccn") + "_xtcrm.db";
				JSONObject tx_param = new JSONObject(data.getString("tx_param"));
				
				try {
					// Reads "part" back from preferences, so it depends on the commit a few lines
					// above having run first.
					JsonUtil.tx_locate_name(data.getString("tx_locate_name"), context,sp.getString("part", null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				UserDB userDB = new UserDB(context);
				User u = new User();
				u.setUsername(user);
				u.setCominput(com);
				u.setPassword(pass);
				u.setPart(data.getString("part"));
				u.setWifi_up("true");
				// 客户端参数
				u.setOpen_flag(data.getString("open_flag")+"");
				u.setLocation_rate(tx_param.getString("location_rate")+"");
				u.setLocation_upload(tx_param.getString("location_upload")+"");
				u.setOpen_date(tx_param.getString("open_date")+"");
				u.setClose_date(tx_param.getString("close_date")+"");
				u.setTask_cycle(tx_param.getString("task_cycle")+"");
				
				// No row for this user name means insert; otherwise the stored row is matched by
				// user and company and overwritten.
				Cursor cursor = userDB.queryUserbyName(user);
				if (cursor.getCount() == 0) {
					userDB.save(u);
					cursor.close();
					userDB.close();
				} else {
					userDB.updateByusercom(user, com, u);
					cursor.close();
					userDB.close();
				}
				Message msg = handler.obtainMessage();
				msg.what = 7;
				msg.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}
}
