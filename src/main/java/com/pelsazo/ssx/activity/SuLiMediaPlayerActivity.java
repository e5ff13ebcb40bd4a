package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.yingdan.R;

/**
 * Plays one recording; extra "path" is the file name inside FileManager.path.
 */
public class SuLiMediaPlayerActivity extends Activity {
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sulimediaplayer);
		String name = getIntent().getStringExtra("path");
		((TextView) findViewById(R.id.sulimediaplayer_name)).setText(name);
		findViewById(R.id.sulimediaplayer_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		try {
			player = new MediaPlayer();
			// The extra is appended to FileManager.path with no separator added.
			player.setDataSource(FileManager.path + name);
			// prepare() is synchronous and runs on the UI thread.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A missing or unplayable file only shows a toast, and the screen stays open.
			Toast.makeText(this, "无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// A player that failed during setup is released here too.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
