package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.Libout;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 提货表 libout */
public class LiboutDB {
	private SQLiteDatabase db;

	public LiboutDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(Libout l) {
		// The id column is not written here, so the table assigns it.
		db.execSQL("insert into libout(outtask_id,owner,pro_id,pro_name,num,upload_flag) values(?,?,?,?,?,?)", new Object[] { l.getOuttask_id(), l.getOwner(), l.getPro_id(), l.getPro_name(), l.getNum(), l.getUpload_flag() });
	}

	public void deleteByOutTaskID(int outtask_id) {
		// Removes all pick-up rows of the task. It does nothing when none match.
		db.execSQL("delete from libout where outtask_id=?", new Object[] { outtask_id });
	}

	/**
	 * Returns the task's rows in id order. The list is empty, never null, when there are none.
	 */
	public List<Libout> selectByOutTaskId(int outtask_id) {
		List<Libout> list = new ArrayList<Libout>();
		Cursor c = db.rawQuery("select * from libout where outtask_id=? order by id", new String[] { String.valueOf(outtask_id) });
		while (c.moveToNext()) {
			Libout l = new Libout();
			l.setId(c.getInt(c.getColumnIndex("id")));
			l.setOuttask_id(c.getInt(c.getColumnIndex("outtask_id")));
			l.setOwner(c.getString(c.getColumnIndex("owner")));
			// pro_id and num are read as text, not as numbers.
			l.setPro_id(c.getString(c.getColumnIndex("pro_id")));
			l.setPro_name(c.getString(c.getColumnIndex("pro_name")));
			l.setNum(c.getString(c.getColumnIndex("num")));
			l.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(l);
		}
		c.close();
		return list;
	}
}
