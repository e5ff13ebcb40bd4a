package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 速录: records a voice note (.amr) into FileManager.path and lists it with the recordings.
 */
public class SuLuActivity extends Activity implements View.OnClickListener {
	private MediaRecorder recorder;
	private Button btn;
	private String fileName;
	private long start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sulu);
		// Called before FileManager.path is read below.
		FileManager.getPath(getSharedPreferences("UserInfo", MODE_PRIVATE).getString("user", ""));
		btn = (Button) findViewById(R.id.sulu_btn);
		btn.setOnClickListener(this);
		findViewById(R.id.sulu_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sulu_back) {
			finish();
		} else if (recorder == null) {
			FileManager.getFileManager().createDir();
			// Named to the second, so two recordings started in the same second get the same file
			// name.
			fileName = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".amr";
			try {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(FileManager.path + fileName);
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				// Reset, so the next tap tries to start again instead of stopping.
				recorder = null;
				Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Taken after start(), so the duration leaves out setup time.
			start = System.currentTimeMillis();
			btn.setText("停止");
		} else {
			// Stopped and released before the file size is read, so the size covers the finished
			// file.
			recorder.stop();
			recorder.release();
			recorder = null;
			Date now = new Date();
			SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
			Quick quick = new Quick();
			quick.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			quick.setLast_Modify(now.getTime());
			quick.setOwner(sp.getString("part", null));
			quick.setType(1);
			quick.setTitle(fileName);
			quick.setFileName(fileName);
			quick.setFileSize((int) new File(FileManager.path + fileName).length());
			// Whole seconds, truncated: 4.9 s is stored as 4.
			quick.setRecSecond((int) ((now.getTime() - start) / 1000));
			QuickDB quickDB = new QuickDB(this);
			quickDB.save(quick);
			quickDB.close();
			Intent intent = new Intent(this, WDLiShiActivity.class);
			// Makes the history open on the recordings list.
			intent.putExtra("sulu", "sulu");
			startActivity(intent);
			finish();
		}
	}
}
