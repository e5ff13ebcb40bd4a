/*
 * Stores and looks up Quick records in the quick_record table through the shared DBHelper. Each
 * write and the list query fetch their own handle and close it before returning, while select and
 * isUpload leave theirs open and the constructor's readable handle is released only by close. The
 * updates match on file_name alone, so every row that shares a file name changes together. Records
 * are soft-deleted by setting dflag, which hides them from the owner list but not from the
 * file-name lookups.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KuaiPaiDB {

	/**
	 * Static and reassigned by every constructor call, so all instances use whichever helper was
	 * fetched last.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase db;


	/**
	 * The object select last filled and returned; each select starts a new one.
	 */
	private Quick quick = new Quick();

	
	public KuaiPaiDB(Context context) { //构造函数
		dbHelper = DBHelper.getInstence(context); // 获取 DBHelper 实例
		// Kept for close. The other methods close the helper's shared handle, so select takes the
		// helper's current one instead of this.
		db = dbHelper.getReadableDatabase(); // 得到可读数据库
	}
	
	/**
	 * The thirteen getters are bound in the same order as the column list; a new column has to be
	 * added at the same position in both lists. id is not inserted.
	 */
	public void save(Quick quick){
		
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		
		db.execSQL("insert into quick_record(create_time,last_modify,owner,sync_status,aflag,dflag,type,title,file_name,file_size,data,com_name,tabid) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{quick.getCreate_time(),quick.getLast_Modify(),quick.getOwner(),quick.getSync_status(),quick.getAflag(),quick.getDflag(),quick.getType(),quick.getTitle(),quick.getFileName(),quick.getFileSize(),quick.getData(),quick.getComName(),quick.getTabId()});
	
		db.close();
	}
	
	
	public List<Quick> selectFile (String owner){
		
		List<Quick> list= new ArrayList<Quick>();
		
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// dflag 0 leaves out soft-deleted rows (see updateDeleteFile) and only type 2 rows are
		// kept; id desc puts the newest insert first. With no match the list is empty.
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE dflag=? AND type=? AND owner=? order by id desc", new String[] {"0","2",owner});
		
		while (c.moveToNext()) {
			Quick quick = new Quick();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			// last_modify is read as text and parsed, so a null or non-numeric value makes
			// Long.parseLong throw NumberFormatException and no list is returned; tabId is never
			// set on these objects.
			quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setData(c.getString(c.getColumnIndex("data")));
			quick.setFileName(c.getString(c.getColumnIndex("file_name")));
			quick.setComName(c.getString(c.getColumnIndex("com_name")));
			quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			list.add(quick);
		}
		c.close();
		db.close();
		
		return list;
	}
	public Quick  select(String fileName){
		
		quick = new Quick();
		// Only the first matching row is read, with no owner, dflag or type filter, and this
		// handle is not closed here.
		Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM quick_record WHERE file_name=?", new String[] {fileName});
		
		// With no match a blank object (id 0) is returned.
		if(c!= null && c.getCount()>0){
			c.moveToFirst();

				quick.setId(c.getInt(c.getColumnIndex("id")));
				quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
				quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
				quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
				quick.setOwner(c.getString(c.getColumnIndex("owner")));
				quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
				quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
				quick.setType(c.getInt(c.getColumnIndex("type")));
				quick.setTitle(c.getString(c.getColumnIndex("title")));
				quick.setComName(c.getString(c.getColumnIndex("com_name")));
				quick.setData(c.getString(c.getColumnIndex("data")));
				quick.setFileName(c.getString(c.getColumnIndex("file_name")));
				quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			
		}
		c.close();
		
		return quick;
	}
	/**
	 * True when at least one type 2 row exists for this owner and file name, deleted or not, since
	 * dflag is not checked; moveToFirst returns false on an empty cursor. The handle is left open.
	 */
	public boolean isUpload(String owner,String filename){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean exists;
		Cursor c =db.rawQuery("SELECT * FROM quick_record WHERE file_name=? AND type=? AND owner=? ", new String[] {filename,"2",owner});
		exists= c.moveToFirst();
		c.close();
		return exists;
	}
	
	
	// 更新 文件的同步状态和 aflag
	public void updateAflag(String file_name, int aflag, int sync_status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The two ints are bound as strings, e.g. sync_status 1 and aflag 2 become "1" and "2".
		db.execSQL("UPDATE quick_record SET  sync_status=?,aflag=? WHERE file_name=?", new String[] {sync_status+"",aflag+"", file_name});
		db.close();
	}
	// 更新 所属 tabid
	public void updateTabId(int tabid, String file_name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A failing update is only printed, so the caller cannot tell it from success; the handle
		// is closed either way.
		try {
			db.execSQL("UPDATE quick_record SET tabid=? WHERE file_name=?", new String[] {tabid+"",file_name});
		} catch  (Exception e) {
			e.printStackTrace();	
		}
		db.close();
	}
	
	public void updateDeleteFile(String filename){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Soft delete: dflag 1 drops the row from selectFile and last_modify becomes the current
		// time in milliseconds, but select and isUpload still find it.
		db.execSQL("UPDATE quick_record SET dflag=?,last_modify=? WHERE file_name=?", new String[] {"1",new Date().getTime()+"", filename});
		db.close();
	}
	
	/**
	 * Releases the handle opened in the constructor; the other methods close their own handles or
	 * leave them open.
	 */
	public void close(){
		db.close();
	}

}
