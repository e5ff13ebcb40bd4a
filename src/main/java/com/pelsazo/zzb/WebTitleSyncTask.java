/*
 * A background task that fetches the web title table through NetworkController. It caches the raw
 * reply in the default shared preferences under "menu_web_title".
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelsazo.zzb.shake.NetworkController;

/**
 * 从服务器同步最新的这是的Title数据
 * 
 */
public class WebTitleSyncTask extends AsyncTask<Context, Integer, String> {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "WebMenuSyncTask";

	/**
	 * 上下文
	 */
	private Context mContext;

	@Override
	protected String doInBackground(Context... params) {
		// The first execute argument must be a Context.
		this.mContext = params[0];
		// 同步标题
		NetworkController network = new NetworkController(this.mContext);
		// 从远程接口获取标题数据
		String result = network.getWebTitle();
		// A null reply keeps the old cached titles. The task returns null, so onPostExecute
		// receives null.
		if (result != null) {
			// 更新成功后，本地缓存一份
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
			SharedPreferences.Editor editor = preferences.edit();
			// 缓存最新的Title数据
			editor.putString("menu_web_title", result);
			editor.commit();
		}
		return null;
	}

	// 运行在UI线程中 在doInBackground之后执行
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
