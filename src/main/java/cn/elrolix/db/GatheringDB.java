package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.Gathering;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 收款表 gathering */
public class GatheringDB {
	private SQLiteDatabase db;

	public GatheringDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public void save(Gathering g) {
		// Every value is a bound parameter, including key and type, so no quoting happens in the
		// SQL text.
		db.execSQL("insert into gathering(outtask_id,owner,money,type,key,upload_flag) values(?,?,?,?,?,?)", new Object[] { g.getOuttask_id(), g.getOwner(), g.getMoney(), g.getType(), g.getKey(), g.getUpload_flag() });
	}

	public void deleteByOutTaskID(int outtask_id) {
		// Removes all collection rows of the task. It does nothing when none match.
		db.execSQL("delete from gathering where outtask_id=?", new Object[] { outtask_id });
	}

	/**
	 * Returns the task's rows in id order. The list is empty, never null, when there are none.
	 */
	public List<Gathering> selectByOutTaskId(int outtask_id) {
		List<Gathering> list = new ArrayList<Gathering>();
		Cursor c = db.rawQuery("select * from gathering where outtask_id=? order by id", new String[] { String.valueOf(outtask_id) });
		while (c.moveToNext()) {
			Gathering g = new Gathering();
			g.setId(c.getInt(c.getColumnIndex("id")));
			g.setOuttask_id(c.getInt(c.getColumnIndex("outtask_id")));
			g.setOwner(c.getString(c.getColumnIndex("owner")));
			g.setMoney(c.getString(c.getColumnIndex("money")));
			g.setType(c.getString(c.getColumnIndex("type")));
			g.setKey(c.getString(c.getColumnIndex("key")));
			g.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(g);
		}
		c.close();
		return list;
	}
}
