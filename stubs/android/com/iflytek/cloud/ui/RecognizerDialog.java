// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui): the dictation dialog, which
// listens until the speaker stops and hands over the result. What was said is the text a run
// gives SpeechRecognizer.say(String).
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK, no dialog window is shown here.
	 */
	public void show() {
		final RecognizerDialogListener l = listener;
		final String json = SpeechRecognizer.hear();
		SpeechRecognizer.MAIN.post(new Runnable() {
			public void run() {
				if (l == null)
					return;
				if (json != null)
					l.onResult(new RecognizerResult(json), true);
				else
					l.onError(SpeechRecognizer.noSpeech());
			}
		});
	}
}
