package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.User;

import com.pelsazo.yingdan.db.DBHelper;

/** The logged-in users and their location-report settings (table user_info). */
public class UserDB {
	private SQLiteDatabase db;

	public UserDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public Cursor queryUserbyName(String user) {
		// The caller must close the cursor. One user may have rows under several companies.
		return db.rawQuery("select * from user_info where user=?", new String[] { user });
	}

	public void save(User u) {
		// The insert order of the columns must match the order of the getters.
		db.execSQL("insert into user_info(user,com,pass,part,location_flag,location_rate,location_upload,open_date,close_date,task_cycle,open_flag,wifi_up) values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { u.getUsername(), u.getCominput(), u.getPassword(), u.getPart(), u.getLocation_flag(),
						u.getLocation_rate(), u.getLocation_upload(), u.getOpen_date(), u.getClose_date(),
						u.getTask_cycle(), u.getOpen_flag(), u.getWifi_up() });
	}

	public void updateByusercom(String user, String com, User u) {
		// Matches user and com together. location_flag is not written here and is left to
		// updateLocationFlag.
		db.execSQL("update user_info set pass=?,part=?,location_rate=?,location_upload=?,open_date=?,close_date=?,task_cycle=?,open_flag=?,wifi_up=? where user=? and com=?",
				new Object[] { u.getPassword(), u.getPart(), u.getLocation_rate(), u.getLocation_upload(),
						u.getOpen_date(), u.getClose_date(), u.getTask_cycle(), u.getOpen_flag(), u.getWifi_up(), user,
						com });
	}

	/** 轨迹开关：0 开始上报，1 结束上报 */
	public void updateLocationFlag(String user, int flag) {
		// Matches by user alone, so the flag changes on that user's rows for every company.
		db.execSQL("update user_info set location_flag=? where user=?", new Object[] { flag, user });
	}
}
