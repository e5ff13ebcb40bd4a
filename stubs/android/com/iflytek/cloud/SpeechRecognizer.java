// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the cloud dictation engine.
// There is no microphone or cloud here: what the user says is the text a run hands in with
// say(String). The engine answers it as the cloud does, as a JSON result of words (ws/cw/w), or
// with error 10118 when nothing was said. Callbacks arrive on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	public static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static String spoken;
	private RecognizerListener listener;

	/** What the user says to the next recognition. */
	public static synchronized void say(String text) {
		spoken = text;
	}

	/** The JSON result for what was said (taken once), or null when nothing was said. */
	public static synchronized String hear() {
		String text = spoken;
		spoken = null;
		if (text == null || text.trim().length() == 0)
			return null;
		try {
			JSONArray ws = new JSONArray();
			for (String w : text.trim().split("\\s+")) {
				JSONObject cw = new JSONObject().put("sc", 0).put("w", w);
				ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
					.put("ws", ws).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public static SpeechError noSpeech() {
		return new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦");
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null)
			MAIN.post(new Runnable() {
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		return new SpeechRecognizer();
	}

	/**
	 * Ignored here, always true; the SDK applies each parameter to the engine.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(final RecognizerListener l) {
		listener = l;
		MAIN.post(new Runnable() {
			public void run() {
				l.onBeginOfSpeech();
			}
		});
		return ErrorCode.SUCCESS;
	}

	/**
	 * The audio is dropped here, where the SDK would recognise it.
	 */
	public int writeAudio(byte[] data, int offset, int length) {
		return ErrorCode.SUCCESS;
	}

	/** Ends the utterance; the result (or the no-speech error) follows. */
	public void stopListening() {
		final RecognizerListener l = listener;
		listener = null;
		if (l == null)
			return;
		final String json = hear();
		MAIN.post(new Runnable() {
			public void run() {
				l.onEndOfSpeech();
				if (json != null)
					l.onResult(new RecognizerResult(json), true);
				else
					l.onError(noSpeech());
			}
		});
	}
}
