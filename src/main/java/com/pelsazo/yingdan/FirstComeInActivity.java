package com.pelsazo.yingdan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The first-run screen. "开始使用" marks the first run as done (sp isfirstcome=false) and
 * returns result code 1, on which the welcome screen goes on.
 */
public class FirstComeInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_come_in);
		findViewById(R.id.first_come_in_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes at once, so the flag is stored before the screen closes. Leaving
				// by Back returns no result 1 and leaves the flag as it was.
				getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("isfirstcome", false).commit();
				setResult(1);
				finish();
			}
		});
	}
}
