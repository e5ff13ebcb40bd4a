package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.yingdan.R;

/**
 * Shows one quick photo (extras filename, comname).
 */
public class KuaiPaiPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_kuaipaiphoto);
		Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.kuaipaiphoto_comname)).setText(b.getString("comname"));
		((ImageView) findViewById(R.id.kuaipaiphoto_imageview)).setImageBitmap(BitmapFactory.decodeFile(b.getString("filename")));
		findViewById(R.id.kuaipaiphoto_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
