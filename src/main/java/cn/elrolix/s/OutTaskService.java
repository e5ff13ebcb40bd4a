/*
 * Fetches field-task data from a server through RemoAPI and keeps it, with related per-task
 * records, in local database helpers. The remote methods parse the reply with org.json and write
 * results into the "UserInfo" preferences ("outtask_timestamp", "gathering", "product");
 * saveOutTask turns each server task into an OutTask and inserts or updates it by its server id.
 * The "part" preference must already be set, because saveOutTask stamps it on every task and the
 * list queries filter by part. Each local method opens its own helper, does one operation and
 * closes it, so no connection is kept between calls.
 */
package cn.elrolix.s;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.elrolix.bean.Costdetail;
import cn.elrolix.bean.Gathering;
import cn.elrolix.bean.Libout;
import cn.elrolix.bean.OutTask;
import cn.elrolix.bean.OutTaskFile;
import cn.elrolix.bean.Sign;
import cn.elrolix.db.CostdetailDB;
import cn.elrolix.db.GatheringDB;
import cn.elrolix.db.LiboutDB;
import cn.elrolix.db.OutTaskDB;
import cn.elrolix.db.OutTaskFileDB;
import cn.elrolix.db.SignDB;
import cn.elrolix.remoapi.RemoAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutTaskService {

	/**
	 * Kept so each method can build a fresh database helper.
	 */
	Context context;
	/**
	 * The "UserInfo" preferences; read here for "part" and written by the remote methods.
	 */
	SharedPreferences sp;
	
	public OutTaskService(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns a JSON object whose "res" is "ok" on success, the server's "err" text when "ok" is
	 * not 1, or the raw reply when it cannot be parsed.
	 */
	public JSONObject getOutTask(String host,String key){
		JSONObject reJson = new JSONObject();
		RemoAPI remoapi = new RemoAPI();
		String result = remoapi.getOutTask(host, key);
		try {
			JSONObject json = new JSONObject(result);
			// Any value other than 1, such as 0 or 2, takes the error branch, and nothing is
			// saved.
			if(json.getInt("ok") == 1)
			{
				//保存到数据库
				saveOutTask(json);
				reJson.put("res","ok");
				// The timestamp is written only after saveOutTask returns; a task it cannot read
				// throws, so a partly saved batch keeps the old "outtask_timestamp".
				sp.edit().putString("outtask_timestamp", json.getString("time")).commit();
			}else{
				reJson.put("res", json.getString("err"));
			}
		} catch (JSONException e) {
			// A reply that is not JSON, lacks "ok", "err" or "time", or holds a task that cannot be
			// read, is passed back as raw text in "res" so the caller can show it.
			try {
				reJson.put("res", result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return reJson;
	}

	/**
	 * Upserts each item of the reply's "task" array; the task's part comes from the "part"
	 * preference, or "" if it is absent.
	 */
	public void saveOutTask(JSONObject json) throws JSONException {
		OutTaskDB outTaskDB = new OutTaskDB(this.context);
		try {
			// A missing or malformed "task" field, or any missing required key in an item, aborts
			// the rest of the loop and is passed to the caller; items already saved stay saved.
			JSONArray task = new JSONArray(json.getString("task"));
			for(int i=0;i < task.length();i++){
				JSONObject taskItem = task.getJSONObject(i);
				OutTask outTask = new OutTask();
				outTask.setDid(taskItem.getInt("id"));
				outTask.setPart(sp.getString("part", ""));
				outTask.setTitle(taskItem.getString("title"));
				outTask.setCu_name(taskItem.getString("cu_name"));
				outTask.setCon_name(taskItem.getString("con_name"));
				outTask.setCon_tel(taskItem.getString("con_tel"));
				outTask.setAddress(taskItem.getString("address"));
				outTask.setOwner(taskItem.getString("owner"));
				outTask.setOwner_name(taskItem.getString("owner_name"));
				outTask.setOwner_tel(taskItem.getString("owner_tel"));
				outTask.setDate_limit(taskItem.getString("date_limit"));
				outTask.setDetail(taskItem.getString("detail"));
				outTask.setStatus(taskItem.getInt("status"));
				// Coordinates are optional and any failure here is ignored; if "x" parses but "y"
				// is missing, x is set and y keeps the OutTask default.
				try{
					outTask.setX(Double.parseDouble(taskItem.getString("x")));
					outTask.setY(Double.parseDouble(taskItem.getString("y")));
				}catch(Exception e){
					
				}
				
				Log.i("##debug","saveOutTask:"+ outTask.toString());
				// Matching is by the server id (did), so fetching the same task again replaces its
				// fields rather than adding a row.
				if(outTaskDB.isHaveDid(outTask.getDid())){
					outTaskDB.updateByDid(outTask);
				}else{
					outTaskDB.save(outTask);
				}
			}
			outTaskDB.close();
		} catch (JSONException e) {
			// Closes the helper before the exception goes to getOutTask, which turns it into a
			// raw-text reply.
			outTaskDB.close();
			throw e;
		}
		
	}

	/**
	 * Returns the parsed reply, or null if the reply is not JSON; on success, "field" is stored
	 * under the "gathering" key.
	 */
	public JSONObject getInfos(String host, String key) {
		RemoAPI remoapi = new RemoAPI();
		String result = remoapi.getInfos(host, key);
		Log.i("##debug", "getInfos:  "+ result);
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			if(json.getInt("ok") == 1)
			{
				sp.edit().putString("gathering", json.getString("field")).commit();
				// The two commits are separate, so a reply lacking "product" still leaves the new
				// "gathering" value saved.
				sp.edit().putString("product", json.getString("product")).commit();
			}
			Log.i("##debug", "SP"+sp.getString("gathering", ""));
			Log.i("##debug", "SP"+sp.getString("product", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends data to the server and returns the parsed reply, or null when it is not JSON; nothing
	 * is stored locally.
	 */
	public JSONObject upOutTask(String host, String key,String data) {
		RemoAPI remoapi = new RemoAPI();
		String result = remoapi.upOutTask(host, key,data);
		Log.i("##debug", "upOutTask:  "+ result);
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	
	/**
	 * 通过外访任务id 获得外访任务信息
	 * @param outTaskId
	 * @return
	 */
	public OutTask getOutTaskById(int outTaskId) {
		OutTaskDB outTaskDB = new OutTaskDB(this.context);
		OutTask outTask = outTaskDB.selectById(outTaskId);
		outTaskDB.close();
		return outTask;
	}

	/**
	 * 保存外访任务状态
	 * @param outTask
	 */
	public void updateOutTaskById(OutTask outTask) {
		OutTaskDB outTaskDB = new OutTaskDB(this.context);
		outTaskDB.updateById(outTask);
		outTaskDB.close();
	}
	
	/**
	 * 保存签到信息
	 * @param mList
	 */
	public void saveSign(List<Sign> mList) {
		// An empty list only opens and closes the helper; each element is saved on its own, with
		// no batching.
		SignDB signDB = new SignDB(this.context);
		for(int i=0;i<mList.size();i++)
		{
			signDB.save(mList.get(i));
		}
		signDB.close();
	}
	/**
	 * 保存外访文件信息
	 * @param mList
	 */
	public void saveOutTaskFile(List<OutTaskFile> mList) {
		OutTaskFileDB outTaskFileDB = new OutTaskFileDB(this.context);
		for(int i=0;i<mList.size();i++)
		{
			outTaskFileDB.save(mList.get(i));
		}
		outTaskFileDB.close();
	}
	/**
	 * 保存提货信息
	 * @param mList
	 */
	public void saveLibout(List<Libout> mList) {
		LiboutDB liboutDB = new LiboutDB(this.context);
		for(int i=0;i<mList.size();i++)
		{
			liboutDB.save(mList.get(i));
		}
		liboutDB.close();
	}
	/**
	 * 保存费用信息
	 * @param mList
	 */
	public void saveCostdetail(List<Costdetail> mList) {
		CostdetailDB costdetailDB = new CostdetailDB(this.context);
		for(int i=0;i<mList.size();i++)
		{
			costdetailDB.save(mList.get(i));
		}
		costdetailDB.close();
	}
	/**
	 * 保存收款信息
	 * @param mList
	 */
	public void saveGathering(List<Gathering> mList) {
		GatheringDB gatheringDB = new GatheringDB(this.context);
		for(int i=0;i<mList.size();i++)
		{
			gatheringDB.save(mList.get(i));
		}
		gatheringDB.close();
	}
	
	
	
	
	
	/**
	 * 通过外访任务id删除签到信息
	 * @param outTaskId
	 */
	public void delSignByOutTaskId(int outTaskId) {
		// Removes the sign rows tied to this task id; the four delete methods below follow the
		// same one-call pattern for their own tables.
		SignDB signDB = new SignDB(this.context);
		signDB.deleteByOutTaskID(outTaskId);
		signDB.close();
	}
	/**
	 * 通过外访任务id删除外访文件信息
	 * @param outTaskId
	 */
	public void delOutTaskFileByOutTaskId(int outTaskId) {
		OutTaskFileDB outTaskFileDB = new OutTaskFileDB(this.context);
		outTaskFileDB.deleteByOutTaskID(outTaskId);
		outTaskFileDB.close();
	}
	/**
	 * 通过外访任务id删除提货信息
	 * @param outTaskId
	 */
	public void delLiboutByOutTaskId(int outTaskId) {
		LiboutDB liboutDB = new LiboutDB(this.context);
		liboutDB.deleteByOutTaskID(outTaskId);
		liboutDB.close();
	}
	/**
	 * 通过外访任务id删除费用信息
	 * @param outTaskId
	 */
	public void delCostdetailByOutTaskId(int outTaskId) {
		CostdetailDB costdetailDB = new CostdetailDB(this.context);
		costdetailDB.deleteByOutTaskID(outTaskId);
		costdetailDB.close();
	}
	/**
	 * 通过外访任务id删除收款信息
	 * @param outTaskId
	 */
	public void delGatheringByOutTaskId(int outTaskId) {
		GatheringDB gatheringDB = new GatheringDB(this.context);
		gatheringDB.deleteByOutTaskID(outTaskId);
		gatheringDB.close();
	}
	
	
	
	/**
	 * 获得外访任务列表
	 * @param part
	 * @return
	 */
	public List<OutTask> getOutTask(String part){
		// Local overload, distinct from the remote getOutTask(host, key); reads only what
		// saveOutTask stored for this part.
		OutTaskDB outTaskDB = new OutTaskDB(this.context);
		List<OutTask> list = outTaskDB.selectAllToList(part);
		outTaskDB.close();
		return list;
	}
	
	/**
	 * 获得未完成的外访任务列表
	 * @param part
	 * @return
	 */
	public List<OutTask> getUnCompleteOutTask(String part){
		// Which tasks count as incomplete is decided inside OutTaskDB.selectUnCompleteToList.
		OutTaskDB outTaskDB = new OutTaskDB(this.context);
		List<OutTask> list = outTaskDB.selectUnCompleteToList(part);
		outTaskDB.close();
		return list;
	}
	
	
	
	
	/**
	 * 通过外访任务id获得签到信息列表
	 * @param id
	 * @return
	 */
	public List<Sign> getSign(int id){
		SignDB signDB = new SignDB(this.context);
		List<Sign> list = signDB.selectByOutTaskId(id);
		signDB.close();
		return list;
	}
	/**
	 * 通过外访任务id获得外访文件列表
	 * @param id
	 * @return
	 */
	public List<OutTaskFile> getOutTaskFile(int id){
		OutTaskFileDB outTaskFileDB = new OutTaskFileDB(this.context);
		List<OutTaskFile> list = outTaskFileDB.selectByOutTaskId(id);
		outTaskFileDB.close();
		return list;
	}
	/**
	 * 通过外访任务id获得提货列表
	 * @param id
	 * @return
	 */
	public List<Libout> getLibout(int id){
		LiboutDB liboutDB = new LiboutDB(this.context);
		List<Libout> list = liboutDB.selectByOutTaskId(id);
		liboutDB.close();
		return list;
	}
	/**
	 * 通过外访任务id获得费用列表
	 * @param id
	 * @return
	 */
	public List<Costdetail> getCostdetail(int id){
		CostdetailDB costdetailDB = new CostdetailDB(this.context);
		List<Costdetail> list = costdetailDB.selectByOutTaskId(id);
		costdetailDB.close();
		return list;
	}
	/**
	 * 通过外访任务id获得收款列表
	 * @param id
	 * @return
	 */
	public List<Gathering> getGathering(int id){
		GatheringDB gatheringDB = new GatheringDB(this.context);
		List<Gathering> list = gatheringDB.selectByOutTaskId(id);
		gatheringDB.close();
		return list;
	}

	
}
