package cn.elrolix.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrolix.action.doB_Trip;
import cn.elrolix.action.doCusSearch;
import cn.elrolix.bean.B_Trip;
import cn.elrolix.bean.B_Trip_Costdetail;
import cn.elrolix.bean.B_Trip_Log;
import cn.elrolix.bean.B_Trip_Log_File;
import cn.elrolix.bean.B_Trip_Summary;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelsazo.yingdan.MainApplication;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 出差：同步列表、新建、审批、开始、结束（费用）、总结、日记（照片、录音）、删除、已阅 */
public class B_TripActivity extends Activity implements View.OnClickListener, BDLocationListener {
	/**
	 * A status is shown through status % STATUS.length, so a code past the end wraps around
	 * instead of throwing; for example, status 8 shows the label at index 1.
	 */
	private static final String[] STATUS = { "未出差", "未申请", "待审核", "审批通过", "出差中", "出差结束", "新出差单" };
	private SharedPreferences sp;
	private doB_Trip b_trip;
	/**
	 * op is overwritten by every request, and the shared handler reads it to decide how a reply is
	 * applied. A reply is therefore handled as whichever operation was sent last.
	 */
	private String part, op = "", trafficId = "", traffic = "";
	private List<B_Trip> trips = new ArrayList<B_Trip>();
	private B_Trip trip;
	private B_Trip_Log log;
	private B_Trip_Summary summary;
	/**
	 * Customers picked for the next new trip, kept as {id:name}. It is reset once a trip takes
	 * them.
	 */
	private JSONObject cuName = new JSONObject();
	/**
	 * Attachments collected for the next diary entry. Each entry takes the whole list, and then it
	 * starts empty again.
	 */
	private List<B_Trip_Log_File> files = new ArrayList<B_Trip_Log_File>();
	private File photo;
	private BDLocation location;
	private TextView msgText, detailText;
	private EditText titleEdit, addressEdit, cuKeyEdit, textEdit, moneyEdit, stdateEdit, endateEdit, togetherEdit;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_trip);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		part = sp.getString("part", "");
		b_trip = doB_Trip.doB_Trip(this);
		msgText = (TextView) findViewById(R.id.bt_msg);
		detailText = (TextView) findViewById(R.id.bt_detail);
		titleEdit = (EditText) findViewById(R.id.bt_title);
		addressEdit = (EditText) findViewById(R.id.bt_address);
		cuKeyEdit = (EditText) findViewById(R.id.bt_cuskey);
		textEdit = (EditText) findViewById(R.id.bt_text);
		moneyEdit = (EditText) findViewById(R.id.bt_money);
		stdateEdit = (EditText) findViewById(R.id.bt_stdate);
		endateEdit = (EditText) findViewById(R.id.bt_endate);
		togetherEdit = (EditText) findViewById(R.id.bt_together);
		listView = (ListView) findViewById(R.id.bt_list);
		for (int id : new int[] { R.id.bt_sync, R.id.bt_new, R.id.bt_cus, R.id.bt_del, R.id.bt_seen, R.id.bt_sub,
				R.id.bt_cancel, R.id.bt_start, R.id.bt_cost, R.id.bt_end, R.id.bt_summary, R.id.bt_photo,
				R.id.bt_voice, R.id.bt_log, R.id.bt_traffic })
			findViewById(id).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				trip = trips.get(position);
				showTrip();
			}
		});
		((MainApplication) getApplication()).mLocationClient.registerLocationListener(this);
		((MainApplication) getApplication()).mLocationClient.start();
		// 类型、审批设置先取回来，同步时费用类型要用
		b_trip.get_Fvalue(handler);
		b_trip.getAprv_Trip(handler);
		// The list is drawn from the local database at once, without waiting for any server reply.
		showList();
	}

	@Override
	protected void onDestroy() {
		((MainApplication) getApplication()).mLocationClient.unRegisterLocationListener(this);
		super.onDestroy();
	}

	/** 同一个 handler 收所有请求的回复，type 会重复，所以按发出的操作 op 处理 */
	private Handler handler = new Handler() {
		// Every reply refreshes the list and detail, including failed replies.
		public void handleMessage(Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			msgText.setText(op + "：" + obj);
			// Local changes are applied only on res "ok". Every operation except sync also needs a
			// selected trip.
			if ("ok".equals(obj.optString("res")) && (trip != null || op.equals("同步"))) {
				if (op.equals("新建")) {
					// The server id is kept as did. The local id from saveB_Trip stays the key for
					// child rows.
					trip.setDid(obj.optInt("id"));
					b_trip.updateByid(trip);
				} else if (op.equals("提交审批") || op.equals("撤销审批")) {
					// 状态、审批标志和审批说明按服务器回复的写
					b_trip.updateApprovedByID(trip.getId(), obj.optInt("confirm"), obj.optString("cfm_log"));
					b_trip.updateB_TripByID(trip.getId(), obj.optInt("status"));
				} else if (op.equals("开始")) {
					b_trip.updateB_TripByID(trip.getId(), B_Trip.B_TRIP_ONTRIP);
				} else if (op.equals("结束")) {
					b_trip.updateB_TripByID(trip.getId(), B_Trip.B_TRIP_TRIPOVER);
					// 回复的 id 是服务器按发送顺序给费用的 id，记下后同步时不会重复
					String[] ids = obj.optString("id").split(",");
					List<B_Trip_Costdetail> costs = b_trip.getCostdetail(trip.getId());
					for (int i = 0; i < costs.size() && i < ids.length && ids[i].length() > 0; i++)
						b_trip.updateCostByID(costs.get(i).getId(), Integer.parseInt(ids[i]));
				} else if (op.equals("总结")) {
					b_trip.updateRecord_LogByID(summary, trip.getId());
				} else if (op.equals("写日记")) {
					// The log is marked with the server did and upload flag 1, which showTrip
					// reads as uploaded.
					b_trip.updateB_Trip_LogByID(log, obj.optInt("did"), 1);
				} else if (op.equals("删除")) {
					// Children are removed before the trip. Clearing trip afterwards makes
					// showTrip blank the detail.
					b_trip.delNotUpB_Tri_Log(trip.getId());
					b_trip.delB_Trip_CostdetailByB_Trip_ID(trip.getId());
					b_trip.delB_TripByID(trip.getId());
					trip = null;
				} else if (op.equals("已阅")) {
					b_trip.upTip_numByDid(trip.getDid());
				}
			}
			showList();
		}
	};

	/**
	 * Receives customer search results. Anything that is not a List is treated as a message and
	 * shown as-is.
	 */
	private Handler cusHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof List)) {
				msgText.setText("选客户：" + msg.obj);
				return;
			}
			final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object o : (List<?>) msg.obj)
				if (((Map<?, ?>) o).get("id") != null)
					list.add((Map<String, Object>) o);
			String[] names = new String[list.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = String.valueOf(list.get(i).get("name"));
			new AlertDialog.Builder(B_TripActivity.this).setTitle("选客户")
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Picks accumulate by id, so choosing the same customer twice
								// overwrites rather than duplicates.
								cuName.put(String.valueOf(list.get(which).get("id")), list.get(which).get("name"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							msgText.setText("客户：" + cuName);
						}
					}).show();
		}
	};

	/**
	 * Callback for choose, given the picked key and its display name.
	 */
	interface Chosen {
		void chosen(String id, String name);
	}

	/** 从缓存的 {id:名称} 里让用户选一项 */
	private void choose(String title, JSONObject map, final Chosen then) {
		// A null map or an empty map gives an empty dialog. ids and names share indexes, so which
		// maps back to the right key.
		final JSONArray ids = map == null || map.names() == null ? new JSONArray() : map.names();
		final String[] names = new String[ids.length()];
		for (int i = 0; i < names.length; i++)
			names[i] = map.optString(ids.optString(i));
		new AlertDialog.Builder(this).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				then.chosen(ids.optString(which), names[which]);
			}
		}).show();
	}

	/**
	 * A missing or malformed preference gives an empty object, never null.
	 */
	private JSONObject cached(String key) {
		try {
			return new JSONObject(sp.getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Reloads the trips and rebinds the selected trip to the fresh row with the same local id, so
	 * the detail shows the updated status. If the trip is no longer listed, the old object is
	 * kept.
	 */
	private void showList() {
		trips = b_trip.getB_Trip(part);
		List<String> titles = new ArrayList<String>();
		for (B_Trip t : trips) {
			if (trip != null && t.getId() == trip.getId())
				trip = t;
			titles.add(t.getTitle() + "  " + STATUS[t.getStatus() % STATUS.length] + (t.getTip_num() > 0 ? "  *" : ""));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		((TextView) findViewById(R.id.bt_seen)).setText("已阅(" + b_trip.getTip_num(part) + ")");
		showTrip();
	}

	private void showTrip() {
		if (trip == null) {
			detailText.setText("");
			return;
		}
		StringBuilder s = new StringBuilder(trip.getTitle() + "  " + STATUS[trip.getStatus() % STATUS.length] + "\n目的地："
				+ trip.getEaddress() + "  客户：" + trip.getCu_name() + "\n总结：" + trip.getRecord_log());
		for (B_Trip_Costdetail c : b_trip.getCostdetail(trip.getId()))
			s.append("\n费用：" + c.getType() + " " + c.getMoney() + " " + c.getPurpose());
		for (B_Trip_Log l : b_trip.getB_Trip_Log(trip.getId()))
			s.append("\n日记：" + l.getDate() + " " + l.getContent() + " 附件"
					+ b_trip.getB_Trip_Log_File(l.getId()).size() + (l.getUp_flag() == 1 ? "" : " 未上传"));
		detailText.setText(s);
	}

	@Override
	public void onClick(View v) {
		// One text box and one money box serve several buttons: trip content, cost purpose,
		// summary and diary.
		String text = textEdit.getText().toString().trim();
		String money = moneyEdit.getText().toString().trim();
		// now.substring(0, 10) below gives the date part, e.g. "yyyy-MM-dd".
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		switch (v.getId()) {
		case R.id.bt_sync:
			op = "同步";
			b_trip.getB_Trip(handler);
			return;
		case R.id.bt_cus:
			doCusSearch search = new doCusSearch(this);
			search.cusSearch(cusHandler, cuKeyEdit.getText().toString().trim());
			return;
		case R.id.bt_traffic:
			choose("交通工具", cached("b_trip_traffic"), new Chosen() {
				public void chosen(String id, String name) {
					trafficId = id;
					traffic = name;
					((TextView) findViewById(R.id.bt_traffic)).setText(name);
				}
			});
			return;
		case R.id.bt_new:
			// A title is required. Everything else may be empty.
			if (titleEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			trip = new B_Trip();
			trip.setOwner(part);
			trip.setCreatedate(now);
			trip.setTitle(titleEdit.getText().toString().trim());
			trip.setEaddress(addressEdit.getText().toString().trim());
			trip.setTraffic_id(trafficId);
			trip.setTraffic(traffic);
			trip.setStdate(stdateEdit.getText().toString().trim());
			trip.setEndate(endateEdit.getText().toString().trim());
			trip.setTogether(togetherEdit.getText().toString().trim());
			trip.setContent(text);
			trip.setBmoney(money);
			trip.setCu_name(cuName.length() > 0 ? cuName.toString() : "");
			trip.setStatus(B_Trip.B_TRIP_NOTAPPLYAPPROVED);
			// The trip is saved locally first so it has a local id. The handler then attaches the
			// server did.
			trip.setId(b_trip.saveB_Trip(trip));
			cuName = new JSONObject();
			op = "新建";
			b_trip.insert_b_trip(handler, trip);
			showList();
			return;
		}
		// Every button below acts on the selected trip.
		if (trip == null) {
			Toast.makeText(this, "请先选择出差", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.bt_del:
			op = "删除";
			b_trip.del_trip(handler, trip.getDid());
			break;
		case R.id.bt_seen:
			op = "已阅";
			b_trip.upTip_num(handler, trip.getDid());
			break;
		case R.id.bt_sub:
			// 审批流程和审批人由用户从 getAprv_Trip 缓存的设置里选
			final JSONObject aprv = cached("b_trip_aprv").optJSONObject("data");
			choose("审批流程", aprv == null ? null : aprv.optJSONObject("path"), new Chosen() {
				public void chosen(final String path, String pathName) {
					choose("审批人", aprv.optJSONObject("who"), new Chosen() {
						public void chosen(String who, String name) {
							op = "提交审批";
							// The path key is parsed as an int, so the cached path ids must be
							// numeric.
							b_trip.aprv_sub(handler, trip.getDid(), Integer.parseInt(path), who, trip);
						}
					});
				}
			});
			break;
		case R.id.bt_cancel:
			op = "撤销审批";
			b_trip.aprv_cancel(handler, trip.getDid());
			break;
		case R.id.bt_start:
			op = "开始";
			b_trip.start_trip(handler, trip);
			break;
		// A cost is stored only locally. It reaches the server with 结束, whose reply assigns the
		// cost ids.
		case R.id.bt_cost:
			if (money.length() == 0) {
				Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
				return;
			}
			final B_Trip_Costdetail cost = new B_Trip_Costdetail();
			cost.setB_trip_id(trip.getId());
			cost.setOwner(part);
			cost.setMoney(money);
			cost.setPurpose(text);
			cost.setDate(now.substring(0, 10));
			try {
				// Uses the first customer id in the trip's cu_name JSON. If there is no customer,
				// cu_name_id stays unset.
				cost.setCu_name_id(new JSONObject(trip.getCu_name()).names().getString(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cost is saved only after a type is picked. Dismissing the dialog drops it.
			choose("费用类型", cached("b_trip_costdetail_type"), new Chosen() {
				public void chosen(String id, String name) {
					cost.setType_id(id);
					cost.setType(name);
					b_trip.saveB_Trip_Costdetail(Arrays.asList(cost));
					moneyEdit.setText("");
					showTrip();
				}
			});
			break;
		case R.id.bt_end:
			op = "结束";
			b_trip.end_trip(handler, trip.getDid(), trip.getId());
			break;
		case R.id.bt_summary:
			if (text.length() == 0) {
				Toast.makeText(this, "请输入总结", Toast.LENGTH_SHORT).show();
				return;
			}
			summary = new B_Trip_Summary();
			summary.setContent(text);
			summary.setDate(now.substring(0, 10));
			op = "总结";
			b_trip.sub_log(handler, trip.getDid(), summary);
			break;
		case R.id.bt_photo:
			// The path is kept in a field because the camera writes there via EXTRA_OUTPUT and
			// onActivityResult reads it back.
			photo = new File(dir(), System.currentTimeMillis() + ".jpg");
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photo)), 1);
			break;
		case R.id.bt_voice:
			// Request codes double as file types: 0 is audio, 1 is photo.
			startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 0);
			break;
		case R.id.bt_log:
			if (text.length() == 0) {
				Toast.makeText(this, "请输入日记内容", Toast.LENGTH_SHORT).show();
				return;
			}
			log = new B_Trip_Log();
			log.setB_trip_id(trip.getId());
			log.setOwner(part);
			log.setDate(now);
			log.setContent(text);
			// Without a fix, the entry is saved with no coordinates. poi is "lat,lng".
			if (location != null) {
				log.setLongitude(location.getLongitude());
				log.setLatitude(location.getLatitude());
				log.setPoi(location.getLatitude() + "," + location.getLongitude());
			}
			// The log is saved first so its id can be set on each attachment.
			log.setId(b_trip.saveB_Trip_Log(log));
			for (B_Trip_Log_File f : files)
				f.setB_trip_log_id(log.getId());
			b_trip.saveB_Trip_Log_File(files);
			op = "写日记";
			b_trip.upB_Trip_Log(trip.getDid(), log, files, handler);
			// log stays in its field for the reply. The attachment list starts over for the next
			// entry.
			files = new ArrayList<B_Trip_Log_File>();
			textEdit.setText("");
			break;
		}
	}

	/**
	 * Creates the folder on every call. The mkdirs result is not checked.
	 */
	private File dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/yingdan/b_trip");
		dir.mkdirs();
		return dir;
	}

	/** 拍照（1）写到 photo；录音（0）把录音机返回的内容存成文件；都挂到下一篇日记上 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or recording attaches nothing.
		if (resultCode != RESULT_OK)
			return;
		File f = photo;
		try {
			if (requestCode == 0) {
				f = new File(dir(), System.currentTimeMillis() + ".amr");
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[8192];
				// Copies until read returns 0 or -1.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Nothing is attached if the camera or copy left no file.
		if (!f.exists())
			return;
		B_Trip_Log_File file = new B_Trip_Log_File();
		file.setOwner(part);
		// The file type is the request code: 1 for a photo, 0 for audio.
		file.setFiletype(requestCode);
		file.setFilename(f.getName());
		file.setFilepath(f.getParent() + "/");
		files.add(file);
		msgText.setText("附件" + files.size() + "：" + f.getName());
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		this.location = location;
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
