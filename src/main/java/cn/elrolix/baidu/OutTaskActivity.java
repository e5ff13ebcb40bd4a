package cn.elrolix.baidu;

import android.app.Activity;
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

import cn.elrolix.bean.Costdetail;
import cn.elrolix.bean.Gathering;
import cn.elrolix.bean.Libout;
import cn.elrolix.bean.OutTask;
import cn.elrolix.bean.OutTaskFile;
import cn.elrolix.bean.Sign;
import cn.elrolix.s.OutTaskService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelsazo.yingdan.MainApplication;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xt.crm.mobi.o.util.FileUtil;

/** 外勤工单：下载、查看、签到、拍照、提货、费用、收款、上传 */
public class OutTaskActivity extends Activity implements View.OnClickListener, BDLocationListener {
	private SharedPreferences sp;
	private OutTaskService service;
	private String host, part;
	private List<OutTask> tasks = new ArrayList<OutTask>();
	private OutTask task;
	private BDLocation location;
	private File photo;
	private TextView detailText, msgText;
	private EditText moneyEdit, noteEdit;
	private ListView listView;
	/**
	 * Whether the list shows only unfinished tasks.
	 */
	private boolean uncomplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outtask);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		host = sp.getString("server_domain", "") + "/inf2/outtask.xt";
		part = sp.getString("part", "");
		service = new OutTaskService(this);
		detailText = (TextView) findViewById(R.id.ot_detail);
		msgText = (TextView) findViewById(R.id.ot_msg);
		moneyEdit = (EditText) findViewById(R.id.ot_money);
		noteEdit = (EditText) findViewById(R.id.ot_note);
		listView = (ListView) findViewById(R.id.ot_list);
		for (int id : new int[] { R.id.ot_down, R.id.ot_all, R.id.ot_uncomplete, R.id.ot_upload, R.id.ot_sign,
				R.id.ot_file, R.id.ot_libout, R.id.ot_cost, R.id.ot_gathering })
			findViewById(id).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(tasks.get(position).getId());
			}
		});
		((MainApplication) getApplication()).mLocationClient.registerLocationListener(this);
		((MainApplication) getApplication()).mLocationClient.start();
		showList();
	}

	@Override
	protected void onDestroy() {
		((MainApplication) getApplication()).mLocationClient.unRegisterLocationListener(this);
		super.onDestroy();
	}

	/**
	 * The query prefix shared by every request, followed by the session values.
	 */
	private String key(String cmd) {
		return "cmd=" + cmd + "&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null);
	}

	/**
	 * Replies from both threads land here. The list is reloaded and the open task redrawn so the
	 * counts stay current.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			msgText.setText(String.valueOf(msg.obj));
			showList();
			if (task != null)
				open(task.getId());
		}
	};

	private void showList() {
		tasks = uncomplete ? service.getUnCompleteOutTask(part) : service.getOutTask(part);
		List<String> titles = new ArrayList<String>();
		for (OutTask t : tasks)
			titles.add(t.getTitle() + "  " + t.getCu_name() + (t.getUpload_flag() == 1 ? "  已完成" : ""));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	/**
	 * Reloads the task by local id, so the detail reflects the latest saved rows.
	 */
	private void open(int id) {
		task = service.getOutTaskById(id);
		detailText.setText(task.getTitle() + "\n客户：" + task.getCu_name() + "  " + task.getCon_name() + " "
				+ task.getCon_tel() + "\n地址：" + task.getAddress() + "\n期限：" + task.getDate_limit() + "\n"
				+ task.getDetail() + "\n签到" + service.getSign(id).size() + " 文件" + service.getOutTaskFile(id).size()
				+ " 提货" + service.getLibout(id).size() + " 费用" + service.getCostdetail(id).size() + " 收款"
				+ service.getGathering(id).size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ot_down:
			msgText.setText("正在下载...");
			new Thread() {
				public void run() {
					service.getInfos(host, key("get_infos"));
					JSONObject res = service.getOutTask(host,
							key("get_task") + "&time=" + sp.getString("outtask_timestamp", "0"));
					// Only the res text reaches the UI thread.
					handler.obtainMessage(1, res.optString("res")).sendToTarget();
				}
			}.start();
			return;
		case R.id.ot_all:
		case R.id.ot_uncomplete:
			// Both filter buttons share this case; the button id picks the filter.
			uncomplete = v.getId() == R.id.ot_uncomplete;
			showList();
			return;
		}
		// Every button below acts on the selected task.
		if (task == null) {
			Toast.makeText(this, "请先选择任务", Toast.LENGTH_SHORT).show();
			return;
		}
		String money = moneyEdit.getText().toString().trim();
		String note = noteEdit.getText().toString().trim();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		switch (v.getId()) {
		case R.id.ot_sign:
			// A sign needs a fix. The first location may still be pending.
			if (location == null) {
				Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
			Sign sign = new Sign();
			sign.setOuttask_id(task.getId());
			sign.setOwner(part);
			sign.setSign_date(now);
			sign.setSign_longitude(location.getLongitude());
			sign.setSign_latitude(location.getLatitude());
			// poi is "lat,lng".
			sign.setSign_poi(location.getLatitude() + "," + location.getLongitude());
			service.saveSign(Arrays.asList(sign));
			break;
		case R.id.ot_file:
			File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/yingdan/outtask");
			dir.mkdirs();
			photo = new File(dir, System.currentTimeMillis() + ".jpg");
			// The path is kept in a field because the camera writes there and onActivityResult
			// reads it back.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photo)), 1);
			return;
		case R.id.ot_libout:
		case R.id.ot_cost:
		case R.id.ot_gathering:
			// The same box holds a quantity for pick-up and an amount for cost and payment. The
			// note is the product name, use or payment type.
			if (money.length() == 0) {
				Toast.makeText(this, "请输入金额/数量", Toast.LENGTH_SHORT).show();
				return;
			}
			if (v.getId() == R.id.ot_libout) {
				Libout libout = new Libout();
				libout.setOuttask_id(task.getId());
				libout.setOwner(part);
				libout.setPro_name(note);
				// The product id is looked up by the typed name and is "" when the name is not in
				// the cached map.
				libout.setPro_id(keyOf(sp.getString("product", "{}"), note));
				libout.setNum(money);
				service.saveLibout(Arrays.asList(libout));
			} else if (v.getId() == R.id.ot_cost) {
				Costdetail cost = new Costdetail();
				cost.setOuttask_id(task.getId());
				cost.setOwner(part);
				cost.setMoney(money);
				cost.setUse_path(note);
				service.saveCostdetail(Arrays.asList(cost));
			} else {
				Gathering g = new Gathering();
				g.setOuttask_id(task.getId());
				g.setOwner(part);
				g.setMoney(money);
				g.setType(note);
				g.setKey(keyOf(sp.getString("gathering", "{}"), note));
				service.saveGathering(Arrays.asList(g));
			}
			moneyEdit.setText("");
			break;
		case R.id.ot_upload:
			upload(now, note);
			return;
		}
		// Redraws the counts after a local save.
		open(task.getId());
	}

	/** 服务器下发的 {id:名称} 里按名称找 id，找不到时为空 */
	private String keyOf(String map, String name) {
		try {
			JSONObject json = new JSONObject(map);
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String k = it.next();
				if (json.getString(k).equals(name))
					return k;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo must exist, since a cancelled or failed capture leaves no file.
		if (requestCode == 1 && resultCode == RESULT_OK && task != null && photo.exists()) {
			OutTaskFile f = new OutTaskFile();
			f.setOuttask_id(task.getId());
			f.setOwner(part);
			f.setFiletype(1);
			f.setFilename(photo.getName());
			f.setFilepath(photo.getParent() + "/");
			service.saveOutTaskFile(Arrays.asList(f));
			open(task.getId());
		}
	}

	/**
	 * The body is built on the UI thread, including Base64 of every file. t is captured so
	 * changing the selection during upload does not change which task is updated.
	 */
	private void upload(String now, String note) {
		final OutTask t = task;
		final int id = t.getId();
		final JSONObject data = new JSONObject();
		try {
			data.put("complete_date", now);
			data.put("execute_note", note);
			JSONArray signs = new JSONArray();
			for (Sign s : service.getSign(id))
				signs.put(new JSONObject().put("date", s.getSign_date()).put("x", s.getSign_longitude())
						.put("y", s.getSign_latitude()).put("poi", s.getSign_poi()));
			data.put("sign", signs);
			JSONArray files = new JSONArray();
			for (OutTaskFile f : service.getOutTaskFile(id))
				files.put(new JSONObject().put("type", f.getFiletype()).put("name", f.getFilename())
						.put("data", FileUtil.getFileBase64(f.getFilepath() + f.getFilename())));
			data.put("file", files);
			JSONArray libouts = new JSONArray();
			for (Libout l : service.getLibout(id))
				libouts.put(new JSONObject().put("pro_id", l.getPro_id()).put("pro_name", l.getPro_name())
						.put("num", l.getNum()));
			data.put("libout", libouts);
			JSONArray costs = new JSONArray();
			for (Costdetail c : service.getCostdetail(id))
				costs.put(new JSONObject().put("money", c.getMoney()).put("use_path", c.getUse_path()));
			data.put("cost", costs);
			JSONArray gathering = new JSONArray();
			for (Gathering g : service.getGathering(id))
				gathering.put(new JSONObject().put("money", g.getMoney()).put("type", g.getType())
						.put("key", g.getKey()));
			data.put("gathering", gathering);
		} catch (Exception e) {
			e.printStackTrace();
		}
		msgText.setText("正在上传...");
		new Thread() {
			public void run() {
				JSONObject res = service.upOutTask(host, key("up_task") + "&id=" + t.getDid(), data.toString());
				String text;
				// Only ok == 1 counts as success. The task is then stored as uploaded.
				if (res != null && res.optInt("ok") == 1) {
					t.setUpload_flag(1);
					t.setComplete_date(data.optString("complete_date"));
					t.setExecute_note(data.optString("execute_note"));
					// The completion point is the last known fix and is left unset when there is
					// none.
					if (location != null) {
						t.setComplete_x(location.getLongitude());
						t.setComplete_y(location.getLatitude());
					}
					service.updateOutTaskById(t);
					text = "上传成功";
				} else {
					// Shows err when present, otherwise the whole reply.
					text = res == null ? "上传失败" : res.optString("err", res.toString());
				}
				// The result is posted so the UI is touched only on the main thread.
				handler.obtainMessage(2, text).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		this.location = location;
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
