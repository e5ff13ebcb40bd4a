package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.B_Trip_Log_File;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 出差日志附件表 b_trip_log_file */
public class B_Trip_Log_FileDB {
	private SQLiteDatabase db;

	public B_Trip_Log_FileDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(B_Trip_Log_File f) {
		// id is left for SQLite to assign, and the new id is not returned. execSQL throws on
		// failure, whereas insert returns -1.
		db.execSQL("insert into b_trip_log_file(b_trip_log_id,owner,filetype,filename,filepath) values(?,?,?,?,?)",
				new Object[] { f.getB_trip_log_id(), f.getOwner(), f.getFiletype(), f.getFilename(), f.getFilepath() });
	}

	public List<B_Trip_Log_File> selectByB_Trip_Log_ID(int b_trip_log_id) {
		List<B_Trip_Log_File> list = new ArrayList<B_Trip_Log_File>();
		// No ORDER BY, so row order is not fixed.
		Cursor c = db.rawQuery("select * from b_trip_log_file where b_trip_log_id=?",
				new String[] { String.valueOf(b_trip_log_id) });
		while (c.moveToNext()) {
			B_Trip_Log_File f = new B_Trip_Log_File();
			f.setId(c.getInt(c.getColumnIndex("id")));
			f.setB_trip_log_id(c.getInt(c.getColumnIndex("b_trip_log_id")));
			f.setOwner(c.getString(c.getColumnIndex("owner")));
			f.setFiletype(c.getInt(c.getColumnIndex("filetype")));
			f.setFilename(c.getString(c.getColumnIndex("filename")));
			f.setFilepath(c.getString(c.getColumnIndex("filepath")));
			list.add(f);
		}
		c.close();
		return list;
	}

	public void deleteByB_Trip_Log_ID(int b_trip_log_id) {
		// Removes database rows only. Files at filepath are left on disk.
		db.execSQL("delete from b_trip_log_file where b_trip_log_id=?", new Object[] { b_trip_log_id });
	}
}
