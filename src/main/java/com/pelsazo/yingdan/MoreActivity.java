/*
 * Acts as a menu screen whose rows open a drawer menu page, a custom menu screen or a QR scanner,
 * and then drives scan-to-login. A scan result goes to doScanLogin.isScan with this activity's
 * Handler, and the JSON reply decides what ScanLoginActivity is told. That activity can send back
 * result 105 to reopen the scanner. The qrCode field carries the scanned text from
 * onActivityResult to the Handler.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.action.doScanLogin;
import com.pelsazo.zzb.CustomerMenuActivity;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.zbar.lib.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private LinearLayout qgn;
	private LinearLayout zdycd;
	private LinearLayout smdl;

	private Handler handler;
	private ProgressDialog pBar;
	private String qrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		back = (ImageView) findViewById(R.id.more_btn_back);
		back.setOnClickListener(this);
		
		qgn = (LinearLayout) findViewById(R.id.yd_qgn);
		qgn.setOnClickListener(this);
		
		zdycd = (LinearLayout) findViewById(R.id.yd_zjycd);
		zdycd.setOnClickListener(this);

		smdl = (LinearLayout) findViewById(R.id.yd_smdl);
		smdl.setOnClickListener(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply must be a JSON string with an int ok: 0 forwards the scanned code and
				// -1 forwards err. Any other value sends no extras, which ScanLoginActivity reads
				// as ok false.
				switch (msg.what) {
				case 0: {
					// 扫描二维码的结果
					pBar.dismiss();
					Intent intent = new Intent(MoreActivity.this,
							ScanLoginActivity.class);
					try {
						JSONObject json=new JSONObject((String)msg.obj);
						Log.i("##debug",json.toString());
						// 获取服务器获得的数据
						if(json.getInt("ok")==0){
							// 跳转到登录确认界面
							// 获取二维码上信息并传递到登录界面，完成登录
							intent.putExtra("ok", true);
							intent.putExtra("qrCode", qrCode);
						}else if(json.getInt("ok")==-1){
							// 跳转到登录状态界面，提示错误
							intent.putExtra("ok", false);
							intent.putExtra("err", json.getString("err"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// 获取数据出错
						intent.putExtra("ok", false);
						intent.putExtra("err", "扫二维码出现异常，请重新扫码");
					}
					// Request code 105 matches the result code ScanLoginActivity sets when it asks
					// for a rescan.
					MoreActivity.this.startActivityForResult(intent, 105);
				}
					break;
				}
			}
		};

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.more_btn_back:
			finish();
			break;
		case R.id.yd_qgn: {
			Intent intent = new Intent(getApplicationContext(), DrawerMenuActivity.class);
			// The page address is the local URL property with a fixed route appended.
			intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=menu&a=index");

			startActivity(intent);
		}
			break;
		case R.id.yd_zjycd: {
			Intent intent = new Intent(getApplicationContext(),
					CustomerMenuActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.yd_smdl:
			// 扫码登录
			Intent intent = new Intent(getApplicationContext(),
					CaptureActivity.class);
			startActivityForResult(intent, 104);
			break;
		default:

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("##debug", resultCode + "##");
		// Branches on the result code the child set, not on requestCode: 104 comes from the
		// scanner with a qrCode extra, and 105 from ScanLoginActivity asking to scan again.
		if (resultCode == 104) {
			qrCode = data.getStringExtra("qrCode").toString();
			Log.i("##debug", qrCode);
			if (qrCode != null && qrCode.length() > 0) {
				// 把二维码内容跟登录记录传递到服务器端，+是否登录状态
				createpBar();
				// What code 0 routes the reply to the Handler above, which dismisses the dialog
				// shown first.
				doScanLogin.doScanLogin(getApplicationContext()).isScan(handler, 0, qrCode);
			}
		}else if(resultCode==105){
			// 失败继续扫码
			Intent intent = new Intent(getApplicationContext(),
					CaptureActivity.class);
			startActivityForResult(intent, 104);
		}
	}

	// 创建进度条
	public void createpBar() {
		pBar = new ProgressDialog(this);
		pBar.setMessage("请稍后...");
		pBar.show();
	}
}
