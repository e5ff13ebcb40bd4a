package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.yingdan.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO on quick_record. The table has no did column: the server id lives in tabid (as
 * KuaiPaiDB.updateTabId stores it).
 */
public class QuickDB {
	/**
	 * Static, so every new QuickDB overwrites it with DBHelper.getInstence for its own context.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	public QuickDB(Context context) {
		this.context = context;
		dbHelper = DBHelper.getInstence(context);
		db = dbHelper.getWritableDatabase();
	}

	/** Inserts a row and returns its id. */
	public int save(Quick q) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into quick_record(create_time,last_modify,owner,sync_status,aflag,dflag,type,title,data,rec_second,file_name,file_size,com_name,tabid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { q.getCreate_time(), q.getLast_Modify(), q.getOwner(), q.getSync_status(), q.getAflag(), q.getDflag(), q.getType(), q.getTitle(), q.getData(), q.getRecSecond(), q.getFileName(), q.getFileSize(), q.getComName(), q.getTabId() });
		// last_insert_rowid belongs to the connection. It must run on the same handle, straight
		// after the insert, before any other insert.
		Cursor c = db.rawQuery("select last_insert_rowid()", null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/** Rewrites a note edited on the phone; it is no longer in step with the server. */
	public void updateSuJi(int id, String title, String data, String com_name) {
		// last_modify is stored as milliseconds text. sync_status 0 marks the note for upload.
		db.execSQL("UPDATE quick_record SET title=?,data=?,com_name=?,last_modify=?,sync_status=0 WHERE id=?",
				new Object[] { title, data, com_name, new Date().getTime() + "", id });
	}

	public Quick queryQuick_recordById(int id) {
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE id=?", new String[] { id + "" });
		Quick q = null;
		if (c.moveToFirst()) {
			q = read(c);
		}
		c.close();
		return q;
	}

	/**
	 * Only these four columns, so read cannot take this cursor. The caller closes it.
	 */
	public Cursor queryQuick_recordByType(int type, String owner) {
		return db.rawQuery("SELECT id,title,create_time,sync_status FROM quick_record WHERE type=? AND owner=? AND dflag=0 order by id desc",
				new String[] { type + "", owner });
	}

	public void deleteSuJi(int id) {
		db.execSQL("DELETE FROM quick_record WHERE id=?", new Object[] { id });
	}

	/** A note from the server (its id in tabid): rewrites my copy, or adds it to my notes, made when the server last changed it (last_modify, in seconds). */
	public void updataByDid(int did, long last_modify, String title, String data, String com_name) {
		// A missing row is inserted first, so that the one UPDATE below fills in both the known
		// and the new cases.
		Cursor c = db.rawQuery("SELECT id FROM quick_record WHERE tabid=?", new String[] { did + "" });
		boolean known = c.moveToFirst();
		c.close();
		if (!known) {
			Quick q = new Quick();
			// Seconds become milliseconds, e.g. 86400 gives 86,400,000 ms, one day after the
			// epoch. The result is formatted in the device's time zone.
			q.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last_modify * 1000)));
			// Owner is taken from the sp key "part"; it is null when that key is unset.
			q.setOwner(context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("part", null));
			q.setTabId(did);
			// The new row keeps type 0 and dflag 0 (int defaults), so it lists among the text
			// notes.
			save(q);
		}
		db.execSQL("UPDATE quick_record SET last_modify=?,title=?,data=?,com_name=?,sync_status=2 WHERE tabid=?",
				new Object[] { last_modify + "", title, data, com_name, did });
	}

	public void deleteByDid(int did) {
		// A hard delete, unlike updateDeleteFile, which only sets dflag.
		db.execSQL("DELETE FROM quick_record WHERE tabid=?", new Object[] { did });
	}

	/** Recordings (type 1) of this owner that are not deleted, newest first. */
	public List<Quick> selectFile(String owner) {
		return select(1, owner);
	}

	/** Rows of this type (0 note, 1 recording, 2 photo) and owner that are not deleted, newest first. */
	public List<Quick> select(int type, String owner) {
		List<Quick> list = new ArrayList<Quick>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Newest means the highest row id, that is the last inserted, not the latest create_time.
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE dflag=? AND type=? AND owner=? order by id desc", new String[] { "0", type + "", owner });
		while (c.moveToNext()) {
			list.add(read(c));
		}
		c.close();
		return list;
	}

	/** The row's sync_status as stored now; -1 when it is gone. */
	public int syncStatus(int id) {
		Cursor c = dbHelper.getWritableDatabase().rawQuery("SELECT sync_status FROM quick_record WHERE id=?", new String[] { id + "" });
		int status = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	/** A row the server took: its did goes in tabid, and it counts as synced. */
	public void synced(int id, int did) {
		// The tabid stored here is what updataByDid and deleteByDid later match on.
		dbHelper.getWritableDatabase().execSQL("UPDATE quick_record SET tabid=?,sync_status=2 WHERE id=?", new Object[] { did, id });
	}

	public void updateFileName(String newName, String oldName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every row with the old name changes, and its title becomes the new name too.
		db.execSQL("UPDATE quick_record SET file_name=?,title=? WHERE file_name=?", new Object[] { newName, newName, oldName });
	}

	public void updateDeleteFile(String fileName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This only hides rows from select. sync_status is left as it is, and last_modify is
		// stored as milliseconds text.
		db.execSQL("UPDATE quick_record SET dflag=?,last_modify=? WHERE file_name=?", new String[] { "1", new Date().getTime() + "", fileName });
	}

	/**
	 * Needs a cursor with every column (SELECT *), because getColumnIndex gives -1 for a column
	 * that is not there.
	 */
	private Quick read(Cursor c) {
		Quick q = new Quick();
		q.setId(c.getInt(c.getColumnIndex("id")));
		q.setCreate_time(c.getString(c.getColumnIndex("create_time")));
		q.setLast_Modify(c.getLong(c.getColumnIndex("last_modify")));
		q.setOwner(c.getString(c.getColumnIndex("owner")));
		q.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
		q.setAflag(c.getInt(c.getColumnIndex("aflag")));
		q.setDflag(c.getInt(c.getColumnIndex("dflag")));
		q.setType(c.getInt(c.getColumnIndex("type")));
		q.setTitle(c.getString(c.getColumnIndex("title")));
		q.setData(c.getString(c.getColumnIndex("data")));
		q.setRecSecond(c.getInt(c.getColumnIndex("rec_second")));
		q.setFileName(c.getString(c.getColumnIndex("file_name")));
		q.setFileSize(c.getInt(c.getColumnIndex("file_size")));
		q.setComName(c.getString(c.getColumnIndex("com_name")));
		q.setTabId(c.getInt(c.getColumnIndex("tabid")));
		return q;
	}

	public void close() {
		db.close();
	}
}
