/*
 * Bridges the app's trip module between a remote API and local tables for trips, trip logs, log
 * attachments and cost details. Remote calls go through RemoAPI, and most replies are reduced to a
 * small object whose "res" key holds "ok", the server's "err" text or the raw reply. The sync call
 * getB_Trip instead unpacks the reply into local rows, inserting or updating each one by its
 * server id (did). Lookup tables and the last sync time live in the "UserInfo" shared preferences,
 * which also supply the "part" value stamped as owner on every row built from server data.
 * get_Fvalue fills the traffic and cost-type tables that sync reads, so it should run before
 * getB_Trip.
 */
package cn.elrolix.s;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.elrolix.bean.B_Trip;
import cn.elrolix.bean.B_Trip_Costdetail;
import cn.elrolix.bean.B_Trip_Log;
import cn.elrolix.bean.B_Trip_Log_File;
import cn.elrolix.bean.B_Trip_Summary;
import cn.elrolix.db.B_TripDB;
import cn.elrolix.db.B_Trip_CostdetailDB;
import cn.elrolix.db.B_Trip_LogDB;
import cn.elrolix.db.B_Trip_Log_FileDB;
import cn.elrolix.remoapi.RemoAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class B_TripService {
	private Context context;
	private RemoAPI remoapi;
	/**
	 * Shared "UserInfo" preferences: the source of the owner value "part", the cache for lookup
	 * tables filled by get_Fvalue, and the store for the sync time and approval reply.
	 */
	private SharedPreferences sp;
	
	public B_TripService(Context context) {
		super();
		this.context = context;
		sp=context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		remoapi =new RemoAPI();
	}
	/**
	 * 查询出差计划信息
	 * @return
	 */
	public JSONObject getB_Trip(String path,String Param) {
		// Sync entry point. The reply's "data" object holds "b_trip", "b_log" and "b_cost" arrays.
		// "deleted_b_trip" is read from the top-level reply, not from "data".
		JSONObject res = new JSONObject();
		String result = remoapi.getB_Trip(path, Param);
		Log.i("##debug", "getB_Trip:  "+result);
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (json.getInt("ok")==1) {
				// The sync time is committed as soon as the reply says ok, before any rows are
				// written, so a section that fails below does not hold it back.
				sp.edit().putString("b_Trip_sync_time", json.getString("sync_time")+"").commit();
				JSONObject data =new JSONObject();
				
				try {
					data =new JSONObject(json.getString("data"));
				} catch (Exception e) {
				}
				
				// Each section has its own swallowing try, so a missing or malformed section is
				// skipped and the rest still run. Trips are saved first because logs and costs map
				// their b_trip_id to a local id through getidByDid, which only finds trips already
				// stored.
				try {
					saveB_Trip(new JSONArray(data.getString("b_trip")));
				} catch (Exception e) {
				}
				try {
					delB_Trip(new JSONObject(json.getString("deleted_b_trip")));
				} catch (Exception e) {
				}
				try {
					saveB_Trip_Log(new JSONArray(data.getString("b_log")));
				} catch (Exception e) {
				}
				try {
					saveB_Trip_Cost(new JSONArray(data.getString("b_cost")));
				} catch (Exception e) {
				}
				res.put("res", "ok");
			} else {
				res.put("res", json.getString("err"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				res.put("res", result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Every value in the object is treated as a server trip id, and the keys are ignored. For
	 * example, {"0":12,"1":15} deletes the local trips whose did is 12 and 15. A value that is not
	 * an int is logged and skipped.
	 */
	private void delB_Trip(JSONObject jsonObject) {
		JSONArray names = jsonObject.names();
		for (int i = 0; i < names.length(); i++) {
			try {
				int did = jsonObject.getInt(names.getString(i));
				Log.i("##debug", did+"");
				delB_TripByDID(did);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Upserts cost rows by did. The type label comes from the "b_trip_costdetail_type" map cached
	 * by get_Fvalue. If the map lacks the row's type key, getString throws and that row is
	 * skipped, so costs are only stored once that map is filled.
	 */
	private void saveB_Trip_Cost(JSONArray cost) {
		B_Trip_CostdetailDB costdetailDB=new B_Trip_CostdetailDB(context);
		for (int i = 0; i < cost.length(); i++) {
			JSONObject cost_i;
			try {
				cost_i = cost.getJSONObject(i);
				B_Trip_Costdetail c=new B_Trip_Costdetail();
				// Converts the server trip id into the local row id of the trip saved earlier in
				// the same sync.
				c.setB_trip_id(getidByDid(cost_i.getInt("b_trip_id")));
				c.setCu_name("");
				c.setDate(cost_i.getString("date"));
				c.setDid(cost_i.getInt("id"));
				c.setMoney(cost_i.getString("money"));
				c.setOwner(sp.getString("part", ""));
				c.setPurpose(cost_i.getString("memo"));
				c.setStatus(cost_i.getInt("status"));
				c.setType(new JSONObject(sp.getString("b_trip_costdetail_type", "{}")).getString(cost_i.getString("type")));
				c.setType_id(cost_i.getString("type"));
				// A did already present is updated in place. Otherwise a new row is inserted, so
				// repeated syncs do not duplicate costs.
				if (costdetailDB.isHaveDid(c.getDid())) {
					costdetailDB.updateByDid(c);
				} else {
					costdetailDB.save(c);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		costdetailDB.close();
	}
	/**
	 * Upserts trip logs by did and rebuilds their attachments. Each log is stamped up_flag 1,
	 * which marks it as already on the server, unlike the up_flag 0 logs read by
	 * getNotUpB_Tri_LogByB_Trip_Id.
	 */
	private void saveB_Trip_Log(JSONArray b_trip_log) {
		B_Trip_LogDB b_Trip_LogDB=new B_Trip_LogDB(context);
		for (int i = 0; i < b_trip_log.length(); i++) {
			JSONObject b_trip_log_i;
			int b_Trip_Log_Id;
			try {
				b_trip_log_i =b_trip_log.getJSONObject(i);
				B_Trip_Log b_Trip_Log=new B_Trip_Log();
				b_Trip_Log.setDid(b_trip_log_i.getInt("id"));
				b_Trip_Log.setContent(b_trip_log_i.getString("content"));
				
				int b_trip_id = getidByDid(b_trip_log_i.getInt("b_trip_id"));
				
				b_Trip_Log.setB_trip_id(b_trip_id);
				b_Trip_Log.setDate(b_trip_log_i.getString("date"));
				b_Trip_Log.setOwner(sp.getString("part", ""));
				b_Trip_Log.setPoi(b_trip_log_i.getString("poi"));
				b_Trip_Log.setUp_flag(1);
				if (b_Trip_LogDB.isHaveDid(b_Trip_Log.getDid())) {
					b_Trip_LogDB.updateByDid(b_Trip_Log);
					b_Trip_Log_Id = b_Trip_LogDB.getIdByDid(b_Trip_Log.getDid());
					// The log's file rows are cleared first, so a resync keeps one set of attachments.
					delB_Trip_Log_FileByLog_ID(b_Trip_Log_Id);
					// "pic" and "mp3" must be JSON-object strings. If either fails to parse, the
					// log row is already written but its files are not, and the catch below moves
					// on to the next entry.
					saveB_Trip_Log_File(b_Trip_Log_Id,new JSONObject(b_trip_log_i.getString("pic")),new JSONObject(b_trip_log_i.getString("mp3")));
				} else {
					// A new log needs the generated local id so that its attachment rows can point
					// to it.
					b_Trip_Log_Id = b_Trip_LogDB.saveAndGetID(b_Trip_Log);
					saveB_Trip_Log_File(b_Trip_Log_Id,new JSONObject(b_trip_log_i.getString("pic")),new JSONObject(b_trip_log_i.getString("mp3")));
				}
			} catch (JSONException e) {
				b_Trip_LogDB.close();
				e.printStackTrace();
			}
			
		}
		b_Trip_LogDB.close();
	}
	/**
	 * Writes one attachment row per key of each object, using the key as the file name and the
	 * value as the path. Pictures get filetype 1 and audio gets filetype 0. For example, pic
	 * {"a.jpg":"/up/a.jpg"} yields one row with filename a.jpg and filepath /up/a.jpg.
	 */
	private void saveB_Trip_Log_File(int b_Trip_Log_Id, JSONObject pic,
			JSONObject mp3) {
		B_Trip_Log_FileDB log_FileDB=new B_Trip_Log_FileDB(context);
		JSONArray pic_names = pic.names();
		JSONArray mp3_names = mp3.names();
		// names() gives null for an object with no keys, hence the null check that lets an empty
		// "pic" or "mp3" add nothing.
		for (int i = 0; pic_names != null && i < pic_names.length(); i++) {
			try {
				B_Trip_Log_File file =new B_Trip_Log_File();
				file.setB_trip_log_id(b_Trip_Log_Id);
				file.setFilename(pic_names.getString(i));
				file.setFilepath(pic.getString(pic_names.getString(i)));
				file.setFiletype(1);
				file.setOwner(sp.getString("part", ""));
				log_FileDB.save(file);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; mp3_names != null && i < mp3_names.length(); i++) {
			try {
				B_Trip_Log_File file =new B_Trip_Log_File();
				file.setB_trip_log_id(b_Trip_Log_Id);
				file.setFilename(mp3_names.getString(i));
				file.setFilepath(mp3.getString(mp3_names.getString(i)));
				file.setFiletype(0);
				file.setOwner(sp.getString("part", ""));
				log_FileDB.save(file);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		log_FileDB.close();
	}
	/**
	 * Opens and closes a trip DB helper for every lookup, so the save loops call it once per row.
	 */
	private int getidByDid(int did) {
		B_TripDB tripDB=new B_TripDB(context);
		int id = tripDB.getidByDid(did);
		tripDB.close();
		return id;
	}
	/**
	 * Upserts trips by did from a server array. An entry missing a required field throws, is
	 * logged and is skipped. The fields guarded by their own try are optional.
	 */
	public void saveB_Trip(JSONArray b_trip) {
		B_TripDB tripDB=new B_TripDB(context);
		for (int i = 0; i < b_trip.length(); i++) {
			JSONObject b_trip_i=null;
			try {
				b_trip_i = b_trip.getJSONObject(i);
				B_Trip trip=new B_Trip();
				trip.setDid(b_trip_i.getInt("id"));
				trip.setOwner(sp.getString("part", ""));
				trip.setTitle(b_trip_i.getString("title"));
				trip.setEaddress(b_trip_i.getString("des_address"));
				trip.setCreatedate(b_trip_i.getString("creatdate"));
				trip.setTraffic_id(b_trip_i.getString("traffic"));
				try {
					// The traffic label is looked up in the "b_trip_traffic" map from get_Fvalue.
					// When the map or the key is absent the label is left unset, but traffic_id is
					// still kept.
					trip.setTraffic(new JSONObject(sp.getString("b_trip_traffic", "{}")).getString(b_trip_i.getString("traffic")));
				} catch (Exception e) {
				}
				// An empty date string is replaced by a placeholder label, so the stored field
				// never holds an empty date.
				if (b_trip_i.getString("startdate").length()>0) {
					trip.setStdate(b_trip_i.getString("startdate"));
				} else {
					trip.setStdate("开始时间");
				}
				if (b_trip_i.getString("enddate").length()>0) {
					trip.setEndate(b_trip_i.getString("enddate"));
				} else {
					trip.setEndate("结束时间");
				}
				trip.setTogether(b_trip_i.getString("together"));
				trip.setBmoney(b_trip_i.getString("bmoney"));
				trip.setCu_name(b_trip_i.getString("cu_ids"));
				trip.setContent(b_trip_i.getString("content"));
				trip.setRecord_log(b_trip_i.getString("record_log"));
				trip.setStatus(b_trip_i.getInt("status"));
				trip.setApproved(b_trip_i.getInt("confirm"));
				trip.setCfm_log(b_trip_i.getString("cfm_log"));
				trip.setTip_num(b_trip_i.getInt("tip_num"));
				trip.setCu_id(b_trip_i.getInt("cu_id"));
				trip.setOp_id(b_trip_i.getInt("op_id"));
				trip.setPrj_id(b_trip_i.getInt("prj_id"));
				try {
					// Older replies may lack cu_ids_name, so it is optional here.
					trip.setCu_ids_name(b_trip_i.getString("cu_ids_name"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tripDB.isHaveDid(trip.getDid())) {
					tripDB.updateByDid(trip);
				} else {
					tripDB.saveAndGetID(trip);
				}
			} catch (JSONException e) {
				tripDB.close();
				e.printStackTrace();
			}
		}
		tripDB.close();
	}
	/**
	 * Caches the whole approval reply in preferences when ok is 1. It returns the parsed reply, or
	 * null if the text is not JSON, and callers must check for null.
	 */
	public JSONObject getAprv_Trip(String path,String Param) {
		String result = remoapi.getAprv_Trip(path, Param);
		Log.i("##debug", "getAprv_Trip:  "+result);
		JSONObject json=null;
		try {
			json = new JSONObject(result);
			if (json.getInt("ok")==1) {
				sp.edit().putString("b_trip_aprv", json.toString()).commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Caches the traffic and cost-type lookup maps that saveB_Trip and saveB_Trip_Cost resolve ids
	 * against. The two are committed separately, so if the cost section is missing, the traffic
	 * map is already stored.
	 */
	public JSONObject get_Fvalue(String path,String Param) {
		String result = remoapi.get_Fvalue(path, Param);
		Log.i("##debug", "get_Fvalue:  "+result);
		JSONObject json=null;
		try {
			json = new JSONObject(result);
			if (json.getInt("ok")==1) {
				JSONObject data =new JSONObject(json.getString("data"));
				sp.edit().putString("b_trip_traffic",new JSONObject(data.getString("b_trip")).getString("traffic")).commit();
				sp.edit().putString("b_trip_costdetail_type",new JSONObject(data.getString("costdetail")).getString("type")).commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Unlike the other pass-through calls, this one does not log the raw reply.
	 */
	public JSONObject upTip_num(String path, String Param) {
		String result = remoapi.upTip_num(path, Param);
		return pressResult(result);
	}
	/**
	 * On success the server's new trip id is returned under "id", as an int.
	 */
	public JSONObject insert_b_trip(String path, String Param) {
		JSONObject res = new JSONObject();
		String result = remoapi.insert_b_trip(path, Param);
		Log.i("##debug", "insert_b_trip:  "+result);
		JSONObject json;
		try {
			try {
				json = new JSONObject(result);
				if (json.getInt("ok")==1) {
					res.put("res", "ok");
					res.put("id", json.getInt("id"));
				} else {
					res.put("res", json.getString("err"));
				}
			} catch (JSONException e) {
				res.put("res", result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Same shape as insert_b_trip, but the server id is returned under "did", so callers read a
	 * different key.
	 */
	public JSONObject insert_b_log(String path, String Param) {
		JSONObject res = new JSONObject();
		String result = remoapi.insert_b_log(path, Param);
		Log.i("##debug", "insert_b_trip:  "+result);
		JSONObject json;
		try {
			try {
				json = new JSONObject(result);
				if (json.getInt("ok")==1) {
					res.put("res", "ok");
					res.put("did", json.getInt("id"));
				} else {
					res.put("res", json.getString("err"));
				}
			} catch (JSONException e) {
				res.put("res", result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	public JSONObject aprv_sub(String path, String Param) {
		String result = remoapi.aprv_sub(path, Param);
		Log.i("##debug", "aprv_sub:  "+result);
		return pressResult(result);
	}
	public JSONObject aprv_cancel(String path, String Param) {
		String result = remoapi.aprv_cancel(path, Param);
		Log.i("##debug", "aprv_cancel:  "+result);
		return pressResult(result);
	}
	public JSONObject start_trip(String path, String Param) {
		String result = remoapi.start_trip(path, Param);
		Log.i("##debug", "start_trip:  "+result);
		return pressResult(result);
	}
	public JSONObject del_trip(String path, String Param) {
		String result = remoapi.del_trip(path, Param);
		Log.i("##debug", "del_trip:  "+result);
		return pressResult(result);
	}
	/**
	 * The id is read as a string and is optional. An ok reply without it still returns "res":"ok".
	 */
	public JSONObject end_trip(String path, String Param) {
		JSONObject res = new JSONObject();
		String result = remoapi.end_trip(path, Param);
		Log.i("##debug", "end_trip:  "+result);
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (json.getInt("ok")==1) {
				res.put("res", "ok");
				try {
					res.put("id", json.getString("id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				res.put("res", json.getString("err"));
			}
		} catch (JSONException e) {
			try {
				res.put("res", result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}
	public JSONObject sub_log(String path, String Param) {
		String result = remoapi.sub_log(path, Param);
		Log.i("##debug", "sub_log:  "+result);
		return pressResult(result);
	}
	/**
	 * Normalizes a reply into {"res": ...}. For example, {"ok":1,"status":2} becomes
	 * {"res":"ok","status":2}, {"ok":0,"err":"no"} becomes {"res":"no"}, and the non-JSON text
	 * "timeout" becomes {"res":"timeout"}.
	 */
	private JSONObject pressResult(String result) {
		JSONObject res = new JSONObject();
		JSONObject json;
		try {
			// The inner catch handles parse failures. The outer catch only guards the put calls
			// made inside that handler.
			try {
				json = new JSONObject(result);
				if (json.getInt("ok")==1) {
					res.put("res", "ok");
					// An approval reply also carries the trip's new status, approval state and text.
					for (String k : new String[] { "status", "confirm", "cfm_log" })
						if (json.has(k))
							res.put(k, json.get(k));
				} else {
					res.put("res", json.getString("err"));
				}
			} catch (JSONException e) {
				res.put("res", result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Stores a trip created on the device and returns its generated local id, for use in its logs
	 * and costs.
	 */
	public int saveB_Trip(B_Trip b_Trip) {
		B_TripDB tripDB=new B_TripDB(context);
		int id = tripDB.saveAndGetID(b_Trip);
		tripDB.close();
		return id;
	}
	/**
	 * 查询出差计划信息
	 * @param owner 
	 * @return
	 */
	public List<B_Trip> getB_Trip(String owner) {
		B_TripDB tripDB=new B_TripDB(context);
		List<B_Trip> list = tripDB.selectAllToList(owner);
		tripDB.close();
		return list;
	}
	/**
	 * Returns the count that B_TripDB.getTip_num computes for the owner.
	 */
	public int getTip_num(String owner) {
		B_TripDB tripDB=new B_TripDB(context);
		int count = tripDB.getTip_num(owner);
		tripDB.close();
		return count;
	}
	/**
	 *  查询未完成出差计划信息
	 * @param owner 
	 * @return
	 */
	public List<B_Trip> getB_TripByUnFinished(String owner) {
		B_TripDB tripDB=new B_TripDB(context);
		List<B_Trip> list = tripDB.selectUnFinishedToList(owner);
		tripDB.close();
		return list;
	}
	/**
	 * Deletes by local row id, whereas delB_TripByDID deletes by server id.
	 */
	public void delB_TripByID(int id) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.delByID(id);
		tripDB.close();
	}
	public void delB_TripByDID(int did) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.delByDID(did);
		tripDB.close();
	}
	public void updateApprovedByID(int b_TripID, int approved, String cfm_log) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.updateApprovedByID(b_TripID, approved, cfm_log);
		tripDB.close();
	}
	
	public void updateB_TripByID(int b_TripID, int status) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.updateB_TripByID(b_TripID, status);
		tripDB.close();
	}
	public int saveB_Trip_Log(B_Trip_Log b_Trip_log) {
		B_Trip_LogDB b_Trip_LogDB=new B_Trip_LogDB(context);
		 int id = b_Trip_LogDB.saveAndGetID(b_Trip_log);
		 b_Trip_LogDB.close();
		 return id;
	}
	/**
	 * Each attachment is inserted as given. Nothing is deduplicated, so callers clear old rows
	 * first when replacing them.
	 */
	public void saveB_Trip_Log_File(List<B_Trip_Log_File> b_Trip_Log_File_mList) {
		B_Trip_Log_FileDB b_Trip_Log_FileDB=new B_Trip_Log_FileDB(context);
		for (int i = 0; i < b_Trip_Log_File_mList.size(); i++) {
			Log.i("##debug", "saveb_Trip_Log_File :"+b_Trip_Log_File_mList.get(i).toString());
			b_Trip_Log_FileDB.save(b_Trip_Log_File_mList.get(i));
		}
		b_Trip_Log_FileDB.close();
		
	}
	/**
	 * Plain inserts with no did check, unlike the sync path, which upserts.
	 */
	public void saveB_Trip_Costdetail(List<B_Trip_Costdetail> b_Trip_Costdetail_mList) {
		B_Trip_CostdetailDB b_Trip_CostdetailDB=new B_Trip_CostdetailDB(context);
		for (int i = 0; i < b_Trip_Costdetail_mList.size(); i++) {
			b_Trip_CostdetailDB.save(b_Trip_Costdetail_mList.get(i));
		}
		b_Trip_CostdetailDB.close();
	}
	/**
	 *  查询出差日志信息
	 * @param b_TripID
	 * @return
	 */
	public List<B_Trip_Log> getB_Trip_Log(int b_TripID) {
		B_Trip_LogDB b_Trip_LogDB=new B_Trip_LogDB(context);
		List<B_Trip_Log> list = b_Trip_LogDB.selectByB_TripId(b_TripID);
		b_Trip_LogDB.close();
		return list;
	}
	/**
	 * 查询出差日志附件信息
	 * @param b_Trip_Log_ID
	 * @return
	 */
	public List<B_Trip_Log_File> getB_Trip_Log_File(int b_Trip_Log_ID) {
		B_Trip_Log_FileDB b_Trip_Log_FileDB=new B_Trip_Log_FileDB(context);
		List<B_Trip_Log_File> list = b_Trip_Log_FileDB.selectByB_Trip_Log_ID(b_Trip_Log_ID);
		b_Trip_Log_FileDB.close();
		return list;
	}
	/**
	 * 查询费用规划表
	 * @param b_TripID
	 * @return
	 */
	public List<B_Trip_Costdetail> getB_Trip_Costdetail(int b_TripID) {
		B_Trip_CostdetailDB b_Trip_CostdetailDB=new B_Trip_CostdetailDB(context);
		List<B_Trip_Costdetail> list = b_Trip_CostdetailDB.selectByB_Trip_ID(b_TripID);
		b_Trip_CostdetailDB.close();
		return list;
	}
	/**
	 *  删除费用规划
	 * @param b_TripID
	 */
	public void delB_Trip_CostdetailByB_Trip_ID(int b_TripID) {
		B_Trip_CostdetailDB b_Trip_CostdetailDB=new B_Trip_CostdetailDB(context);
		b_Trip_CostdetailDB.deleteByB_Trip_ID(b_TripID);
		b_Trip_CostdetailDB.close();
	}
	/**
	 * Queries with up_flag 0, the opposite of the 1 that sync stamps on logs pulled from the
	 * server.
	 */
	public List<B_Trip_Log> getNotUpB_Tri_LogByB_Trip_Id(int b_TripID,int up_flag) {
		
		B_Trip_LogDB b_Trip_LogDB = new B_Trip_LogDB(context);
		List<B_Trip_Log> b_Trip_Logs = b_Trip_LogDB.selectByUp_flag(b_TripID, 0);
		b_Trip_LogDB.close();
		return b_Trip_Logs;
	}
	/**
	 *  删除日志
	 * @param b_TripID 
	 * @param up_flag 
	 */
	public void delB_Trip_LogByB_Trip_ID(int b_TripID,int up_flag) {
		B_Trip_LogDB b_Trip_LogDB = new B_Trip_LogDB(context);
		
		b_Trip_LogDB.deleteByB_Trip_Id(b_TripID,up_flag);
		b_Trip_LogDB.close();
	}
	/**
	 *  删除日志附件
	 * @param log_id 
	 */
	public void delB_Trip_Log_FileByLog_ID(int log_id) {
		B_Trip_Log_FileDB b_Trip_Log_FileDB = new B_Trip_Log_FileDB(context);
		b_Trip_Log_FileDB.deleteByB_Trip_Log_ID(log_id);
		b_Trip_Log_FileDB.close();
	}
	
	public void updateB_Trip_LogByID(B_Trip_Log log, int did,int up_flag) {
		B_Trip_LogDB b_Trip_LogDB=new B_Trip_LogDB(context);
		b_Trip_LogDB.updateB_Trip_LogByID(log, did,up_flag);
		b_Trip_LogDB.close();
	}
	public void updateB_TripByID(B_Trip b_Trip) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.updateByid(b_Trip);
		tripDB.close();
	}
	
	
	public void upTip_numByDid(int did) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.upTip_numByDid(did);
		tripDB.close();
	}
	/**
	 * Passes a local cost id and a server id to B_Trip_CostdetailDB.updateCostByID.
	 */
	public void updateCostByID(int id, int did) {
		B_Trip_CostdetailDB b_Trip_CostdetailDB=new B_Trip_CostdetailDB(context);
		b_Trip_CostdetailDB.updateCostByID(id, did);
		b_Trip_CostdetailDB.close();
	}
	public void updateRecord_LogByID(B_Trip_Summary b_Trip_Summary	,int b_TripID) {
		B_TripDB tripDB=new B_TripDB(context);
		tripDB.updateRecord_LogByid(b_Trip_Summary, b_TripID);
		tripDB.close();
	}
	
	
	
	
}
