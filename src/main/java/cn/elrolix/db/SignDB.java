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

	public void save(Sign x) {
		db.execSQL("insert into sign(outtask_id,owner,sign_date,sign_longitude,sign_latitude,sign_poi,upload_flag) values(?,?,?,?,?,?,?)", new Object[] { x.getOuttask_id(), x.getOwner(), x.getSign_date(), x.getSign_longitude(), x.getSign_latitude(), x.getSign_poi(), x.getUpload_flag() });
	}

	public void deleteByOutTaskID(int outtask_id) {
		db.execSQL("delete from sign where outtask_id=?", new Object[] { outtask_id });
	}

	public List<Sign> selectByOutTaskId(int outtask_id) {
		List<Sign> list = new ArrayList<Sign>();
		Cursor c = db.rawQuery("select * from sign where outtask_id=? order by id", new String[] { String.valueOf(outtask_id) });
		while (c.moveToNext()) {
			Sign x = new Sign();
			x.setId(c.getInt(c.getColumnIndex("id")));
			x.setOuttask_id(c.getInt(c.getColumnIndex("outtask_id")));
			x.setOwner(c.getString(c.getColumnIndex("owner")));
			x.setSign_date(c.getString(c.getColumnIndex("sign_date")));
			x.setSign_longitude(c.getDouble(c.getColumnIndex("sign_longitude")));
			x.setSign_latitude(c.getDouble(c.getColumnIndex("sign_latitude")));
			x.setSign_poi(c.getString(c.getColumnIndex("sign_poi")));
			x.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(x);
		}
		c.close();
		return list;
	}
}
