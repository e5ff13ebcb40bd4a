package cn.elrolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.B_Trip;
import cn.elrolix.bean.B_Trip_Summary;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 出差表 b_trip */
public class B_TripDB {
	/**
	 * This is DBHelper's shared writable database. close() closes that database object itself.
	 */
	private SQLiteDatabase db;

	public B_TripDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/** 服务器id对应的本地id，没有时为0 */
	public int getidByDid(int did) {
		// Returns 0 when no row matches. If several rows share the did, the first row returned
		// wins.
		Cursor c = db.rawQuery("select id from b_trip where did=?", new String[] { String.valueOf(did) });
		int id = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return id;
	}

	public boolean isHaveDid(int did) {
		// A local id of 0 counts as absent.
		return getidByDid(did) > 0;
	}

	public void updateByDid(B_Trip trip) {
		// Updates every row with this did. values() omits id, so local ids survive, and it writes
		// every column, so null fields overwrite stored values.
		db.update("b_trip", values(trip), "did=?", new String[] { String.valueOf(trip.getDid()) });
	}

	public int saveAndGetID(B_Trip trip) {
		// Returns the new local id, or -1 if the insert fails.
		return (int) db.insert("b_trip", null, values(trip));
	}

	public void updateByid(B_Trip trip) {
		// Matches on the local id, not the server id.
		db.update("b_trip", values(trip), "id=?", new String[] { String.valueOf(trip.getId()) });
	}

	public List<B_Trip> selectAllToList(String owner) {
		return select("select * from b_trip where owner=? order by id desc", owner);
	}

	/** 未完成（未结束）的出差 */
	public List<B_Trip> selectUnFinishedToList(String owner) {
		// Excludes trips whose status equals B_TRIP_TRIPOVER. Newest local id comes first.
		return select("select * from b_trip where owner=? and status<>? order by id desc", owner,
				String.valueOf(B_Trip.B_TRIP_TRIPOVER));
	}

	/** 有提醒的出差数 */
	public int getTip_num(String owner) {
		// Counts trips with any reminder, not the sum of tip_num.
		Cursor c = db.rawQuery("select count(*) from b_trip where owner=? and tip_num>0", new String[] { owner });
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	public void upTip_numByDid(int did) {
		// Clears reminders by server id; the local id is not used.
		db.execSQL("update b_trip set tip_num=0 where did=?", new Object[] { did });
	}

	public void delByID(int id) {
		// Touches only b_trip. Logs and cost rows keyed by this id stay.
		db.execSQL("delete from b_trip where id=?", new Object[] { id });
	}

	public void delByDID(int did) {
		db.execSQL("delete from b_trip where did=?", new Object[] { did });
	}

	public void updateApprovedByID(int id, int approved, String cfm_log) {
		db.execSQL("update b_trip set approved=?,cfm_log=? where id=?", new Object[] { approved, cfm_log, id });
	}

	public void updateB_TripByID(int id, int status) {
		db.execSQL("update b_trip set status=? where id=?", new Object[] { status, id });
	}

	/** 总结存在 record_log 里 */
	public void updateRecord_LogByid(B_Trip_Summary summary, int id) {
		// Overwrites the whole record_log. For example, date D and content C give "D C".
		db.execSQL("update b_trip set record_log=? where id=?",
				new Object[] { summary.getDate() + " " + summary.getContent(), id });
	}

	/**
	 * id is left out so inserts get a fresh rowid and updates keep the existing one.
	 */
	private ContentValues values(B_Trip t) {
		ContentValues v = new ContentValues();
		v.put("did", t.getDid());
		v.put("owner", t.getOwner());
		v.put("createdate", t.getCreatedate());
		v.put("title", t.getTitle());
		v.put("stdate", t.getStdate());
		v.put("endate", t.getEndate());
		v.put("eaddress", t.getEaddress());
		v.put("traffic", t.getTraffic());
		v.put("together", t.getTogether());
		v.put("cu_name", t.getCu_name());
		v.put("content", t.getContent());
		v.put("bmoney", t.getBmoney());
		v.put("status", t.getStatus());
		v.put("cfm_log", t.getCfm_log());
		v.put("up_flag", t.getUp_flag());
		v.put("approved", t.getApproved());
		v.put("traffic_id", t.getTraffic_id());
		v.put("tip_num", t.getTip_num());
		v.put("record_log", t.getRecord_log());
		v.put("cu_id", t.getCu_id());
		v.put("op_id", t.getOp_id());
		v.put("prj_id", t.getPrj_id());
		v.put("cu_ids_name", t.getCu_ids_name());
		return v;
	}

	private List<B_Trip> select(String sql, String... args) {
		List<B_Trip> list = new ArrayList<B_Trip>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			B_Trip t = new B_Trip();
			t.setId(c.getInt(c.getColumnIndex("id")));
			t.setDid(c.getInt(c.getColumnIndex("did")));
			t.setOwner(c.getString(c.getColumnIndex("owner")));
			t.setCreatedate(c.getString(c.getColumnIndex("createdate")));
			t.setTitle(c.getString(c.getColumnIndex("title")));
			t.setStdate(c.getString(c.getColumnIndex("stdate")));
			t.setEndate(c.getString(c.getColumnIndex("endate")));
			t.setEaddress(c.getString(c.getColumnIndex("eaddress")));
			t.setTraffic(c.getString(c.getColumnIndex("traffic")));
			t.setTogether(c.getString(c.getColumnIndex("together")));
			t.setCu_name(c.getString(c.getColumnIndex("cu_name")));
			t.setContent(c.getString(c.getColumnIndex("content")));
			t.setBmoney(c.getString(c.getColumnIndex("bmoney")));
			t.setStatus(c.getInt(c.getColumnIndex("status")));
			t.setCfm_log(c.getString(c.getColumnIndex("cfm_log")));
			t.setUp_flag(c.getInt(c.getColumnIndex("up_flag")));
			t.setApproved(c.getInt(c.getColumnIndex("approved")));
			t.setTraffic_id(c.getString(c.getColumnIndex("traffic_id")));
			t.setTip_num(c.getInt(c.getColumnIndex("tip_num")));
			t.setRecord_log(c.getString(c.getColumnIndex("record_log")));
			t.setCu_id(c.getInt(c.getColumnIndex("cu_id")));
			t.setOp_id(c.getInt(c.getColumnIndex("op_id")));
			t.setPrj_id(c.getInt(c.getColumnIndex("prj_id")));
			t.setCu_ids_name(c.getString(c.getColumnIndex("cu_ids_name")));
			list.add(t);
		}
		c.close();
		return list;
	}
}
