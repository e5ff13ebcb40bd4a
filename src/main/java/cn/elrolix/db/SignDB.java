package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.Sign;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 签到表 sign */
public class SignDB {
	private SQLiteDatabase db;

	public SignDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(Sign s) {
		// The id column is not written here. Longitude and latitude are passed as the bean holds
		// them.
		db.execSQL("insert into sign(outtask_id,owner,sign_date,sign_longitude,sign_latitude,sign_poi,upload_flag) values(?,?,?,?,?,?,?)", new Object[] { s.getOuttask_id(), s.getOwner(), s.getSign_date(), s.getSign_longitude(), s.getSign_latitude(), s.getSign_poi(), s.getUpload_flag() });
	}

	public void deleteByOutTaskID(int outtask_id) {
		// Removes all sign-in rows of the task. It does nothing when none match.
		db.execSQL("delete from sign where outtask_id=?", new Object[] { outtask_id });
	}

	/**
	 * Returns the task's rows in id order. The list is empty, never null, when there are none.
	 */
	public List<Sign> selectByOutTaskId(int outtask_id) {
		List<Sign> list = new ArrayList<Sign>();
		Cursor c = db.rawQuery("select * from sign where outtask_id=? order by id", new String[] { String.valueOf(outtask_id) });
		while (c.moveToNext()) {
			Sign s = new Sign();
			s.setId(c.getInt(c.getColumnIndex("id")));
			s.setOuttask_id(c.getInt(c.getColumnIndex("outtask_id")));
			s.setOwner(c.getString(c.getColumnIndex("owner")));
			s.setSign_date(c.getString(c.getColumnIndex("sign_date")));
			s.setSign_longitude(c.getDouble(c.getColumnIndex("sign_longitude")));
			s.setSign_latitude(c.getDouble(c.getColumnIndex("sign_latitude")));
			s.setSign_poi(c.getString(c.getColumnIndex("sign_poi")));
			s.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(s);
		}
		c.close();
		return list;
	}
}
