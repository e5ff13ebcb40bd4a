package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Record_Suggest;
import com.pelsazo.yingdan.db.DBHelper;

/**
 * DAO on record_suggest (note templates keyed by the server's did).
 */
public class Record_SuggestDB {
	/**
	 * Static, so each new instance overwrites it with DBHelper.getInstence for its own context.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase db;

	public Record_SuggestDB(Context context) {
		dbHelper = DBHelper.getInstence(context);
		db = dbHelper.getWritableDatabase();
	}

	public Cursor queryRecord_Suggest() {
		// Rows are in did order, and the caller closes the cursor.
		return db.rawQuery("SELECT id,category,did,data FROM record_suggest order by did", null);
	}

	public Cursor selectByDid(int did) {
		return db.rawQuery("SELECT * FROM record_suggest WHERE did=?", new String[] { did + "" });
	}

	/**
	 * did is not checked here. Saving the same did twice gives two rows, and both are then touched
	 * by updateByDid and deleteByDid.
	 */
	public void save(Record_Suggest r) {
		db.execSQL("insert into record_suggest(create_date,last_modify,owner,category,data,dtname,did) values(?,?,?,?,?,?,?)",
				new Object[] { r.getCreate_date(), r.getLast_modify(), r.getOwner(), r.getCategory(), r.getData(), r.getDtname(), r.getDid() });
	}

	/**
	 * When no row has this did, nothing changes, so the caller must use save for new templates.
	 */
	public void updateByDid(Record_Suggest r, int did) {
		db.execSQL("UPDATE record_suggest SET create_date=?,last_modify=?,owner=?,category=?,data=?,dtname=? WHERE did=?",
				new Object[] { r.getCreate_date(), r.getLast_modify(), r.getOwner(), r.getCategory(), r.getData(), r.getDtname(), did });
	}

	public void deleteByDid(int did) {
		db.execSQL("DELETE FROM record_suggest WHERE did=?", new Object[] { did });
	}

	public void close() {
		db.close();
	}
}
