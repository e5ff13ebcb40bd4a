package com.belnetia.base.shake;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import xt.crm.mobi.o.util.WifiUtil;

/**
 * 摇一摇：摇动手机时从服务器取回短信、日程和任务，存入内容提供者，并列出 shake_view 的全部记录。
 */
public class ShakeActivity extends Activity implements SensorEventListener {
	/** 加速度超过此值（m/s²，任一轴）算作一次摇动 */
	private static final float SHAKE_VALUE = 15;
	private SensorManager sensorManager;
	private SharedPreferences sp;
	private ListView listView;
	private TextView hint;
	/**
	 * Set on the UI thread before a request and cleared by the handler, so shakes during a request
	 * are ignored.
	 */
	private boolean loading = false;

	/**
	 * The handler runs on the main thread. what 0 means success, with arg1 as the number of rows
	 * inserted. what 1 means failure, with the text in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared for both outcomes, so the next shake can start another request.
			loading = false;
			switch (msg.what) {
			case 0:
				showList();
				hint.setText("摇到" + msg.arg1 + "条记录");
				break;
			case 1:
				hint.setText("摇一摇手机，获取最新的任务、日程和短信");
				Toast.makeText(ShakeActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		listView = (ListView) findViewById(R.id.shake_list);
		hint = (TextView) findViewById(R.id.shake_hint);
		findViewById(R.id.shake_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Shows the rows already stored before any shake.
		showList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity listens only while in the foreground, because onPause unregisters.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// A single axis past 15 counts as a shake. Gravity alone, about 9.8, does not reach it.
		if (!loading && (Math.abs(v[0]) > SHAKE_VALUE || Math.abs(v[1]) > SHAKE_VALUE || Math.abs(v[2]) > SHAKE_VALUE)) {
			shake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void shake() {
		if (!WifiUtil.HttpTest(this).equals("ok")) {
			Toast.makeText(this, "没有检测到网络连接!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the thread starts, so sensor events arriving in the meantime already see it.
		loading = true;
		hint.setText("正在获取...");
		final String url = BaseUtils.getLocalProperty("URL", this) + "/inf2/shake.xt";
		// A missing preference is sent as the text "null".
		final String plain = "cmd=shake&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
				+ "&ccn=" + sp.getString("ccn", null);
		new Thread() {
			public void run() {
				// The message starts as a failure. Only the ok==1 path turns it into what 0.
				Message msg = handler.obtainMessage(1);
				try {
					JSONObject reply = new JSONObject(HttpUtil.httpPost(url, plain));
					if (reply.optInt("ok") == 1) {
						JSONObject data = reply.getJSONObject("data");
						msg.what = 0;
						// The sum of what bulkInsert reports for the three lists. For example, 2
						// sms, 0 schedule and 3 tasks give 5. A missing list adds 0.
						msg.arg1 = save(BaseContentProvider.SHAKE_DATA_URI, data.optJSONArray("sms"))
								+ save(BaseContentProvider.SHAKE_DATA_SCHEDULE, data.optJSONArray("schedule"))
								+ save(BaseContentProvider.SHAKE_DATA_TASK, data.optJSONArray("task"));
					} else {
						// If err is absent, the toast shows an empty string.
						msg.obj = reply.optString("err");
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "数据获取失败";
				}
				msg.sendToTarget();
			}
		}.start();
	}

	/** 每条记录的字段即表的列 */
	private int save(Uri uri, JSONArray rows) throws Exception {
		// Skips the insert for a missing or empty list.
		if (rows == null || rows.length() == 0)
			return 0;
		ContentValues[] values = new ContentValues[rows.length()];
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			values[i] = new ContentValues();
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String k = keys.next();
				// Every value is stored as a string, whatever its JSON type. Each key must be a
				// column of the target table.
				values[i].put(k, row.getString(k));
			}
		}
		return getContentResolver().bulkInsert(uri, values);
	}

	private void showList() {
		ArrayList<String> rows = new ArrayList<String>();
		// Newest first by local_time. title is shown, or body when title is null.
		Cursor c = getContentResolver().query(BaseContentProvider.SHAKE_DATA_VIEW, null, null, null, "local_time desc");
		// When the query returns no cursor, the list is shown empty.
		if (c != null) {
			while (c.moveToNext()) {
				String title = c.getString(c.getColumnIndex("title"));
				String text = title != null ? title : c.getString(c.getColumnIndex("body"));
				String detail = c.getString(c.getColumnIndex("detail"));
				String cus = c.getString(c.getColumnIndex("cus_name"));
				String tels = c.getString(c.getColumnIndex("tels"));
				rows.add(text + (detail == null ? "" : "\n" + detail) + (cus == null ? "" : "\n客户：" + cus)
						+ (tels == null ? "" : "\n号码：" + tels));
			}
			c.close();
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
