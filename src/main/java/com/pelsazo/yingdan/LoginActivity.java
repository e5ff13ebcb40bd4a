/*
 * Shows a login form for user name, company and password, and enables the login button only while
 * all three fields are filled. On a click it hands the credentials to doLogin along with a Handler
 * that receives the outcome as message codes. That Handler runs on the main thread and is where
 * the progress dialog is closed, where error toasts appear, and where code 7 opens the main
 * screen, starts background services and switches the local database. A preferences file named
 * UserInfo holds the remember-me flag and, when set, the trimmed lowercase user and company; this
 * class never writes the password there.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.elrolix.baidu.LBS_Service;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.action.doLogin;
import com.pelsazo.yingdan.action.doWelcome;
import com.pelsazo.zzb.service.MainService;

import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.WifiUtil;

public class LoginActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private Handler handler;
	private Button login;
	private Button register;
	private EditText username;
	private EditText cominput;
	private EditText pass;
	/**
	 * Built anew by each createpBar call and cancelled by closepBar; stays null until the first
	 * login attempt.
	 */
	ProgressDialog pBar;
	private doLogin dologin;
	private CheckBox saveInfoCheckbox;
	/**
	 * Mirrors the checkbox; loaded in onStart and written back on every toggle and again in
	 * onStop.
	 */
	boolean saveInfo;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		dologin = doLogin.doLogin(getApplicationContext());

		username = (EditText) findViewById(R.id.username);
		cominput = (EditText) findViewById(R.id.company);
		pass = (EditText) findViewById(R.id.password);
		saveInfoCheckbox = (CheckBox) findViewById(R.id.checkbox_saveinfo);
		saveInfoCheckbox.setOnCheckedChangeListener(this);

		// Codes 4 and 5 come from the click listener below; 0 and 1 only close the dialog (1 also
		// finishes), 6 shows msg.obj and 7 completes a login.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {
					closepBar();
				}
					break;
				case 1: {
					closepBar();
					finish();
				}
					break;
				case 4: {
					closepBar();
					// 网络错误提示
					Toast toast = Toast.makeText(LoginActivity.this,
							"网络不可用，请检查重试", Toast.LENGTH_SHORT);
					toast.show();

				}
					break;
				case 5: {
					closepBar();
					// 请输入帐号密码
					Toast toast = Toast.makeText(LoginActivity.this,
							"请完整填写用户名、公司名、密码", Toast.LENGTH_SHORT);
					toast.show();

				}
					break;
				// msg.obj must be non-null, since its toString() becomes the toast text.
				case 6: {
					closepBar();
					// 错误信息提示
					Toast toast = Toast.makeText(LoginActivity.this, msg.obj
							.toString(), Toast.LENGTH_LONG);
					toast.show();

				}
					break;
				case 7: {
					closepBar();
					// Order on success: sync, open the main screen, start services, optional SMS
					// observer broadcast, database switch, then finish this screen.
					doWelcome doWel = doWelcome.doWelcome(LoginActivity.this
							.getApplicationContext());
					doWel.sync_d_su();

					Intent intent = new Intent(LoginActivity.this,
							YingDanActivity.class);
					LoginActivity.this.startActivity(intent);

					LBS_Service.actionStart(getApplicationContext());
					
					MainService.serStart(getApplicationContext());

					// The broadcast goes out only when the stored int cti_caiji equals 1; a
					// missing key defaults to 0 and skips it.
					if (sp.getInt("cti_caiji", 0) == 1) {
						Intent i = new Intent(
								"com.pelsazo.yingdan.broadcast.startSmsObserver");
						sendBroadcast(i);
					}

					// The database key is the two stored strings joined, e.g. ccn "abc" and part
					// "01" give "abc01"; a missing key adds an empty string.
					BaseContentProvider.switchDatabase(getApplicationContext(),
							sp.getString("ccn", "") + sp.getString("part", ""));
					LoginActivity.this.finish();

				}
					break;
				}
			}
		};
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 检查网络是否可用
				if (WifiUtil.HttpTest(LoginActivity.this).equals("ok")) {

					// Lengths are checked on untrimmed text, so a field holding only spaces counts
					// as filled here even though it is trimmed before sending.
					if (auth(username.getText().toString(), cominput.getText()
							.toString(), pass.getText().toString())) {

						createpBar();
            // The password is lowercased, passed through MD.getMD5Str, prefixed with the local
            // appkey property and passed through MD.getMD5Str again, so "Secret" and "secret" send
            // the same value.
            dologin.login(username.getText().toString().trim().toLowerCase(),
								cominput.getText().toString().trim()
										.toLowerCase(),
								MD
										.getMD5Str(BaseUtils.getLocalProperty(
												"appkey",
												LoginActivity.this)
												+ MD.getMD5Str(pass.getText()
														.toString()
														.toLowerCase())),
								handler);
					} else {
						handler.sendEmptyMessage(5);
					}

				} else {
					handler.sendEmptyMessage(4);
				}

			}
		});

		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Uri uri = Uri
						.parse("http://signup.example/free/register.xt");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		// Each of the three watchers re-runs auth() after every edit, so the button follows the
		// current field contents.
		pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				auth();
			}
		});

		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				auth();

			}
		});
		cominput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				auth();

			}
		});

	}

	/**
	 * Also runs when onStart restores saved text, because setText fires the watchers.
	 */
	public void auth() {
		if (username.getText().toString().length() > 0
				&& cominput.getText().toString().length() > 0
				&& pass.getText().toString().length() > 0) {
			login.setEnabled(true);
		} else {
			login.setEnabled(false);
		}
	}

	/**
	 * The same non-empty test as auth(), applied to the given strings at click time; the
	 * parameters shadow the fields of the same names.
	 */
	public boolean auth(String username, String cominput, String pass) {
		boolean ok = false;
		if (username.length() > 0 && cominput.length() > 0
				&& pass.length() > 0) {
			ok = true;
		}
		return ok;
	}

	public void createpBar() {
		pBar = new ProgressDialog(this);
		pBar.setMessage("登录中...");
		pBar.show();
	}

	/**
	 * The null check covers codes 4 and 5 being posted before any dialog exists.
	 */
	public void closepBar() {
		if (pBar != null) {
			pBar.cancel();
		}
	}

	/**
	 * Moves the whole task behind other apps instead of finishing, so this screen stays alive.
	 */
	@Override
	public void onBackPressed() {
		// 跳至桌面
		moveTaskToBack(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		saveInfo = isChecked;

		// Committed at once, not only in onStop.
		sp.edit().putBoolean("save_info", saveInfo).commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
		saveInfo = sp.getBoolean("save_info", false);
		// setChecked fires onCheckedChanged only when the state changes, and that writes back the
		// same value.
		saveInfoCheckbox.setChecked(saveInfo);
		Log.d("debug", ">>s>> " + saveInfo);

		if (saveInfo) {
			username.setText(sp.getString("user", ""));
			cominput.setText(sp.getString("com", ""));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("save_info", saveInfo);
		Log.d("debug", ">>e>> " + saveInfo);

		// With the flag off, earlier user and com values stay stored but onStart does not restore
		// them.
		if (saveInfo) {
			editor.putString("user", username.getText().toString().trim().toLowerCase());
			editor.putString("com", cominput.getText().toString().trim().toLowerCase());
		}
		editor.commit();
	}
}
