package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.OutTaskFile;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 外勤文件表 outtask_file */
public class OutTaskFileDB {
	private SQLiteDatabase db;

	public OutTaskFileDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(OutTaskFile f) {
		// The id column is not written here, so the table assigns it.
		db.execSQL("insert into outtask_file(outtask_id,owner,filetype,filename,duration,filepath,upload_flag) values(?,?,?,?,?,?,?)", new Object[] { f.getOuttask_id(), f.getOwner(), f.getFiletype(), f.getFilename(), f.getDuration(), f.getFilepath(), f.getUpload_flag() });
	}

	public void deleteByOutTaskID(int outtask_id) {
		// Removes all file rows of the task. The files named in filepath are not touched.
		db.execSQL("delete from outtask_file where outtask_id=?", new Object[] { outtask_id });
	}

	/**
	 * Returns the task's rows in id order. The list is empty, never null, when there are none.
	 */
	public List<OutTaskFile> selectByOutTaskId(int outtask_id) {
		List<OutTaskFile> list = new ArrayList<OutTaskFile>();
		Cursor c = db.rawQuery("select * from outtask_file where outtask_id=? order by id", new String[] { String.valueOf(outtask_id) });
		while (c.moveToNext()) {
			OutTaskFile f = new OutTaskFile();
			f.setId(c.getInt(c.getColumnIndex("id")));
			f.setOuttask_id(c.getInt(c.getColumnIndex("outtask_id")));
			f.setOwner(c.getString(c.getColumnIndex("owner")));
			// filetype is read as an int, while duration is read as text.
			f.setFiletype(c.getInt(c.getColumnIndex("filetype")));
			f.setFilename(c.getString(c.getColumnIndex("filename")));
			f.setDuration(c.getString(c.getColumnIndex("duration")));
			f.setFilepath(c.getString(c.getColumnIndex("filepath")));
			f.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(f);
		}
		c.close();
		return list;
	}
}
