package com.pelsazo.zzb;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belnetia.base.utils.JsonHelper;

/**
 * 网页模块共用的WebChromeClient：显示加载进度，按缓存的标题表（menu_web_title / menu_web_title_c_flag）
 * 报告页面标题，打开文件选择
 */
public class BaseWebChromeClient extends WebChromeClient {
	private ProgressBar mProgress;
	private DrawerMenuActivity.DrawerMenuCallback mCallback;

	public BaseWebChromeClient(ProgressBar progress, DrawerMenuActivity.DrawerMenuCallback callback) {
		mProgress = progress;
		mCallback = callback;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mProgress.setProgress(newProgress);
		// The bar hides once progress reaches 100.
		mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The title comes from the page URL, not the page's own title. null lets the callback show
		// the menu title.
		mCallback.onTitleChange(getTitle(view, view.getUrl()));
	}

	/**
	 * 先按 a= 查标题，再按 c= 查；都没有时返回null（显示菜单标题）
	 */
	private String getTitle(View view, String url) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		String result = null;
		// Both tables are parsed again for each title, so a changed cache takes effect at once.
		WebTitleData dt = (WebTitleData) JsonHelper.convertToObject(sp.getString("menu_web_title", "{}"), WebTitleData.class);
		if (dt != null)
			result = dt.getTitle(url);
		if (result == null) {
			WebTitleDataCFlag c = (WebTitleDataCFlag) JsonHelper.convertToObject(sp.getString("menu_web_title_c_flag", "{}"), WebTitleDataCFlag.class);
			if (c != null)
				result = c.getTitle(url);
		}
		return result;
	}

	// Android 4.1-4.4
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mCallback.openFileChooser(uploadMsg);
	}

	// Android 5.0+
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		mCallback.openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// A cancel passes null through, which the WebView needs before it can open a
				// chooser again.
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		});
		// true means this client handles the chooser and owes filePathCallback a value.
		return true;
	}
}
