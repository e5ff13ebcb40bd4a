package com.belnetia.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.DrawerMenuData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The side menu: the user's choice (default preferences "menu_customer_data"), the server's
 * latest menu ("menu_latest_data") and the built-in one (assets/menu_default.json).
 */
public class MenuDataCache {
	private final Context context;

	/**
	 * Keeps the application context, so the cache never holds on to an activity.
	 */
	private MenuDataCache(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A new instance on each call; all state is in the preferences and the asset.
	 */
	public static MenuDataCache getInstence(Context context) {
		return new MenuDataCache(context);
	}

	public ArrayList<DrawerMenuAdapterData> getCustomerData() {
		String json = prefs().getString("menu_customer_data", null);
		// Null when no choice is saved or the saved text does not parse.
		if (json == null) {
			return null;
		}
		try {
			// The user's choice is stored as a plain list of adapter rows; the latest and default
			// menus are stored as a DrawerMenuData.
			return new Gson().fromJson(json, new TypeToken<ArrayList<DrawerMenuAdapterData>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public ArrayList<DrawerMenuAdapterData> getLatestData() {
		return toAdapterData(prefs().getString("menu_latest_data", null));
	}

	public ArrayList<DrawerMenuAdapterData> getDefaultData() {
		try {
			InputStream in = context.getAssets().open("menu_default.json");
			// The \A delimiter makes next() return the whole file as one token.
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String json = s.next();
			in.close();
			return toAdapterData(json);
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or unreadable asset gives an empty list, never null.
			return new ArrayList<DrawerMenuAdapterData>();
		}
	}

	private ArrayList<DrawerMenuAdapterData> toAdapterData(String json) {
		if (json == null) {
			return null;
		}
		DrawerMenuData data = (DrawerMenuData) JsonHelper.convertToObject(json, DrawerMenuData.class);
		return data == null ? null : data.getAdapterData();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
