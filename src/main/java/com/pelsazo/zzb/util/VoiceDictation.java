/*
 * Runs a cloud speech-to-text dialog for an activity and hands the recognized text to the caller's
 * Handler. The constructor first shows a hint dialog, unless the user has turned it off in
 * preferences, and only then builds and shows the recognizer dialog. Partial results are joined in
 * builder. The last one sets iattext and goes through eventHandler, which forwards it to the
 * caller.
 */
package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.pelsazo.yingdan.R;

public class VoiceDictation {
	StringBuilder builder = new StringBuilder();
	/**
	 * Text of the most recent finished dictation, read by eventHandler when it forwards message 0.
	 */
	String iattext = "";
	public static final String TITLE_DONE = "title_done";
	public static final String TITLE_CANCEL = "title_cancel";

	Handler eventHandler;
	private Toast mToast;
	private RecognizerDialog iatDialog;
	private SpeechRecognizer mIat;
	SharedPreferences sp;
	Activity context;
	Handler handler;

	public VoiceDictation(Activity context, final Handler handler) {
		this.context = context;
		this.handler = handler;

		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		// The flag defaults to true, so the hint is shown until the user confirms it with the box
		// ticked.
		if (sp.getBoolean("vd_dialog_ts", true)) {
			showDialog(context);
		} else {
			initRecognizerDialog();
		}

		// Built without a Looper argument, so it posts to the Looper of the thread running the
		// constructor. Incoming codes 1, 2 and 3 become 2, 3 and 4 for the caller.
		eventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// obtainMessage() leaves what at 0, so the caller receives what 0 with the
					// text in obj.
					Message m = handler.obtainMessage();
					m.obj = iattext;
					m.sendToTarget();
					break;
				case 1:
					handler.sendEmptyMessage(2);
					break;
				case 2:
					handler.sendEmptyMessage(3);
					break;
				case 3:
					handler.sendEmptyMessage(4);
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	public void showDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.voicedictation_dialog, null);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.vd_dialog_cb);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示").setView(view).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The recognizer starts on confirmation whether or not the box is ticked. The box
				// only decides whether later instances skip this hint.
				initRecognizerDialog();
				if (cb.isChecked()) {
					sp.edit().putBoolean("vd_dialog_ts", false).commit();
				}
			}
		});
		alertDialog.show();
	}

	public void initRecognizerDialog() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);

		// The dialog is a window, so it needs the activity's context, as the recognizer does.
		iatDialog = new RecognizerDialog(context, mInitListener);

		// 设置参数
		setParam();

		iatDialog.setListener(recognizerDialogListener);

		Log.i("##debug", iatDialog.toString());
		// 显示听写对话框
		iatDialog.show();
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

			// A nonzero code is only logged; initRecognizerDialog still sets up and shows the
			// dialog.
			if (code != 0) {
				Log.i("##debug", "初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		public void onResult(RecognizerResult results, boolean isLast) {

			// The pieces are collected; with the last one the whole text goes out as message 0.
			String text = JsonParser.parseIatResult(results.getResultString());
			Log.i("##debug", text);
			builder.append(text);
			if (isLast) {
				iattext = builder.toString();
				// Emptying the builder makes the next utterance start fresh instead of appending
				// to this text.
				builder.setLength(0);
				eventHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {

			showTip(error.getPlainDescription(true));
		}

	};

	/**
	 * 参数设置
	 */
	public void setParam() {
		String lag = "mandarin";
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", "cloud");
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// lag is fixed to "mandarin" above, so the else branch runs and sets language zh_cn with
		// accent mandarin.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音前端点: 静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}

	private void showTip(final String str) {
		// Routes the toast update through the activity's UI thread, whatever thread calls showTip.
		// The single Toast is reused, so a new error replaces the shown text.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});

	}
}
