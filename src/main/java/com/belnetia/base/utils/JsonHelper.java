package com.belnetia.base.utils;

import com.google.gson.Gson;

/** Objects to JSON text and back (Gson). */
public class JsonHelper {
	/**
	 * One Gson serves all calls; Gson instances can be shared across threads.
	 */
	private static final Gson gson = new Gson();

	/**
	 * A null obj gives the text "null".
	 */
	public static String convertObjToJson(Object obj) {
		return gson.toJson(obj);
	}

	/** null when the text does not fit the class. */
	public static Object convertToObject(String json, Class<?> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
