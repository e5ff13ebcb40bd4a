package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.activity.ListenDayrepRecordActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads day reports aloud: loads report dayrepId (or, with none, the reports the user has to
 * read) from the server and speaks them one after another through VoiceSynthesizer. When the
 * speech settings ask for it (VoiceSynthesizerSetActivity), each report is followed by the offer
 * of a voice reply, recorded by ListenDayrepRecordActivity and uploaded with its length.
 */
public class ListenDayrep {
	public static Handler handler;
	public static int audioTime;

	Activity context;
	SharedPreferences sp;
	JSONArray reps = new JSONArray();
	int index = -1;
	String filepath = Environment.getExternalStorageDirectory() + "/belnetia/yingdan/dayrep/";
	String filename;

	public ListenDayrep(Activity context) {
		this(context, 0);
	}

	public ListenDayrep(Activity context, final int dayrepId) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loaded((String) msg.obj);
					break;
				// 1: a report was read (no reply wanted), or the reply was given up
				case 1:
					next();
					break;
				// 3: a report was read; offer a voice reply
				case 3:
					askReply();
					break;
				// 5: the reply is recorded
				case 5:
					upload();
					break;
				case 6:
					toast((String) msg.obj);
					next();
					break;
				}
				super.handleMessage(msg);
			}
		};
		final Handler h = handler;
		new Thread(new Runnable() {
			public void run() {
				String res = HttpUtil.httpPost(url(), session() + "&cmd=getdayrep&id=" + dayrepId);
				h.obtainMessage(0, res).sendToTarget();
			}
		}).start();
	}

	private String url() {
		return BaseUtils.getLocalProperty("URL", context) + "/inf2/dayrep.xt";
	}

	private String session() {
		return "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn="
				+ sp.getString("ccn", "");
	}

	private void loaded(String res) {
		try {
			JSONObject json = new JSONObject(res);
			if (json.optInt("ok") != 1) {
				toast(json.optString("err"));
				return;
			}
			reps = json.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reps.length() == 0)
			toast("没有要听的日报");
		else
			next();
	}

	private void next() {
		if (++index >= reps.length())
			return;
		JSONObject rep = reps.optJSONObject(index);
		new VoiceSynthesizer(context, rep.optString("title"), rep.optString("content"),
				sp.getBoolean("listendayrep_reply", true) ? "isShow" : "noShow", handler);
	}

	private void askReply() {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("语音回复这篇日报？")
				.setCancelable(false)
				.setPositiveButton("回复", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject rep = reps.optJSONObject(index);
						filename = "dayrep_" + rep.optInt("id") + "_" + System.currentTimeMillis();
						Intent intent = new Intent(context, ListenDayrepRecordActivity.class);
						intent.putExtra("filename", filename);
						intent.putExtra("filepath", filepath);
						intent.putExtra("title", rep.optString("title"));
						context.startActivity(intent);
					}
				}).setNegativeButton("下一篇", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						next();
					}
				}).show();
	}

	private void upload() {
		final Handler h = handler;
		final String file = new File(filepath, filename + ".mp3").getPath();
		final String plain = session() + "&cmd=replydayrep&id=" + reps.optJSONObject(index).optInt("id")
				+ "&time=" + audioTime;
		new Thread(new Runnable() {
			public void run() {
				String msg = "回复失败";
				try {
					JSONObject res = new JSONObject(HttpUtil.httpPostBase64(
							BaseUtils.getLocalProperty("URL", context), file, plain));
					msg = res.optInt("ok") == 1 ? "回复成功" : res.optString("err", msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.obtainMessage(6, msg).sendToTarget();
			}
		}).start();
	}

	private void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
