package cn.elrolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.Costdetail;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 费用表 costdetail */
public class CostdetailDB {
	private SQLiteDatabase db;

	public CostdetailDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * The id column is not written here, so the table assigns it.
	 */
	public void save(Costdetail d) {
		db.execSQL("insert into costdetail(outtask_id,owner,money,use_path,upload_flag) values(?,?,?,?,?)", new Object[] { d.getOuttask_id(), d.getOwner(), d.getMoney(), d.getUse_path(), d.getUpload_flag() });
	}

	/**
	 * Removes every cost row of the task. It does nothing when no row matches.
	 */
	public void deleteByOutTaskID(int outtask_id) {
		db.execSQL("delete from costdetail where outtask_id=?", new Object[] { outtask_id });
	}

	/**
	 * Returns the task's rows in id order. The list is empty, never null, when there are none.
	 */
	public List<Costdetail> selectByOutTaskId(int outtask_id) {
		List<Costdetail> list = new ArrayList<Costdetail>();
		Cursor c = db.rawQuery("select * from costdetail where outtask_id=? order by id", new String[] { String.valueOf(outtask_id) });
		while (c.moveToNext()) {
			Costdetail d = new Costdetail();
			d.setId(c.getInt(c.getColumnIndex("id")));
			d.setOuttask_id(c.getInt(c.getColumnIndex("outtask_id")));
			d.setOwner(c.getString(c.getColumnIndex("owner")));
			// money is stored and read back as text.
			d.setMoney(c.getString(c.getColumnIndex("money")));
			d.setUse_path(c.getString(c.getColumnIndex("use_path")));
			d.setUpload_flag(c.getInt(c.getColumnIndex("upload_flag")));
			list.add(d);
		}
		c.close();
		return list;
	}
}
