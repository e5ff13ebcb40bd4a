/*
 * Confirms or reports a scanned login code, choosing its mode from the ok extra of the launching
 * intent. When ok is true, the button sends qrCode through doScanLogin.scanLogin. Otherwise the
 * screen shows err and the button returns result 105. The Handler receives the server's JSON reply
 * as message 0 and finishes the screen on success and on failure, showing err in a toast on
 * failure.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.yingdan.action.doScanLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanLoginActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView err;
	private Button btn;

	private boolean ok;
	private Handler handler;
	private Intent intent;
	private ProgressDialog pBar;
	private String qrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanlogin);

		back = (ImageView) findViewById(R.id.scanlogin_btn_back);
		back.setOnClickListener(this);

		err = (TextView) findViewById(R.id.scanlogin_err);

		btn = (Button) findViewById(R.id.scanlogin_btn);
		btn.setOnClickListener(this);

		intent = getIntent();
		// A missing extra defaults to false, so the screen falls into the retry mode.
		ok = intent.getBooleanExtra("ok", false);
		if (ok) {
			btn.setText("登录");
			qrCode = intent.getStringExtra("qrCode");
		} else {
			btn.setText("重新扫码登录");
			err.setText(intent.getStringExtra("err"));
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {
					pBar.dismiss();
					JSONObject json;
					try {
						json = new JSONObject((String) msg.obj);
						Log.i("##debug", json.toString());
						if (json.getInt("ok") == 0) {
							// 登录成功
							finish();

						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									json.getString("err"), Toast.LENGTH_LONG);
							toast.show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

					break;
				}
			}
		};

	}

	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.scanlogin_btn_back:
			// Finishing without setResult returns RESULT_CANCELED, which MoreActivity does not
			// treat as a rescan request.
			finish();
			break;
		case R.id.scanlogin_btn:
			if (ok) {
				// 去登录
				createpBar();
				doScanLogin.doScanLogin(getApplicationContext()).scanLogin(handler, 0, qrCode);
			} else {
				// Sends back the launching intent as data; MoreActivity reacts only to the code
				// 105 and reopens the scanner.
				setResult(105, intent);
				finish();
			}
			break;
		default:

			break;
		}
	}
	
	// 创建进度条
	public void createpBar() {
		pBar = new ProgressDialog(this);
		pBar.setMessage("请稍后...");
		pBar.show();
	}

}
