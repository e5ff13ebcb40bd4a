/*
 * Snapshots a fixed set of keys from the Ctrler's SharedPreferences into public fields when
 * constructed, with JSON-valued keys parsed into JSONObjects. The set overloads write one key back
 * with commit but leave the fields unchanged, so a new BaseSP must be built to see fresh values.
 */
package com.pelsazo.zzb.util;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;

public class BaseSP {
	public SharedPreferences sp = null;
	public String DBName = "zddb.db";
	public JSONObject isCust = new JSONObject();
	public int userarea = 0;
	public JSONObject area = new JSONObject();
	public JSONObject areauser = new JSONObject();
	public JSONObject areapid = new JSONObject();
	public String user;
	public String pass;
	public String uid;
	public int once = 0;
	public int txl_id = 0;
	public String pid = "0";
	public int user_status = 0;
	public JSONObject mark_json = new JSONObject();
	public int backup = 0;
	public String backup_time = "";
	public int backup_iswifi = 0;
	public Ctrler ctrler;
	public String mb_email, mb_sms;

	/**
	 * Fields are read once here; later changes to the preferences are not reflected in this
	 * object.
	 */
	public BaseSP(Ctrler ctrler) {
		sp = ctrler.sp;
		this.ctrler = ctrler;

		isCust = get("isCust");
		DBName = sp.getString("DBName", "zddb.db");
		areapid = get("areapid");
		area = get("area");
		areauser = get("areauser");
		userarea = sp.getInt("userarea", 0);
		once = sp.getInt("once", 0);
		user_status = sp.getInt("user_status", 0);
		user = sp.getString("user", "");
		pass = sp.getString("pass", "");
		uid = sp.getString("uid", "");
		pid = sp.getString("pid", "0");

		txl_id = sp.getInt("txl_id", 0);
		mark_json = get("mark_json");

		backup = sp.getInt("backup", 0);
		backup_time = sp.getString("backup_time", "");
		backup_iswifi = sp.getInt("backup_iswifi", 0);
		
		mb_email=sp.getString("mb_email", "");
		
		mb_sms=sp.getString("mb_sms", "");
	}

	/**
	 * commit writes synchronously on the calling thread.
	 */
	public void set(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void set(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void set(String key, JSONObject json) {
		sp.edit().putString(key, json.toString()).commit();
	}

	/**
	 * A missing key parses as the empty object "{}"; stored text that is not valid JSON makes this
	 * return null.
	 */
	public JSONObject get(String key) {
		JSONObject json = null;
		try {
			json = new JSONObject(sp.getString(key, "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
