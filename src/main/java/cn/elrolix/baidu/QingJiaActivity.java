package cn.elrolix.baidu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.yingdan.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xt.crm.mobi.o.util.WifiUtil;

// 请假：向上级提交请假申请（天数、事由），并列出已提交的申请和审批状态
public class QingJiaActivity extends Activity {
	private SharedPreferences sp;
	private EditText days, reason;
	private ListView list;

	/**
	 * Created on the main thread, so handleMessage runs there and may show toasts and set the
	 * adapter. what 1 marks a submit reply and 0 a plain load; both carry "list".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A null reply becomes the text "null", which fails to parse and ends in the catch
				// below as a network error.
				JSONObject o = new JSONObject(msg.obj + "");
				// An "err" reply returns before the list is rebuilt, so the old list stays on
				// screen.
				if (o.has("err")) {
					Toast.makeText(QingJiaActivity.this, o.getString("err"), Toast.LENGTH_SHORT).show();
					return;
				}
				if (msg.what == 1) {
					Toast.makeText(QingJiaActivity.this, "已提交给上级审批", Toast.LENGTH_SHORT).show();
					// Only the reason is cleared after a successful submit; the days field keeps
					// its value.
					reason.setText("");
				}
				ArrayList<String> rows = new ArrayList<String>();
				JSONArray a = o.getJSONArray("list");
				for (int i = 0; i < a.length(); i++) {
					JSONObject r = a.getJSONObject(i);
					// Status 0 shows as pending; any other value shows as approved.
					rows.add(r.getString("date") + "  " + r.getString("days") + "天  " + (r.getInt("status") == 0 ? "待审批" : "已审批")
							+ "\n" + r.getString("reason"));
				}
				list.setAdapter(new ArrayAdapter<String>(QingJiaActivity.this, android.R.layout.simple_list_item_1, rows));
			} catch (Exception e) {
				Toast.makeText(QingJiaActivity.this, "网络异常，请检查网络。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qingjia);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		days = (EditText) findViewById(R.id.qingjia_days);
		reason = (EditText) findViewById(R.id.qingjia_reason);
		list = (ListView) findViewById(R.id.qingjia_list);
		findViewById(R.id.qingjia_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.qingjia_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String d = days.getText().toString().trim(), r = reason.getText().toString().trim();
				if (d.length() == 0 || r.length() == 0) {
					Toast.makeText(QingJiaActivity.this, "请填写请假天数和事由", Toast.LENGTH_SHORT).show();
					return;
				}
				send(1, "&days=" + URLEncoder.encode(d) + "&reason=" + URLEncoder.encode(r));
			}
		});
		// Loads the list once on open.
		send(0, "");
	}

	/** 0：取已提交的申请；1：提交一条申请，回复同样是已提交的申请 */
	private void send(final int what, String leave) {
		// Checked on the calling thread. On failure nothing is sent and the handler gets no
		// message.
		if (!WifiUtil.HttpTest(this).equals("ok")) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing sid, ssn or ccn goes into the query as the text "null". leave must be empty or
		// start with "&".
		final String st = "cmd=tx_leave&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn="
				+ sp.getString("ccn", null) + leave;
		new Thread() {
			public void run() {
				// Runs off the main thread; the reply goes back through the handler with the same
				// what.
				handler.obtainMessage(what, HttpUtil.httpPostup(sp.getString("server_domain", null), st)).sendToTarget();
			}
		}.start();
	}
}
