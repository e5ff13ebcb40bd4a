// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): its camera screen. There is
// no camera here: the picture it takes is the image file a run hands in with setPicture(path).
// The shot is stored under the SDK's folder as <uuid>.jpg, reported (index 0) and uploaded.
package cn.ocrsdk.uploadSdk;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class OcrActivityCamera extends Activity {
	private static String picture;

	public static synchronized void setPicture(String path) {
		picture = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path;
		synchronized (OcrActivityCamera.class) {
			path = picture;
			picture = null;
		}
		if (path != null && new File(path).isFile()) {
			String uuid = UUID.randomUUID().toString();
			OcrServer server = OcrServer.getServer(getApplication());
			try {
				FileInputStream in = new FileInputStream(path);
				FileOutputStream out = new FileOutputStream(server.image(uuid));
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0)
					out.write(b, 0, n);
				in.close();
				out.close();
				server.taken(uuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
