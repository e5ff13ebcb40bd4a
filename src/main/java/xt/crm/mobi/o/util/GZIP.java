package xt.crm.mobi.o.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/** Unpacks a downloaded ".gz" file beside itself, under the name without ".gz". */
public class GZIP {
	public static boolean doUncompressFile(String gzPath) {
		if (!gzPath.endsWith(".gz")) {
			return false;
		}
		try {
			InputStream in = new GZIPInputStream(new FileInputStream(gzPath));
			OutputStream out = new FileOutputStream(gzPath.substring(0, gzPath.length() - 3));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
