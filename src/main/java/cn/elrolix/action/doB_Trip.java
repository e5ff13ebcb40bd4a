package cn.elrolix.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.elrolix.bean.B_Trip;
import cn.elrolix.bean.B_Trip_Costdetail;
import cn.elrolix.bean.B_Trip_Log;
import cn.elrolix.bean.B_Trip_Log_File;
import cn.elrolix.bean.B_Trip_Summary;
import cn.elrolix.s.B_TripService;
import xt.crm.mobi.o.util.FileUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over B_TripService: synchronous methods pass straight through to local storage, while the
 * methods taking a Handler build a form-encoded request and post it to the server on a new thread.
 */
public class doB_Trip {

	B_TripService b_TripService;

	private SharedPreferences sp;

	String url;

	/**
	 * Despite being static and synchronized, this returns a new instance on every call, so callers
	 * never share state through it.
	 */
	public static synchronized doB_Trip doB_Trip(Context context) {
		return new doB_Trip(context);
	}

	public doB_Trip(Context context) {
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The endpoint is read once, at construction; a server_domain saved later is not picked up
		// by an existing instance, and an unset domain leaves a bare path.
		url = sp.getString("server_domain", "") + "/inf2/b_trip.xt";
		b_TripService = new B_TripService(context);
	}

	public int saveB_Trip(B_Trip b_Trip) {
		return b_TripService.saveB_Trip(b_Trip);
	}

	public List<B_Trip> getB_Trip(String owner) {
		return b_TripService.getB_Trip(owner);
	}

	public int getTip_num(String owner) {
		return b_TripService.getTip_num(owner);
	}

	public List<B_Trip> getB_TripByUnFinished(String owner) {
		return b_TripService.getB_TripByUnFinished(owner);
	}

	public void delB_TripByID(int delId) {
		b_TripService.delB_TripByID(delId);
	}

	public void updateApprovedByID(int id, int approved, String cfm_log) {
		b_TripService.updateApprovedByID(id, approved, cfm_log);
	}

	public void updateB_TripByID(int id, int status) {
		b_TripService.updateB_TripByID(id, status);
	}

	public void updateByid(B_Trip b_Trip) {
		b_TripService.updateB_TripByID(b_Trip);
	}

	public void updateB_Trip_LogByID(B_Trip_Log b_Trip_Log, int did, int up_flag) {
		b_TripService.updateB_Trip_LogByID(b_Trip_Log, did, up_flag);
	}

	public void updateCostByID(int detailid, int did) {
		b_TripService.updateCostByID(detailid, did);
	}

	public void updateRecord_LogByID(B_Trip_Summary b_Trip_Summary,
			int b_trip_id) {
		b_TripService.updateRecord_LogByID(b_Trip_Summary, b_trip_id);
	}

	public void upTip_numByDid(int did) {
		b_TripService.upTip_numByDid(did);
	}

	public int saveB_Trip_Log(B_Trip_Log b_Trip_Log) {
		return b_TripService.saveB_Trip_Log(b_Trip_Log);
	}

	public void saveB_Trip_Log_File(List<B_Trip_Log_File> b_Trip_Log_File_mList) {
		b_TripService.saveB_Trip_Log_File(b_Trip_Log_File_mList);
	}

	public void saveB_Trip_Costdetail(
			List<B_Trip_Costdetail> b_Trip_Costdetail_mList) {
		b_TripService.saveB_Trip_Costdetail(b_Trip_Costdetail_mList);
	}

	public List<B_Trip_Log> getB_Trip_Log(int b_Trip_ID) {
		return b_TripService.getB_Trip_Log(b_Trip_ID);
	}

	public List<B_Trip_Log_File> getB_Trip_Log_File(int b_Trip_Log_ID) {
		return b_TripService.getB_Trip_Log_File(b_Trip_Log_ID);
	}

	public List<B_Trip_Costdetail> getCostdetail(int b_Trip_ID) {
		return b_TripService.getB_Trip_Costdetail(b_Trip_ID);
	}

	public void delB_Trip_CostdetailByB_Trip_ID(int b_trip_id) {
		b_TripService.delB_Trip_CostdetailByB_Trip_ID(b_trip_id);
	}

	// 按日记本删除未上传的日志
	public void delNotUpB_Tri_Log(int id) {
		// Only logs with status 0 for this trip are fetched; their ids are needed before deletion
		// so the attached file rows can be removed afterwards.
		List<B_Trip_Log> logs = b_TripService.getNotUpB_Tri_LogByB_Trip_Id(id,
				0);
		for (int i = 0; i < logs.size(); i++) {
			B_Trip_Log log = logs.get(i);
			// This deletes every status 0 log of the trip on the first pass, so later passes
			// repeat a no-op; the loop still runs once per log so that each log's files get
			// deleted.
			delB_Trip_LogByB_Trip_ID(id, 0);
			delB_Trip_Log_FileByLog_ID(log.getId());
		}
	}

	private void delB_Trip_LogByB_Trip_ID(int b_trip_id, int status) {
		b_TripService.delB_Trip_LogByB_Trip_ID(b_trip_id, status);
	}

	/**
	 * 删除日志对应的附件记录
	 * 
	 * @param log_id
	 */
	private void delB_Trip_Log_FileByLog_ID(int log_id) {
		b_TripService.delB_Trip_Log_FileByLog_ID(log_id);
	}

	/**
	 * The handler is never messaged here; any result has to be picked up through B_TripService.
	 */
	public void getAprv_Trip(final Handler handler) {
		final String param = "cmd=aprv_trip&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				b_TripService.getAprv_Trip(url, param);
			}
		}.start();
	}

	public void get_Fvalue(final Handler handler) {
		final String param = "cmd=get_fvalue&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				b_TripService.get_Fvalue(url, param);
			}
		}.start();
	}

	/**
	 * Fields that are null or empty are left out of the JSON instead of being sent as empty
	 * values. A JSONException stops the build part way, and whatever was put so far is still sent.
	 */
	public void insert_b_trip(final Handler handler, B_Trip b_Trip) {
		JSONObject data = new JSONObject();

		try {
			data.put("title", b_Trip.getTitle());
			if (b_Trip.getEaddress() != null
					&& b_Trip.getEaddress().length() > 0)
				data.put("des_address", b_Trip.getEaddress());
			if (b_Trip.getTraffic_id() != null
					&& b_Trip.getTraffic_id().length() > 0)
				data.put("traffic", b_Trip.getTraffic_id());

			if (b_Trip.getStdate() != null && b_Trip.getStdate().length() > 0)
				data.put("startdate", b_Trip.getStdate());
			if (b_Trip.getEndate() != null && b_Trip.getEndate().length() > 0)
				data.put("enddate", b_Trip.getEndate());
			if (b_Trip.getTogether() != null
					&& b_Trip.getTogether().length() > 0)
				data.put("together", b_Trip.getTogether());
			if (b_Trip.getBmoney() != null && b_Trip.getBmoney().length() > 0)
				data.put("bmoney", b_Trip.getBmoney());
			if (b_Trip.getCu_name() != null && b_Trip.getCu_name().length() > 0)
				data.put("cu_ids", new JSONObject(b_Trip.getCu_name())
						.names());
			if (b_Trip.getContent() != null && b_Trip.getContent().length() > 0)
				data.put("content", b_Trip.getContent());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = "cmd=insert_b_trip&dt=b_trip&data="
				+ URLEncoder.encode(data.toString()) + "&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService
							.insert_b_trip(url, param);
					// The type tag tells the shared handler which request answered. Values are
					// reused across methods (0, 1, 2 and 3 each appear more than once), so one
					// handler should not receive two requests with the same tag.
					object.put("type", 1);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 提交审批
	public void aprv_sub(final Handler handler, int id, int path, String who,
			B_Trip b_Trip) {
		JSONObject data = new JSONObject();

		try {
			data.put("title", b_Trip.getTitle());
			if (b_Trip.getEaddress() != null
					&& b_Trip.getEaddress().length() > 0)
				data.put("des_address", b_Trip.getEaddress());
			if (b_Trip.getTraffic_id() != null
					&& b_Trip.getTraffic_id().length() > 0)
				data.put("traffic", b_Trip.getTraffic_id());
			if (b_Trip.getStdate() != null && b_Trip.getStdate().length() > 0)
				data.put("startdate", b_Trip.getStdate());
			if (b_Trip.getEndate() != null && b_Trip.getEndate().length() > 0)
				data.put("enddate", b_Trip.getEndate());
			if (b_Trip.getTogether() != null
					&& b_Trip.getTogether().length() > 0)
				data.put("together", b_Trip.getTogether());
			if (b_Trip.getBmoney() != null && b_Trip.getBmoney().length() > 0)
				data.put("bmoney", b_Trip.getBmoney());
			if (b_Trip.getCu_name() != null && b_Trip.getCu_name().length() > 0)
				data.put("cu_ids", new JSONObject(b_Trip.getCu_name())
						.names());
			if (b_Trip.getContent() != null && b_Trip.getContent().length() > 0)
				data.put("content", b_Trip.getContent());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final String param = "cmd=aprv_sub&id=" + id + "&data=" + URLEncoder.encode(data.toString())
				+ "&path=" + path + "&who=" + URLEncoder.encode(who) + "&sid="
				+ sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
				+ "&ccn=" + sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.aprv_sub(url, param);
					object.put("type", 0);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 撤销审批
	public void aprv_cancel(final Handler handler, int id) {
		final String param = "cmd=aprv_cancel&id=" + id + "&sid="
				+ sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
				+ "&ccn=" + sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.aprv_cancel(
							url, param);
					object.put("type", 2);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 开始出差
	public void start_trip(final Handler handler, B_Trip b_Trip) {
		JSONObject data = new JSONObject();

		try {
			data.put("title", b_Trip.getTitle());
			if (b_Trip.getEaddress() != null
					&& b_Trip.getEaddress().length() > 0)
				data.put("des_address", b_Trip.getEaddress());
			if (b_Trip.getTraffic_id() != null
					&& b_Trip.getTraffic_id().length() > 0)
				data.put("traffic", b_Trip.getTraffic_id());
			if (b_Trip.getStdate() != null && b_Trip.getStdate().length() > 0)
				data.put("startdate", b_Trip.getStdate());
			if (b_Trip.getEndate() != null && b_Trip.getEndate().length() > 0)
				data.put("enddate", b_Trip.getEndate());
			if (b_Trip.getTogether() != null
					&& b_Trip.getTogether().length() > 0)
				data.put("together", b_Trip.getTogether());
			if (b_Trip.getBmoney() != null && b_Trip.getBmoney().length() > 0)
				data.put("bmoney", b_Trip.getBmoney());
			if (b_Trip.getCu_name() != null && b_Trip.getCu_name().length() > 0)
				data.put("cu_ids", new JSONObject(b_Trip.getCu_name())
						.names());
			if (b_Trip.getContent() != null && b_Trip.getContent().length() > 0)
				data.put("content", b_Trip.getContent());
			// Status 1 is added on top of the trip fields, so starting a trip is sent as a general
			// update of the b_trip record.
			data.put("status", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The remote id is the trip's did, not its local id.
		final String param = "cmd=update&dt=b_trip&id=" + b_Trip.getDid()
				+ "&data=" + URLEncoder.encode(data.toString()) + "&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.start_trip(
							url, param);
					object.put("type", 3);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 删除出差
	public void del_trip(final Handler handler, int id) {
		final String param = "cmd=del&dt=b_trip&id=" + id
				+ "&sid=" + sp.getString("sid", null) + "&ssn="
				+ sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.del_trip(url, param);
					object.put("type", 4);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 结束出差
	public void end_trip(final Handler handler, int id, int b_Trip_ID) {
		// Local cost rows are sent keyed by their list position: the first cost goes under "0",
		// the second under "1". With no rows, costs is sent as {}.
		JSONObject costs = new JSONObject();
		List<B_Trip_Costdetail> costdetails = getCostdetail(b_Trip_ID);
		try {
			for (int i = 0; i < costdetails.size(); i++) {
				B_Trip_Costdetail costdetail = costdetails.get(i);
				JSONObject cost = new JSONObject();
				cost.put("id", costdetail.getId());
				cost.put("money", costdetail.getMoney());
				cost.put("type", costdetail.getType_id());
				cost.put("memo", costdetail.getPurpose());
				cost.put("date", costdetail.getDate());
				cost.put("cu_name_id", costdetail.getCu_name_id());
				costs.put(String.valueOf(i), cost);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = "cmd=end_trip&dt=b_trip&id=" + id + "&costs="
				+ URLEncoder.encode(costs.toString()) + "&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.end_trip(
							url, param);
					object.put("type", 2);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 提交总结
	public void sub_log(final Handler handler, int id,
			B_Trip_Summary b_Trip_Summary) {
		final String param = "cmd=sub_log&id=" + id
				+ "&content=" + URLEncoder.encode(b_Trip_Summary.getContent()) + "&log_date="
				+ URLEncoder.encode(b_Trip_Summary.getDate()) + "&sid=" + sp.getString("sid", null)
				+ "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.sub_log(url, param);
					object.put("type", 1);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 得到记录表
	public void getB_Trip(final Handler handler) {
		// When no sync time is stored, "0" is sent, which requests the list from the beginning.
		final String param = "cmd=all_list" + "&sync_time="
				+ sp.getString("b_Trip_sync_time", "0") + "&sid="
				+ sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
				+ "&ccn=" + sp.getString("ccn", null);
		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.getB_Trip(url,
							param);
					object.put("type", 0);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 新增日记
	public void upB_Trip_Log(int b_Trip_ID, B_Trip_Log b_Trip_Log,
			List<B_Trip_Log_File> b_Trip_Log_File_mList, final Handler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("content", b_Trip_Log.getContent());
			data.put("x", b_Trip_Log.getLongitude());
			data.put("y", b_Trip_Log.getLatitude());
			data.put("poi", b_Trip_Log.getPoi());
			data.put("date",b_Trip_Log.getDate());
			JSONObject mp3 = new JSONObject();
			JSONObject pic = new JSONObject();

			// Type 0 files go under mp3 and type 1 under pic, keyed by their index in the whole
			// list; a list of [pic, mp3] gives pic {"0":…} and mp3 {"1":…}. Other types are
			// skipped. Each entry is stored as a JSON string, not a nested object.
			for (int i = 0; i < b_Trip_Log_File_mList.size(); i++) {
				B_Trip_Log_File file = b_Trip_Log_File_mList.get(i);
				if (file.getFiletype() == 0) {
					JSONObject mp3_i = new JSONObject();
					mp3_i.put(
							"data",
							FileUtil.getFileBase64(file.getFilepath()
									+ file.getFilename()));
					mp3_i.put("name", file.getFilename());
					mp3.put(String.valueOf(i), mp3_i.toString());
				} else if (file.getFiletype() == 1) {
					JSONObject pic_i = new JSONObject();
					pic_i.put(
							"data",
							FileUtil.getFileBase64(file.getFilepath()
									+ file.getFilename()));
					pic_i.put("name", file.getFilename());
					pic.put(String.valueOf(i), pic_i.toString());
				}
			}

			// An empty group is left out entirely instead of being sent as {}.
			if (mp3.length() > 0) {
				data.put("mp3", mp3);
			}
			if (pic.length() > 0) {
				data.put("pic", pic);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final String param = "cmd=insert_b_log&dt=b_log" + "&id=" + b_Trip_ID
				+ "&data=" + URLEncoder.encode(data.toString()) + "&sid="
				+ sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
				+ "&ccn=" + sp.getString("ccn", null);

		new Thread() {
			public void run() {
				try {
					JSONObject object = b_TripService.insert_b_log(
							url, param);
					object.put("type", 0);
					Message msg = handler.obtainMessage();
					msg.obj = object;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//提交看一下
		public void upTip_num(final Handler handler, int id) {
			final String param = "cmd=look_trip&id=" + id + "&sid=" + sp.getString("sid", null)
					+ "&ssn=" + sp.getString("ssn", null) + "&ccn=" + sp.getString("ccn", null);
			new Thread() {
				public void run() {
					try {
						JSONObject object = b_TripService.upTip_num(url, param);
						object.put("type", 3);
						Message msg = handler.obtainMessage();
						msg.obj = object;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
}
