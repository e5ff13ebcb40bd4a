package com.pelsazo.cti.s.cti;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pelsazo.cti.m.bean.Record;
import com.pelsazo.cti.m.dao.LDTDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordService {

	/**
	 * The user's incoming-call history, each row holding "record", "cti", "customer" and
	 * "contact"; callers no longer in the contact data are left out.
	 */
	public static ArrayList<HashMap<String, Object>> select(Activity activity, SharedPreferences sp) {
		String part = sp.getString("part", null);
		LDTDatabaseHelper db = LDTDatabaseHelper.getInstance(activity);
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		// Records arrive latest first, and that order is kept.
		for (Record r : db.getRecords(part)) {
			HashMap<String, Object> row = db.find(part, r.number);
			// Callers with no contact row are left out of the result, but their record stays in
			// the table.
			if (row != null) {
				row.put("record", r);
				result.add(row);
			}
		}
		return result;
	}
}
