/*
 * Stand-in for the ZBar camera QR scanner screen (com.zbar.lib.CaptureActivity). There is no camera
 * here: the "camera frame" is what the run hands over, either decoded text in the system property
 * zbar.text, or an image file named by the system property zbar.image, which is decoded with zxing.
 * A found code is returned with resultCode 104 and extra "qrCode"; with nothing found the screen
 * says so and stays until the user goes back.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.FileInputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER);
		view.setText("将二维码放入框内，即可自动扫描");
		setContentView(view);
		String code = scan();
		if (code != null) {
			setResult(104, new Intent().putExtra("qrCode", code));
			finish();
		} else {
			view.setText("未识别到二维码");
		}
	}

	private String scan() {
		String text = System.getProperty("zbar.text");
		if (text != null && text.length() > 0)
			return text;
		String image = System.getProperty("zbar.image");
		Bitmap bmp;
		try {
			FileInputStream in = new FileInputStream(image);
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			return null;
		}
		if (bmp == null)
			return null;
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
