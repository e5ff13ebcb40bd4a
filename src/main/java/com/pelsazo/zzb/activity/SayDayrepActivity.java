package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.VoiceDictation;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写日报: a day, week or month report is said (VoiceDictation) or typed, then submitted; the page
 * of the new report goes back to the caller as "imgurl".
 */
public class SayDayrepActivity extends Activity {
	private EditText content;
	private RadioGroup type;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saydayrep);
		content = (EditText) findViewById(R.id.saydayrep_content);
		type = (RadioGroup) findViewById(R.id.saydayrep_type);
		// The Handler is made on the main thread, so the worker's reply is handled on the UI
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0 carries the dictated text, 1 the server's reply
				if (msg.what == 0 && msg.obj != null) {
					// The text is appended, so earlier dictation and typing stay.
					content.append((String) msg.obj);
				} else if (msg.what == 1) {
					submitted((String) msg.obj);
				}
			}
		};
		findViewById(R.id.saydayrep_say).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new dictation that reports back through the handler.
				new VoiceDictation(SayDayrepActivity.this, handler);
			}
		});
		findViewById(R.id.saydayrep_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String text = content.getText().toString().trim();
		// Text that is only whitespace counts as empty.
		if (text.length() == 0) {
			Toast.makeText(this, "请说出或输入日报内容", Toast.LENGTH_LONG).show();
			return;
		}
		int id = type.getCheckedRadioButtonId();
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		final String plain = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "")
				+ "&ccn=" + sp.getString("ccn", "") + "&cmd=saydayrep&type="
				+ (id == R.id.saydayrep_week ? "week" : id == R.id.saydayrep_month ? "month" : "day")
				+ "&content=" + URLEncoder.encode(text);
		final String url = BaseUtils.getLocalProperty("URL", this) + "/inf2/dayrep.xt";
		new Thread(new Runnable() {
			public void run() {
				// The request runs off the main thread, and its reply comes back as message 1.
				handler.obtainMessage(1, HttpUtil.httpPost(url, plain)).sendToTarget();
			}
		}).start();
	}

	private void submitted(String res) {
		try {
			JSONObject json = new JSONObject(res);
			if (json.optInt("ok") == 1) {
				// An ok reply with no "url" throws here and shows "提交失败".
				setResult(RESULT_OK, new Intent().putExtra("imgurl", json.getString("url")));
				finish();
				return;
			}
			// With no "err" in the reply, the toast is empty.
			Toast.makeText(this, json.optString("err"), Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
		}
	}
}
