package com.pelsazo.zzb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页模块共用的WebViewClient：页面内的跳转都交给回调的loadUrl处理（拦截电话、下载、登录页等），
 * 通知开始加载，连接失败时显示本地错误页并通知回调
 */
public class BaseWebViewClient extends WebViewClient {
	public static final String MISS_PAGE = "file:///android_asset/miss.html";
	private ProgressBar mProgress;
	private DrawerMenuActivity.DrawerMenuCallback mCallback;
	private Activity mActivity;

	public BaseWebViewClient(ProgressBar progress, DrawerMenuActivity.DrawerMenuCallback callback, Activity activity) {
		mProgress = progress;
		mCallback = callback;
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView loading the URL itself, so a page opens only if the
		// callback loads it.
		mCallback.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mProgress.setVisibility(View.VISIBLE);
		// Loading the error page fires this too; skipping it keeps the error from counting as a
		// new load.
		if (!MISS_PAGE.equals(url))
			mCallback.onStartLoad();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// No error page once the activity is finishing.
		if (mActivity.isFinishing())
			return;
		// The failed load is stopped before the error page is loaded in its place.
		view.stopLoading();
		view.loadUrl(MISS_PAGE);
		mCallback.onConnectFail(errorCode, description, failingUrl);
	}
}
