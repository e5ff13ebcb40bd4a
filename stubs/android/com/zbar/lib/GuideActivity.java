/*
 * Stand-in for the first-use guide of the ZBar scanner module (com.zbar.lib.GuideActivity): shows
 * how to scan, remembers in "UserInfo" that it was seen (isqrCode) and returns 105 so that the
 * caller opens the scanner.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("扫一扫：对准网页或名片上的二维码，无需按键，识别后自动打开");
		Button start = new Button(this);
		start.setText("开始扫描");
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putBoolean("isqrCode", true).commit();
				setResult(105);
				finish();
			}
		});
		layout.addView(text);
		layout.addView(start);
		setContentView(layout);
	}
}
