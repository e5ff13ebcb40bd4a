package com.pelsazo.cti.c.cti.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.cti.m.dao.LDTDatabaseHelper;
import com.pelsazo.cti.v.extview.BaseManActivity;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.util.DateUtil;
import com.pelsazo.zzb.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the company's caller-ID contact data ("parm" "down": first time, "up": update) into
 * the local database, stores isinit, downupDate and size, and returns. status keeps the outcome
 * for the calling screen: "无数据" when the server has no contacts.
 */
public class DownAndUpActivity extends BaseManActivity {
	/**
	 * Static, so the calling screen can still read the outcome after this one finishes.
	 */
	public static TextView status;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.downandup);
		status = (TextView) findViewById(R.id.downandup_status);
		final String parm = (String) getIntent().getSerializableExtra("parm");
		status.setText("up".equals(parm) ? "正在更新数据…" : "正在下载数据…");
		new Thread() {
			@Override
			public void run() {
				// Network and database work stay off the UI thread; handler shows the outcome on
				// it.
				handler.obtainMessage(0, down(parm)).sendToTarget();
			}
		}.start();
	}

	private String down(String parm) {
		String plain = "cmd=cti_down&parm=" + parm
				+ "&sid=" + ctrler.sp.getString("sid", null)
				+ "&ssn=" + ctrler.sp.getString("ssn", null)
				+ "&ccn=" + ctrler.sp.getString("ccn", null);
		// A value missing from the preferences is sent as the text "null".
		String res = HttpUtil.httpPost(BaseUtils.getLocalProperty("URL", this) + "/inf2/cti.xt", plain);
		try {
			JSONObject j = new JSONObject(res);
			// Any reply without ok=1 stops here, giving the server's err text, or 下载失败 when err is
			// absent.
			if (j.optInt("ok") != 1) {
				return j.optString("err", "下载失败");
			}
			JSONArray data = j.getJSONArray("data");
			// An empty list leaves the stored contacts, isinit and size untouched.
			if (data.length() == 0) {
				return "无数据";
			}
			// size is the count read back after the replace, not data.length().
			int size = LDTDatabaseHelper.getInstance(this).saveContacts(
					ctrler.sp.getString("part", null), data);
			ctrler.sp.edit().putBoolean("isinit", true)
					.putString("downupDate", DateUtil.TimeStamp2Date2())
					.putString("size", String.valueOf(size)).commit();
			return "完成，共" + size + "条联系人数据";
		} catch (Exception e) {
			e.printStackTrace();
			return "下载失败";
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			status.setText((String) msg.obj);
			// RESULT_OK is set for every outcome, failures included. The caller tells them apart
			// through status.
			setResult(RESULT_OK);
			finish();
		}
	};
}
