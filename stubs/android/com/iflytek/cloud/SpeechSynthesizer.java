// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the cloud speech synthesiser.
// There is no audio output here: speaking takes about 250 ms per character of main-thread time and
// reports begin, buffer, progress in tenths, pause/resume and completion to its listener.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private SynthesizerListener listener;
	private String text;
	private int percent;
	private boolean paused;

	private final Runnable step = new Runnable() {
		public void run() {
			percent += 10;
			listener.onSpeakProgress(percent, 0, percent * text.length() / 100);
			if (percent < 100) {
				next();
			} else {
				SynthesizerListener l = listener;
				listener = null;
				l.onCompleted(null);
			}
		}
	};

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		final SpeechSynthesizer s = new SpeechSynthesizer();
		if (listener != null)
			s.main.post(new Runnable() {
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		return s;
	}

	/**
	 * Ignored here, always true; the SDK applies each parameter, such as the voice.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener l) {
		stopSpeaking();
		this.text = text;
		listener = l;
		percent = 0;
		paused = false;
		l.onSpeakBegin();
		l.onBufferProgress(100, 0, text.length(), null);
		next();
		return ErrorCode.SUCCESS;
	}

	private void next() {
		main.postDelayed(step, 25L * Math.max(1, text.length()));
	}

	public void pauseSpeaking() {
		if (listener != null && !paused) {
			paused = true;
			main.removeCallbacks(step);
			listener.onSpeakPaused();
		}
	}

	public void resumeSpeaking() {
		if (listener != null && paused) {
			paused = false;
			listener.onSpeakResumed();
			next();
		}
	}

	public void stopSpeaking() {
		main.removeCallbacks(step);
		listener = null;
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
