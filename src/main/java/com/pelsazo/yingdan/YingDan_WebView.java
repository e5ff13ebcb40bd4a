package com.pelsazo.yingdan;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Touch events go on to the web view's own handling, so the page scrolls and follows taps.
 */
public class YingDan_WebView extends WebView{
	public YingDan_WebView(Context context) {
		super(context);
	}

	private WebView webView;

	/**
	 * Not a constructor despite the name; it always returns null.
	 */
	public WebView YingDan_WebView (Context context) {
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

}
