package cn.elrolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.B_Trip_Log;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 出差日志表 b_trip_log */
public class B_Trip_LogDB {
	private SQLiteDatabase db;

	public B_Trip_LogDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public int getIdByDid(int did) {
		Cursor c = db.rawQuery("select id from b_trip_log where did=?", new String[] { String.valueOf(did) });
		// Returns 0 when no row matches. If several rows share the did, the first row returned
		// wins.
		int id = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return id;
	}

	public boolean isHaveDid(int did) {
		return getIdByDid(did) > 0;
	}

	public void updateByDid(B_Trip_Log log) {
		// Sync update keeps longitude and latitude but overwrites poi. All rows with this did are
		// changed.
		db.update("b_trip_log", values(log, false), "did=?", new String[] { String.valueOf(log.getDid()) });
	}

	public int saveAndGetID(B_Trip_Log log) {
		// Returns the new local id, or -1 if the insert fails.
		return (int) db.insert("b_trip_log", null, values(log, true));
	}

	public List<B_Trip_Log> selectByB_TripId(int b_trip_id) {
		return select("select * from b_trip_log where b_trip_id=? order by id", String.valueOf(b_trip_id));
	}

	public List<B_Trip_Log> selectByUp_flag(int b_trip_id, int up_flag) {
		// No ORDER BY, so row order is not fixed.
		return select("select * from b_trip_log where b_trip_id=? and up_flag=?", String.valueOf(b_trip_id),
				String.valueOf(up_flag));
	}

	public void deleteByB_Trip_Id(int b_trip_id, int up_flag) {
		// Deletes only logs of this trip with the given up_flag. Their rows in b_trip_log_file
		// stay.
		db.execSQL("delete from b_trip_log where b_trip_id=? and up_flag=?", new Object[] { b_trip_id, up_flag });
	}

	/** 上传后记下服务器id和上传标识 */
	public void updateB_Trip_LogByID(B_Trip_Log log, int did, int up_flag) {
		// Only log.getId() is used; the other fields of log are ignored.
		db.execSQL("update b_trip_log set did=?,up_flag=? where id=?", new Object[] { did, up_flag, log.getId() });
	}

	/** local 为 false 时（同步更新）不写同步不带的位置 */
	private ContentValues values(B_Trip_Log l, boolean local) {
		// id is never written. Both variants write up_flag and did.
		ContentValues v = new ContentValues();
		v.put("b_trip_id", l.getB_trip_id());
		v.put("owner", l.getOwner());
		v.put("date", l.getDate());
		v.put("content", l.getContent());
		v.put("poi", l.getPoi());
		if (local) {
			v.put("longitude", l.getLongitude());
			v.put("latitude", l.getLatitude());
		}
		v.put("up_flag", l.getUp_flag());
		v.put("did", l.getDid());
		return v;
	}

	private List<B_Trip_Log> select(String sql, String... args) {
		List<B_Trip_Log> list = new ArrayList<B_Trip_Log>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			B_Trip_Log l = new B_Trip_Log();
			l.setId(c.getInt(c.getColumnIndex("id")));
			l.setB_trip_id(c.getInt(c.getColumnIndex("b_trip_id")));
			l.setOwner(c.getString(c.getColumnIndex("owner")));
			l.setDate(c.getString(c.getColumnIndex("date")));
			l.setContent(c.getString(c.getColumnIndex("content")));
			l.setPoi(c.getString(c.getColumnIndex("poi")));
			l.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
			l.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
			l.setUp_flag(c.getInt(c.getColumnIndex("up_flag")));
			l.setDid(c.getInt(c.getColumnIndex("did")));
			list.add(l);
		}
		c.close();
		return list;
	}
}
