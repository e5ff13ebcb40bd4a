/*
 * Appends a timestamped line to a per-day log file under external storage, and on each write
 * deletes the file dated exactly three days earlier. File names and timestamps use the device's
 * default time zone.
 */
package cn.elrolix.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import xt.crm.mobi.o.util.FileUtil;

public class WriteLog {

	public static void WriteStringToFile(String str) {

		String savepath = Environment.getExternalStorageDirectory()
				+ File.separator + "/belnetia/yingdan/";

		String filename =TimeStamp2Day(new Date().getTime()) + ".log";

		// 删除三天前写的日志
		long date = new Date().getTime() - 1000 * 60 * 60 * 24 * 3;
		String s_date = TimeStamp2Day(date) + ".log";
		File dfile = new File(savepath + s_date);
		if (dfile.exists()) {
			FileUtil.deleteFile(savepath + s_date);
		}

		File file1 = new File(savepath);
		if (!file1.exists())
			file1.mkdirs();
		File file = new File(savepath + filename);

		try {
			// createNewFile does nothing when the file exists; a failure here is only printed and
			// the FileWriter below tries again.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileWriter fw;
		try {
			fw = new FileWriter(file, true);
			BufferedWriter bw = new BufferedWriter(fw);
			//写入时间
			bw.append(TimeStamp2Date(new Date().getTime()));
			//写入信息
			bw.write(str + "\r\n ");
			bw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String TimeStamp2Date(long timestamp) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(timestamp));
		return date;
	}

	public static String TimeStamp2Day(long timestamp) {
		String date = new SimpleDateFormat("yyyy-MM-dd")
				.format(new java.util.Date(timestamp));
		return date;
	}
}
