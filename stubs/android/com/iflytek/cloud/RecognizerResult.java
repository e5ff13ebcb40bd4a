// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): one dictation result (JSON text).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
