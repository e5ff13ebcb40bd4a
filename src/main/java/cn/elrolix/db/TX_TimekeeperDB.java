package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.TX_Timekeeper;

import com.pelsazo.yingdan.db.DBHelper;

/** 考勤签到记录：拍照签到（type 7）和定位轨迹 */
public class TX_TimekeeperDB {
	private SQLiteDatabase db;

	public TX_TimekeeperDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(TX_Timekeeper t) {
		// The coordinates are bound as their string form.
		db.execSQL("insert into tx_timekeeper(owner,poi,sign_date,type,longitude,latitude,preset_date,upload_date,name,upload_flag) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { t.getOwner(), t.getPoi(), t.getSign_date(), t.getType(), t.getLongitude() + "",
						t.getLatitude() + "", t.getPreset_date(), t.getUpload_date(), t.getName(), t.getUpload_flag() });
	}

	/** 定位后记下签到位置 */
	public void updatePoi(String poi, String longitude, String latitude, String locTime, String name) {
		// Matches by name, so every record with that name gets the new position and time.
		db.execSQL("update tx_timekeeper set poi=?,longitude=?,latitude=?,sign_date=? where name=?",
				new Object[] { poi, longitude, latitude, locTime, name });
	}

	/** 上传成功：记下服务器的签到时间和记录id */
	public void updateflag(String sign_date, String did, String name) {
		// Marks the record uploaded (upload_flag=1). Its sign_date is replaced by the time passed
		// in.
		db.execSQL("update tx_timekeeper set sign_date=?,did=?,upload_flag=1 where name=?",
				new Object[] { sign_date, did, name });
	}

	/** 轨迹点上传成功：记下服务器的记录id */
	public void updateflag(int id, String did) {
		// Matches by local id, so exactly one track point changes.
		db.execSQL("update tx_timekeeper set did=?,upload_flag=1 where id=?", new Object[] { did, id });
	}

	public Cursor selectkp(String name, int type) {
		// The result has no ordering. The caller must close the cursor.
		return db.rawQuery("select * from tx_timekeeper where name=? and type=?", new String[] { name, type + "" });
	}

	public Cursor select(String owner, int type) {
		// Newest first, by id desc. The caller must close the cursor.
		return db.rawQuery("select * from tx_timekeeper where owner=? and type=? order by id desc",
				new String[] { owner, type + "" });
	}
}
