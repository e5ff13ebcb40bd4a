package xt.crm.mobi.o.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Files on the external storage. */
public class FileUtil {
	public static boolean isSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void delectFile(String path) {
		File f = new File(path);
		if (f.isFile()) {
			f.delete();
		}
	}

	public static void deleteFile(String path) {
		delectFile(path);
	}

	public static boolean isExistDir(String path) {
		return new File(path).exists();
	}

	public static void createDirs(String path) {
		new File(path).mkdirs();
	}

	public static void createFile(String path) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		f.createNewFile();
	}

	/** The file's bytes as Base64 text, or "" when it cannot be read. */
	public static String getFileBase64(String path) {
		try {
			File f = new File(path);
			byte[] buf = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int off = 0, n;
			while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
				off += n;
			}
			in.close();
			return Base64.encode(buf);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
