/*
 * Decides the app's first screen and runs an update check before showing it. On a first run
 * FirstComeInActivity is shown, and init starts only if that screen returns result code 1; on
 * later runs init is called at once. init builds a handler whose message codes drive the flow: 0
 * enters the app, 1 offers an update, 2 starts the apk download and 3 reports its progress. The
 * doWel and pBar fields are shared between these steps. The version check starts half a second
 * after init.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.elrolix.baidu.LBS_Service;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.action.doWelcome;
import com.pelsazo.zzb.service.MainService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	private Handler handler;
	private SharedPreferences sp;
	private doWelcome doWel;
	private ProgressDialog pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// isfirstcome defaults to true, so a device with no saved flag takes the first-run path.
		if (sp.getBoolean("isfirstcome", true)) {
			Intent intent = new Intent(getApplicationContext(),FirstComeInActivity.class);
			startActivityForResult(intent, 1);
		}else{
			init();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including a cancelled first-run screen, leaves this activity
		// without running init.
		if(resultCode == 1){
			init();
		}
	}
	
	private void init(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Log.i("##debug", msg.what+"不需要升级");
					// For a logged-in user, the database named by the stored ccn and part values
					// joined is selected, the location and main services are started, and the main
					// screen opens. Other users go to login. In both cases this activity then
					// finishes.
					if(sp.getBoolean("islogin", false)){
						BaseContentProvider.switchDatabase(getApplicationContext(),sp.getString("ccn", "")+ sp.getString("part", ""));
						LBS_Service.actionStart(getApplicationContext());
						MainService.serStart(getApplicationContext());
						Intent intent = new Intent(WelcomeActivity.this,YingDanActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
						startActivity(intent);	
					}
					finish();
					break;
				case 1:
					ShowUpDialog(msg.obj.toString());
					break;
				case 2:
				    // The download is requested from doWel with code 3, so its reports come to
				    // case 3 below. The URL and apk name come from local properties, and the file
				    // is saved to a belnetia folder on external storage.
				    pBar = new ProgressDialog(WelcomeActivity.this);
				    pBar.setTitle("正在下载");
				    pBar.setMessage("请稍候...");
				    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    pBar.show();
				    String url = BaseUtils.getLocalProperty("downloadNewVersion",getApplicationContext());
				    String savePath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/";
				    String apkName = BaseUtils.getLocalProperty("update_apkname",getApplicationContext());
				    doWel.downFile(url, savePath, apkName, handler, 3);
					break;
				case 3:
					try {
						JSONObject j = (JSONObject) msg.obj;
						// Only reports of type df are handled; stat and err must be present,
						// otherwise the JSONException is printed and the message dropped.
						if(j.getString("type").equals("df")){
							String stat = j.getString("stat");
							// A non-empty err ends handling of this report, and the isShowing
							// check means only the first failure report toasts and re-enters case
							// 0.
							if(j.getString("err").length()>0){
								// 下载失败：关闭进度框一次，提示后照常进入
								if(pBar.isShowing()){
									pBar.cancel();
									Toast.makeText(WelcomeActivity.this, j.getString("err"), Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(0);
								}
								break;
							}
							// jd is shown as a percentage. A stat of end also closes the dialog
							// and hands over to doWel.update, posted so that it runs after this
							// message is handled.
							pBar.setMessage("下载进度   " + j.getString("jd") + "%");
							if(stat.length()>0 && stat.equals("end")){
								handler.post(new Runnable() {
									public void run() {
										pBar.cancel();
										doWel.update();
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		doWel = doWelcome.doWelcome(getApplicationContext());
		// The check runs 500 ms after init on a new Handler, with the update handler passed to it.
		new Handler().postDelayed(new Runnable(){     
	         public void run() {     
	        	 doWel.checkVersion(handler);
	         } 
	    }, 500);
	}
	/**
	 * Builds the prompt from the installed versionName string and the offered name. Accepting
	 * sends code 2 to start the download; declining sends code 0 to enter the app.
	 */
	protected void ShowUpDialog(String newVerName) {	
		String verName = getString(R.string.versionName);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(",  发现新版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// 下载apk
								handler.sendEmptyMessage(2);
							}

						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							// 设置取消按钮
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {

								// 不更新，继续进入程序
								dialog.cancel();
								handler.sendEmptyMessage(0);
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}
}
