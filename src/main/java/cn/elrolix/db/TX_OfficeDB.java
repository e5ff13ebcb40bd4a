package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.TX_Office;

import com.pelsazo.yingdan.db.DBHelper;

/** 考勤地点（登录时下发的办公地点） */
public class TX_OfficeDB {
	private SQLiteDatabase db;

	public TX_OfficeDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(TX_Office o) {
		// The coordinates are bound as their string form, not as numbers.
		db.execSQL("insert into tx_office(owner,name,addr,longitude,latitude,range,work_start,work_end,note) values(?,?,?,?,?,?,?,?,?)",
				new Object[] { o.getOwner(), o.getName(), o.getAddr(), o.getLongitude() + "", o.getLatitude() + "",
						o.getRange(), o.getWork_start(), o.getWork_end(), o.getNote() });
	}

	public void deleteByOwner(String owner) {
		// Clears every office of this user, for example before new ones from a login are saved.
		db.execSQL("delete from tx_office where owner=?", new Object[] { owner });
	}

	/**
	 * The caller must close the cursor. Rows come back in id order.
	 */
	public Cursor select(String owner) {
		return db.rawQuery("select * from tx_office where owner=? order by id", new String[] { owner });
	}
}
