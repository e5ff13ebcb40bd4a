/*
 * Sends template data to the server and fetches it back, using the session values that login
 * stored in "UserInfo". Every network method runs on its own thread and passes its result to the
 * caller's Handler under the caller's "what" code. downLoadfile saves a gzip file under external
 * storage, and doUncompress then reads that same file on the calling thread, parses it as JSON and
 * deletes both copies.
 */
package com.pelsazo.yingdan.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;

public class doRecord_Suggest_Sync {
	private Context context;
	private SharedPreferences sp;

	public synchronized static doRecord_Suggest_Sync doRecord_Suggest_Sync(Context context) {
		return new doRecord_Suggest_Sync(context);
	}

	public doRecord_Suggest_Sync(Context context) {
		this.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.context = context;
	}

	public void yd_d_tpl_data(final Handler handler, final int what, final String dtname, final int did) {
		new Thread(new Runnable() {

			public void run() {
				String url = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/d.xt?sys=1";
				// The server returns the raw response string, which is passed back unparsed as the
				// message object.
				String postString = "cmd=yd_d_tpl_data&dtname=" + dtname + "&did=" + did + "&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "");
				String result = HttpUtil.httpPost(url, postString);
				Message m = handler.obtainMessage();
				m.obj = result;
				m.what = what;
				m.sendToTarget();

			}
		}).start();
	}

	public void downLoadfile(final Handler handler, final int what, final String filemd) {
		new Thread(new Runnable() {

			public void run() {
				try {
					// For example, filemd "abc" requests "mpinf_down.xt?abc.gz" and saves the
					// download as buildcustomer/abc.gz.
					String url = BaseUtils.getLocalProperty("URL", context) + "/system/mpinf_down.xt?" + filemd
							+ ".gz";
					String Path = Environment.getExternalStorageDirectory() + File.separator
							+ "belnetia/yingdan/buildcustomer/";
					File file = new File(Path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The message object is this Boolean download result. An exception skips the
					// message entirely, so the caller hears nothing.
					boolean result = HttpUtil.sync_d_mp_file(url, Path + filemd + ".gz");
					Message m = handler.obtainMessage();
					m.obj = result;
					m.what = what;
					m.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Needs downLoadfile's gzip file at the same path first. It runs synchronously and sends a
	 * message only when decompression and JSON parsing both succeed. Any failure just logs, with
	 * no message.
	 */
	public void doUncompress(final Handler handler, final int what, final String filemd) {
		String Path = Environment.getExternalStorageDirectory() + File.separator + "belnetia/yingdan/buildcustomer/";
		String p1 = Path + filemd + ".gz";
		String p2 = Path + filemd;
		try {
			if (GZIP.doUncompressFile(p1)) {
				BufferedReader br = new BufferedReader(new FileReader(p2));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				// readLine drops line breaks, so the lines are joined directly; this is harmless
				// for JSON but changes multi-line string content.
				while ((line = br.readLine()) != null) {
					buffer.append(line);
				}
				br.close();
				JSONObject newJson = new JSONObject(buffer.toString());

				// Both the archive and the extracted file are removed only after a successful
				// parse, so a failed parse leaves them on disk.
				FileUtil.delectFile(p1);
				FileUtil.delectFile(p2);

				Message m = handler.obtainMessage();
				m.obj = newJson;
				m.what = what;
				m.sendToTarget();

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void up(final Handler handler, final int what, final int db_did, final String tpl_id, final String dtname,
			final String jsonStr) {
		new Thread(new Runnable() {

			public void run() {
				String url = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/u.xt?sys=1";
				String postString = "cmd=yd_u_tpl_data&tpl_id=" + tpl_id + "&dtname=" + dtname + "&did=" + db_did
						+ "&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn="
						+ sp.getString("ccn", "") + "&data=" + URLEncoder.encode(jsonStr);
				String result = HttpUtil.httpPost(url, postString);
				Message m = handler.obtainMessage();
				m.obj = result;
				m.what = what;
				m.sendToTarget();

			}
		}).start();
	}
}
