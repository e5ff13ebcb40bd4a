package cn.elrolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.OutTask;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 外勤任务表 outtask */
public class OutTaskDB {
	private SQLiteDatabase db;

	public OutTaskDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * True if any row already carries this server id (did), so a caller can choose between
	 * updateByDid and save.
	 */
	public boolean isHaveDid(int did) {
		Cursor c = db.rawQuery("select id from outtask where did=?", new String[] { String.valueOf(did) });
		boolean have = c.moveToFirst();
		c.close();
		return have;
	}

	/** 服务器下发的字段；本地的执行结果（完成位置、时间、上传标识）不动 */
	public void updateByDid(OutTask t) {
		// With local=false the values leave out execute_note, the complete_* fields, addr_len and
		// upload_flag. A fresh download therefore keeps what was recorded on the device. Every row
		// with this did is changed.
		db.update("outtask", values(t, false), "did=?", new String[] { String.valueOf(t.getDid()) });
	}

	public void save(OutTask t) {
		// Writes the full column set, the device-side fields included.
		db.insert("outtask", null, values(t, true));
	}

	public void updateById(OutTask t) {
		// Overwrites every column, upload_flag included, so the object must carry the current
		// local state.
		db.update("outtask", values(t, true), "id=?", new String[] { String.valueOf(t.getId()) });
	}

	public OutTask selectById(int id) {
		List<OutTask> list = select("select * from outtask where id=?", String.valueOf(id));
		// Returns null when no row has this id.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<OutTask> selectAllToList(String part) {
		return select("select * from outtask where part=? order by id", part);
	}

	/** 未上传完成结果的任务 */
	public List<OutTask> selectUnCompleteToList(String part) {
		// NULL never compares true with <>, so a row whose upload_flag is NULL is left out. Any
		// value other than 1, such as 0 or 2, is included.
		return select("select * from outtask where part=? and upload_flag<>1 order by id", part);
	}

	/**
	 * One column set serves insert and both updates. local adds the fields that are filled in on
	 * the device.
	 */
	private ContentValues values(OutTask t, boolean local) {
		ContentValues v = new ContentValues();
		v.put("did", t.getDid());
		v.put("part", t.getPart());
		v.put("owner", t.getOwner());
		v.put("title", t.getTitle());
		v.put("cu_name", t.getCu_name());
		v.put("con_name", t.getCon_name());
		v.put("con_tel", t.getCon_tel());
		v.put("address", t.getAddress());
		v.put("owner_name", t.getOwner_name());
		v.put("owner_tel", t.getOwner_tel());
		v.put("date_limit", t.getDate_limit());
		v.put("detail", t.getDetail());
		v.put("status", t.getStatus());
		v.put("x", t.getX());
		v.put("y", t.getY());
		if (local) {
			v.put("execute_note", t.getExecute_note());
			v.put("complete_x", t.getComplete_x());
			v.put("complete_y", t.getComplete_y());
			v.put("complete_poi", t.getComplete_poi());
			v.put("complete_date", t.getComplete_date());
			v.put("addr_len", t.getAddr_len());
			v.put("upload_flag", t.getUpload_flag());
		}
		return v;
	}

	/**
	 * args are bound in order to the ? marks in sql. The cursor is closed before returning.
	 */
	private List<OutTask> select(String sql, String... args) {
		List<OutTask> list = new ArrayList<OutTask>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			OutTask t = new OutTask();
			t.setId(c.getInt(c.getColumnIndex("id")));
			t.setDid(c.getInt(c.getColumnIndex("did")));
			t.setPart(c.getString(c.getColumnIndex("part")));
			t.setOwner(c.getString(c.getColumnIndex("owner")));
			t.setTitle(c.getString(c.getColumnIndex("title")));
			t.setCu_name(c.getString(c.getColumnIndex("cu_name")));
			t.setCon_name(c.getString(c.getColumnIndex("con_name")));
			t.setCon_tel(c.getString(c.getColumnIndex("con_tel")));
			t.setAddress(c.getString(c.getColumnIndex("address")));
			t.setOwner_name(c.getString(c.getColumnIndex("owner_name")));
			t.setOwner_tel(c.getString(c.getColumnIndex("owner_tel")));
			t.setDate_limit(c.getString(c.getColumnIndex("date_limit")));
			t.setDetail(c.getString(c.getColumnIndex("detail")));
			t.setExecute_note(c.getString(c.getColumnIndex("execute_note")));
			t.setStatus(c.getInt(c.getColumnIndex("status")));
			t.setX(c.getDouble(c.getColumnIndex("x")));
			t.setY(c.getDouble(c.getColumnIndex("y")));
			t.setComplete_x(c.getDouble(c.getColumnIndex("complete_x")));
			t.setComplete_y(c.getDouble(c.getColumnIndex("complete_y")));
			t.setComplete_poi(c.getString(c.getColumnIndex("complete_poi")));
			t.setComplete_date(c.getString(c.getColumnIndex("complete_date")));
			t.setAddr_len(c.getString(c.getColumnIndex("addr_len")));
			t.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(t);
		}
		c.close();
		return list;
	}
}
