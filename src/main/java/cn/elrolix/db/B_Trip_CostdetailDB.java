package cn.elrolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrolix.bean.B_Trip_Costdetail;

import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 出差费用表 b_trip_costdetail */
public class B_Trip_CostdetailDB {
	private SQLiteDatabase db;

	public B_Trip_CostdetailDB(Context context) {
		db = DBHelper.getInstence(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public boolean isHaveDid(int did) {
		// True if at least one row has this server id.
		Cursor c = db.rawQuery("select id from b_trip_costdetail where did=?", new String[] { String.valueOf(did) });
		boolean have = c.moveToFirst();
		c.close();
		return have;
	}

	public void updateByDid(B_Trip_Costdetail cost) {
		// Sync update keeps cu_name and cu_name_id. All rows with this did are changed.
		db.update("b_trip_costdetail", values(cost, false), "did=?", new String[] { String.valueOf(cost.getDid()) });
	}

	public void save(B_Trip_Costdetail cost) {
		// The insert result is ignored, so a failed insert (-1) goes unnoticed.
		db.insert("b_trip_costdetail", null, values(cost, true));
	}

	public List<B_Trip_Costdetail> selectByB_Trip_ID(int b_trip_id) {
		List<B_Trip_Costdetail> list = new ArrayList<B_Trip_Costdetail>();
		// Ordered by local id, which is insert order.
		Cursor c = db.rawQuery("select * from b_trip_costdetail where b_trip_id=? order by id",
				new String[] { String.valueOf(b_trip_id) });
		while (c.moveToNext()) {
			B_Trip_Costdetail d = new B_Trip_Costdetail();
			d.setId(c.getInt(c.getColumnIndex("id")));
			d.setB_trip_id(c.getInt(c.getColumnIndex("b_trip_id")));
			d.setOwner(c.getString(c.getColumnIndex("owner")));
			d.setType(c.getString(c.getColumnIndex("type")));
			d.setType_id(c.getString(c.getColumnIndex("type_id")));
			d.setPurpose(c.getString(c.getColumnIndex("purpose")));
			d.setCu_name(c.getString(c.getColumnIndex("cu_name")));
			d.setCu_name_id(c.getString(c.getColumnIndex("cu_name_id")));
			d.setDate(c.getString(c.getColumnIndex("date")));
			d.setMoney(c.getString(c.getColumnIndex("money")));
			d.setStatus(c.getInt(c.getColumnIndex("status")));
			d.setDid(c.getInt(c.getColumnIndex("did")));
			list.add(d);
		}
		c.close();
		return list;
	}

	public void deleteByB_Trip_ID(int b_trip_id) {
		// Removes every cost row of the trip, matched by local trip id.
		db.execSQL("delete from b_trip_costdetail where b_trip_id=?", new Object[] { b_trip_id });
	}

	/** 上传后记下服务器id */
	public void updateCostByID(int id, int did) {
		// Sets the server id on one row, matched by local id.
		db.execSQL("update b_trip_costdetail set did=? where id=?", new Object[] { did, id });
	}

	/** local 为 false 时（同步更新）不写同步不带的客户 */
	private ContentValues values(B_Trip_Costdetail d, boolean local) {
		// Both variants write did and never write id.
		ContentValues v = new ContentValues();
		v.put("b_trip_id", d.getB_trip_id());
		v.put("owner", d.getOwner());
		v.put("type", d.getType());
		v.put("type_id", d.getType_id());
		v.put("purpose", d.getPurpose());
		if (local) {
			v.put("cu_name", d.getCu_name());
			v.put("cu_name_id", d.getCu_name_id());
		}
		v.put("date", d.getDate());
		v.put("money", d.getMoney());
		v.put("status", d.getStatus());
		v.put("did", d.getDid());
		return v;
	}
}
