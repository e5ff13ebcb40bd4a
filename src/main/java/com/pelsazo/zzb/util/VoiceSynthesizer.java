/*
 * Reads a text aloud with cloud speech synthesis inside a modal dialog and tells the caller's
 * Handler when it finishes. The constructor creates the synthesizer, and its init callback either
 * shows an error dialog or sets parameters and starts speaking. A successful start opens the
 * progress dialog with a pause/resume button and a cancel button. Progress callbacks move the bar,
 * and a completion without error tears down the synthesizer, closes the dialog and sends a code
 * chosen by isShow.
 */
package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.pelsazo.yingdan.R;

public class VoiceSynthesizer {
	StringBuilder builder = new StringBuilder();
	String text = "";
	private SpeechSynthesizer mTts = null;
	String title = "";
	/**
	 * Playback state toggled by the dialog button, either "play" or "pause"; any other value makes
	 * the button do nothing.
	 */
	String status = "play";

	Activity context;
	Handler handler;
	/**
	 * Selects the completion message: "isShow" sends 3, "noShow" sends 1, and any other value
	 * sends nothing.
	 */
	String isShow;

	ProgressBar mypro;

	public VoiceSynthesizer(Activity context, String title, String text, String isShow, final Handler handler) {
		this.context = context;
		this.handler = handler;
		this.text = text;
		this.isShow = isShow;
		this.title = title;
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
	}

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				showErr("初始化失败,错误码：" + code);
			} else {
				showSynDialog(text);
			}
		}
	};

	public void showSynDialog(String text) {
		setParam();
		int code = mTts.startSpeaking(text, mTtsListener);
		// A nonzero return from startSpeaking means no playback began, so the code is shown
		// instead of the progress dialog.
		if (code != 0) {
			showErr(code + "");
		} else {
			progress();
		}
	}

	public void showErr(String code) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("错误代码：" + code)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	public void progress() {
		View view = LayoutInflater.from(context).inflate(R.layout.dia, null);
		mypro = (ProgressBar) view.findViewById(R.id.myView_ProgressBar);
		final ImageView btn = (ImageView) view.findViewById(R.id.dia_btn_zt);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status.equals("play")) {
					// 暂停播放
					mTts.pauseSpeaking();
					// 状态
					status = "pause";
					// The button shows the play image while paused and the stop image while
					// playing.
					btn.setBackgroundResource(R.drawable.listendayrep_play);
				} else if (status.equals("pause")) {
					// 继续播放
					mTts.resumeSpeaking();
					// 状态
					status = "play";
					btn.setBackgroundResource(R.drawable.listendayrep_stop);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 提醒标题
		if (title.length() > 0) {
			builder.setTitle(title);
		} else {
			builder.setTitle("日报");
		}
		// Not cancelable, so the dialog closes only through this button or on completion. The
		// button stops and destroys the synthesizer.
		builder.setView(view).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stop();
			}
		});
		// 创建提醒
		dialog = builder.show();
	}

	Dialog dialog = null;

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			mypro.setProgress(percent);
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
				stop();
				dialog.dismiss();
				if (isShow.equals("isShow")) {
					handler.sendEmptyMessage(3);
				} else if (isShow.equals("noShow")) {
					handler.sendEmptyMessage(1);
				}

			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * Destroys the synthesizer and clears mTts, so after stop this instance cannot speak, pause or
	 * resume again; a new VoiceSynthesizer is needed.
	 */
	public void stop() {
		mTts.stopSpeaking();
		mTts.destroy();
		mTts = null;
	}

	// 参数设置
	private void setParam() {
		// 清空参数
		mTts.setParameter("params", null);
		// 设置合成
		mTts.setParameter("engine_type", "cloud");
		// 设置发音人
		mTts.setParameter("voice_name", "xiaoyan");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
	}
}
