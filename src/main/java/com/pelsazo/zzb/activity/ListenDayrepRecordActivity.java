/*
 * Records a spoken reply to an mp3 file while a chronometer shows the elapsed time. With the SD
 * card present, it ensures the target directory exists and starts two threads sharing one blocking
 * queue. Mp3RecordingThread fills the queue with short[] buffers, and Mp3EncodeThread writes them
 * to filepath/fileName.mp3. The statu string moves from "initali" to "play" to "stop" and gates
 * stop, so only the first stop request takes effect. stop stores the duration in
 * ListenDayrep.audioTime, signals ListenDayrep.handler and finishes.
 */
package com.pelsazo.zzb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.example.mp3encodedemo.Mp3RecordingThread;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.util.ListenDayrep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.FileUtil;

public class ListenDayrepRecordActivity extends BaseActivity {



	private String filepath;

	private String title;
	private String statu = "initali";
	private Chronometer chronometer;
	private String fileName = null;

	private Button complete, giveup;

	private Handler mHandler;

	/**
	 * Shared hand-off between the recording and encoding threads; record_start clears it so
	 * buffers left from an earlier run are not encoded.
	 */
	private BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<short[]>();
	private Mp3RecordingThread recordingThread;
	private Mp3EncodeThread mp3EncodeThread;
	int minBufferSize;

	TextView tv_title;
	@Override
	protected void setContent() {
		super.setContent();
		setTheme(R.style.Transparent); 
		setContentView(R.layout.listendayreprecord);

		Bundle bundle = getIntent().getExtras();
		fileName = bundle.getString("filename");
		filepath = bundle.getString("filepath");
		title=bundle.getString("title");
		tv_title=(TextView) this.findViewById(R.id.listendayreprecord_title);
		tv_title.setText("语音回复："+title);

		chronometer = (Chronometer) this.findViewById(R.id.sulu_chrononmeter);

		complete = (Button) this.findViewById(R.id.listendayreprecord_btn_complete);
		giveup = (Button) this.findViewById(R.id.listendayreprecord_btn_giveup);
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (statu.equals("play"))
					stop(1);
			}
		});

		giveup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (statu.equals("play"))
					stop(0);
			}
		});

		// This handler is passed to the recording thread; what == 0 ends the recording as a
		// completed reply, but only while still recording.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0:
					if (statu.equals("play"))
						stop(1);
					break;

				}
				super.handleMessage(msg);
			}

		};
		// Without an SD card nothing is recorded, and confirming the dialog sends ListenDayrep
		// message 1, the same code used when a reply is given up.
		if (FileUtil.isSD()) {
			if (!FileUtil.isExistDir(filepath))
				FileUtil.createDirs(filepath);
			start();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("没有检测到SD卡.")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ListenDayrep.handler.sendEmptyMessage(1);
								}
							});
			alertDialog.show();
		}
	}

	private void start() {
		statu = "play";
		chronometer.setVisibility(View.VISIBLE);
		// Setting the base to now makes the chronometer count from 00:00.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		chronometer.setFormat("%s");
		record_start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clears the queue before either thread starts, so the encoder only sees buffers from this
	 * recording.
	 */
	public void record_start() {
		recordQueue.clear();
		recordingThread = new Mp3RecordingThread(mHandler, recordQueue, true);
		recordingThread.start();
		mp3EncodeThread = new Mp3EncodeThread(recordQueue, filepath, 
				fileName + ".mp3");
		mp3EncodeThread.start();

	}

	public void record_stop() {
		recordingThread.stopRecording();
		mp3EncodeThread.stopMp3Encode();
	}

	/**
	 * statu is set first so later clicks, the handler and onDestroy do not run stop again. For
	 * example, chronometer text "02:05" gives 5 + 2 * 60 = 125 seconds in ListenDayrep.audioTime.
	 * If parsing fails, audioTime keeps its previous value. Option 0 sends message 1 (give up) and
	 * option 1 sends message 5 (complete).
	 */
	public void stop(int option) {
		statu = "stop";
		chronometer.stop();
		try {
			String timer = (String) chronometer.getText();
			DateFormat dataformat = new SimpleDateFormat("mm:ss");
			Date d = dataformat.parse(timer);
			int seconds = d.getSeconds();
			int minutes = d.getMinutes();
			int time = seconds + minutes * 60;
			ListenDayrep.audioTime=time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The duration is captured before the threads are stopped and before ListenDayrep is
		// signalled, so the value is already set when the message arrives.
		record_stop();
		if (option == 0) {
			ListenDayrep.handler.sendEmptyMessage(1);
		} else if (option == 1) {
			ListenDayrep.handler.sendEmptyMessage(5);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving while recording (back) gives the reply up, so the threads and microphone are freed.
		if (statu.equals("play"))
			stop(0);
	}
}
