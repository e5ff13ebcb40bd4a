package com.pelsazo.cti.m.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsazo.cti.m.bean.CTI;
import com.pelsazo.cti.m.bean.Contact;
import com.pelsazo.cti.m.bean.Customer;
import com.pelsazo.cti.m.bean.Record;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller-ID database: the company's contacts with their numbers (table contact) and the
 * incoming calls from them (table record), both per user code (owner).
 */
public class LDTDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * One helper per process, so every caller shares one database connection.
	 */
	private static LDTDatabaseHelper instance;

	public static synchronized LDTDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Application context, so the singleton never keeps an activity alive.
			instance = new LDTDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private LDTDatabaseHelper(Context context) {
		super(context, "ldt.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// number holds the downloaded "phone" text as is; find matches it exactly.
		db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, id TEXT, name TEXT, number TEXT, cu_id TEXT, cu_name TEXT)");
		db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, number TEXT, time TEXT, count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getContactCount(String part) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM contact WHERE owner=?", new String[] { String.valueOf(part) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Replaces the user's contacts with the downloaded list; returns how many were stored. */
	public synchronized int saveContacts(String part, JSONArray list) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and all inserts form one transaction. A JSONException partway through rolls
		// back, and the old contacts stay.
		db.beginTransaction();
		try {
			db.delete("contact", "owner=?", new String[] { part });
			for (int i = 0; i < list.length(); i++) {
				JSONObject j = list.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("owner", part);
				// optString gives "" for a missing key, so these columns never hold null.
				v.put("id", j.optString("id"));
				v.put("name", j.optString("name"));
				v.put("number", j.optString("phone"));
				v.put("cu_id", j.optString("cu_id"));
				v.put("cu_name", j.optString("cu_name"));
				db.insert("contact", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Counted after the commit, so duplicates in the list are counted as well.
		return getContactCount(part);
	}

	/** The caller of a number as the row map "cti", "contact", "customer"; null if unknown. */
	public HashMap<String, Object> find(String part, String number) {
		// Several rows may share a number; only the first row returned is used.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, name, cu_id, cu_name FROM contact WHERE owner=? AND number=?",
				new String[] { String.valueOf(part), String.valueOf(number) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			CTI cti = new CTI();
			cti.number = number;
			Contact contact = new Contact();
			contact.id = c.getString(0);
			contact.name = c.getString(1);
			Customer customer = new Customer();
			customer.id = c.getString(2);
			customer.name = c.getString(3);
			map.put("cti", cti);
			map.put("contact", contact);
			map.put("customer", customer);
			return map;
		} finally {
			c.close();
		}
	}

	/** Counts one more call from the number, at time. */
	public synchronized void saveRecord(String part, String number, String time) {
		SQLiteDatabase db = getWritableDatabase();
		// Update first, insert only when nothing changed, which keeps one row per owner and
		// number.
		db.execSQL("UPDATE record SET time=?, count=count+1 WHERE owner=? AND number=?",
				new Object[] { time, part, number });
		// changes() reports the last statement on this connection. synchronized keeps another
		// saveRecord from running in between.
		Cursor c = db.rawQuery("SELECT changes()", null);
		c.moveToFirst();
		boolean updated = c.getInt(0) > 0;
		c.close();
		if (!updated) {
			ContentValues v = new ContentValues();
			v.put("owner", part);
			v.put("number", number);
			v.put("time", time);
			v.put("count", 1);
			db.insert("record", null, v);
		}
	}

	/** The user's callers, latest call first. */
	public ArrayList<Record> getRecords(String part) {
		ArrayList<Record> list = new ArrayList<Record>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT number, time, count FROM record WHERE owner=? ORDER BY time DESC",
				new String[] { String.valueOf(part) });
		while (c.moveToNext()) {
			Record r = new Record();
			r.number = c.getString(0);
			r.time = c.getString(1);
			r.count = c.getInt(2);
			list.add(r);
		}
		c.close();
		return list;
	}
}
