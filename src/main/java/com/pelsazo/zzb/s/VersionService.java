package com.pelsazo.zzb.s;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Downloads the new APK to saveDir/apkName, telling the handler (what 3) its progress as the
 * welcome screen's download does: {"type":"df","err","stat":"downloading"|"end","jd":percent}.
 */
public class VersionService {
	public static void downapk(Handler h, String url, String saveDir, String apkName) {
		try {
			File dir = new File(saveDir);
			dir.mkdirs();
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(new File(dir, apkName));
			byte[] buf = new byte[1024];
			int c, done = 0;
			while ((c = is.read(buf)) != -1) {
				os.write(buf, 0, c);
				done += c;
				send(h, "", "downloading", length > 0 ? done * 100 / length : 0);
			}
			os.close();
			is.close();
			send(h, "", "end", 100);
		} catch (Exception e) {
			e.printStackTrace();
			send(h, "下载失败，请检查重试。", "", 0);
		}
	}

	private static void send(Handler h, String err, String stat, int jd) {
		try {
			Message msg = h.obtainMessage(3);
			msg.obj = new JSONObject().put("type", "df").put("err", err).put("stat", stat).put("jd", jd + "");
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
