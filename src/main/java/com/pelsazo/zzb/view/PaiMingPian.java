/*
 * Runs a card-scanning flow through overlay windows added to the WindowManager. The outer object
 * shows a progress overlay, then scans launcher activities for the apps named by the constants and
 * starts CardActivity with the matches. ContactFloatUtil shows an editable contact form filled
 * from a Bundle and submits it as a customer through Ctrler. It answers the reply with success or
 * error overlays and up to three auto-login retries. The progress bar, the dialogs and the form
 * each add their window when built, and most remove it through FloatView.close.
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.activity.CardActivity;
import com.pelsazo.zzb.activity.TxlsoActivity;
import com.pelsazo.zzb.broadcast.ContactsObserver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

public class PaiMingPian {
	// 名片全能王
	static final String MP1 = "名片全能王";
	/**
	 * Each app is matched on both launcher label and package name; two package names share the MP1
	 * label.
	 */
	static final String packageName1 = "com.intsig.BizCardReader";
	static final String packageName2 = "com.intsig.BCRLite";
	// 经纬名片通
	static final String MP2 = "经纬名片通";
	static final String packageName3 = "com.jingwei.card";

	/**
	 * Matches found by getMP, keyed "0", "1" and so on in the order found. Each value is a JSON
	 * string holding name and pname.
	 */
	JSONObject isHas = new JSONObject();
	Context context;
	/**
	 * Progress overlay shown from construction until the scan result is handed to the handler.
	 */
	ProgressBar pb;

	/**
	 * Shows the progress overlay at once and runs getMP one second later through a Handler on the
	 * calling thread's looper. This local handler shadows the handler field, which getMP uses to
	 * report completion.
	 */
	public PaiMingPian(Context context) {
		this.context = context;
		pb = new ProgressBar(context);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMP();
			}
		}, 1000);
	}

	/**
	 * Leaves context and pb null, while getMP and the completion message both use them.
	 */
	public PaiMingPian() {

	}

	/**
	 * Queries every launcher activity and appends an entry to isHas for each one whose label and
	 * package match a known pair. An app with several launcher activities can therefore be added
	 * more than once.
	 */
	public void getMP() {
		final PackageManager packageMgr = context.getPackageManager();
		Intent mainIntent = new Intent("android.intent.action.MAIN", null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> resovleInfos = packageMgr.queryIntentActivities(
				mainIntent, 0);
		for (ResolveInfo resolve : resovleInfos) {
			Log.i("##debug",
					resolve.loadLabel(packageMgr)
							+ resolve.activityInfo.packageName);
			try {
				if (resolve.loadLabel(packageMgr).toString().equals(MP1)
						&& resolve.activityInfo.packageName
								.equals(packageName1)) {
					JSONObject j = new JSONObject();
					j.put("name", MP1);
					j.put("pname", packageName1);
					// The key is the current size, so keys run 0, 1, 2 without gaps. The value is
					// stored as a string, not as a nested object.
					isHas.put(isHas.length() + "", j.toString());
				}
				if (resolve.loadLabel(packageMgr).toString().equals(MP1)
						&& resolve.activityInfo.packageName
								.equals(packageName2)) {
					JSONObject j = new JSONObject();
					j.put("name", MP1);
					j.put("pname", packageName2);
					isHas.put(isHas.length() + "", j.toString());
				}
				if (resolve.loadLabel(packageMgr).toString().equals(MP2)
						&& resolve.activityInfo.packageName
								.equals(packageName3)) {
					JSONObject j = new JSONObject();
					j.put("name", MP2);
					j.put("pname", packageName3);
					isHas.put(isHas.length() + "", j.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sent whether or not anything matched, so an empty isHas still reaches CardActivity.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before the
	 * delayed getMP can use it. Message 0 closes the progress overlay and opens the selection
	 * screen.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				pb.closeShow();
				showDialogSelect(context);
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Passes all matches to CardActivity as one string extra named json.
	 */
	public void showDialogSelect(final Context activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CardActivity.class);
		intent.putExtra("json", isHas.toString());
		activity.startActivity(intent);
	}

	/**
	 * Keeps one form helper for the whole process. The first call builds it with this context.
	 * Later calls close its current window and reuse it, keeping the first context.
	 */
	public static void showContacts(Context context, Bundle bundle) {
		if (contactFloatUtil == null) {
			contactFloatUtil = new ContactFloatUtil(context);
		} else {
			contactFloatUtil.closeShow();
		}
		contactFloatUtil.show(bundle);
	}

	static ContactFloatUtil contactFloatUtil;

	/**
	 * Shows the contact form overlay and submits it. The json and custype fields remember the last
	 * submission so a relogin retry can resend it.
	 */
	public static class ContactFloatUtil implements View.OnClickListener {
		private Context context;
		public WindowManager wm;
		SharedPreferences sp;
		Ctrler ctrler;
		Bundle bundle;
		Handler handle;
		EditText name;
		EditText mobile;
		EditText company;
		EditText email;
		EditText address;
		EditText website;

		public ContactFloatUtil(Context context) {
			this.context = context;
			ctrler = Ctrler.getInstance(context);
			sp = context.getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			// Handles Ctrler replies and acts only on messages whose obj is a JSONObject. The
			// reply's ok value picks success (1), a shown error message (0) or a login failure
			// (-1).
			handle = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg.obj != null
							&& msg.obj.getClass().getSimpleName()
									.equals("JSONObject")) {
						JSONObject result = (JSONObject) msg.obj;
						try {
							int ok = result.getInt("ok");
							if (ok == 1) {
								int id = result.getInt("cu_id");
								String url = ctrler
										.getSystemProperty("URL");
								TxlsoActivity.showCustomer(url, id);
								pd.closeShow();
								closeShow();
								new AlertDialog2("提示", "客户添加成功！", "再拍一张", "不拍了");
							} else if (ok == 0) {
								pd.closeShow();
								String msg1 = result.getString("errmsg");
								new AlertDialog(msg1);
							} else if (ok == -1) {
								Log.i("##debug", "ok==-1");
								String err = result.getString("err");
								// Only this exact err string leads to a relogin; any other -1
								// reply just closes the progress overlay.
								if (!err.equals("NO LOGIN未登录")) {
									pd.closeShow();
									return;
								}
								// Allows at most three relogin retries per instance; reloginCount is never
								// reset.
								if (reloginCount >= 3) {
									pd.closeShow();
									return;
								}
								// Relogin is tried only when the islogin preference is true, and
								// it defaults to false.
								if (!sp.getBoolean("islogin", false)) {
									pd.closeShow();
									return;
								}
								Autologin();
								reloginCount += 1;
								// Retries 3 s later, without holding up the UI thread, with the
								// json and custype from the last button press.
								handle.postDelayed(new Runnable() {
									public void run() {
										// The retry passes handle again, so its reply comes back
										// here and can trigger another relogin until reloginCount
										// reaches 3.
										ctrler.doAction("action.doContacts",
												sp.getString("sid", ""),
												sp.getString("ssn", ""),
												sp.getString("ccn", ""), custype,
												json, bundle.getString("filepath"),
												handle);
									}
								}, 3000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pd.closeShow();
							// A reply missing an expected key shows its raw text instead.
							new AlertDialog(result.toString());
						}
					}
				}
			};
		}

		/**
		 * Last submitted contact and customer type, kept for the relogin retry.
		 */
		JSONObject json;
		String custype = "";

		int reloginCount = 0;

		/**
		 * Requests a login with the saved user, company and password, plus device info and the
		 * stored screen size, which defaults to 480 by 800. No handler is passed here, so the
		 * retry above is timed by its fixed delay and not by this call's result.
		 */
		final void Autologin() {
			Log.i("##debug", "Autologin()");
			String phone_info = PhoneInfo.getPhoneInfo(context)
					+ "&x="
					+ sp.getInt("x", 480)
					+ "&y="
					+ sp.getInt("y", 800);
			ctrler.doAction("action.doAutoLogin",
					sp.getString("user", ""), sp.getString("com", ""),
					sp.getString("pass", ""), phone_info);
		}

		ProgressBar pd;

		/**
		 * Reuses FloatView's shared static params, so this form and any dragged FloatView work
		 * through one object. The window fills the screen, keeps the soft keyboard visible and
		 * resizes for it. init must run before addView because it builds windowView.
		 */
		public void show(Bundle data) {
			bundle = data;
			wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = FloatView.params;
			params.type = LayoutParams.TYPE_PRIORITY_PHONE;
			params.softInputMode = LayoutParams.SOFT_INPUT_STATE_VISIBLE
					| LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			params.format = PixelFormat.RGBA_8888;
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			params.gravity = Gravity.CENTER_VERTICAL;
			init(data);
			wm.addView(windowView, params);
		}

		private Button floatCloseBtn;
		private View windowView;

		/**
		 * First removes any form still shown, then inflates a fresh one and fills each field from
		 * the bundle's json string. Each field has its own try, so a missing key leaves only that
		 * field blank. If the json does not parse, every field starts blank.
		 */
		public void init(Bundle bundle) {
			closeShow();
			windowView = new FloatView(context);
			windowView = LayoutInflater.from(context).inflate(R.layout.contacts_show,
					null);
			Button cu = (Button) windowView.findViewById(R.id.cust);
			cu.setOnClickListener(this);
			Button grcu = (Button) windowView.findViewById(R.id.gr_cust);
			grcu.setOnClickListener(this);
			JSONObject json = new JSONObject();
			try {
				json = new JSONObject(bundle.getString("json"));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			name = (EditText) windowView.findViewById(R.id.contacts_show_name);
			try {
				name.setText(json.getString("name"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mobile = (EditText) windowView.findViewById(R.id.contacts_show_mobile);
			try {
				mobile.setText(json.getString("phone_mobile"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			company = (EditText) windowView.findViewById(R.id.contacts_show_com);
			try {
				company.setText(json.getString("company"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			email = (EditText) windowView.findViewById(R.id.contacts_show_email);
			try {
				email.setText(json.getString("email_work"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			address = (EditText) windowView.findViewById(R.id.contacts_show_address);
			try {
				address.setText(json.getString("address_work_street"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			website = (EditText) windowView.findViewById(R.id.contacts_show_website);
			try {
				website.setText(json.getString("website"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			floatCloseBtn = (Button) windowView.findViewById(R.id.contacts_show_qx);
			floatCloseBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Starts from the bundle's json, so keys not on the form are sent unchanged, then
			// overwrites the six edited fields. If that json does not parse, the exception skips
			// every put and an empty object is kept.
			json = new JSONObject();
			try {
				json = new JSONObject(bundle.getString("json"));
				json.put("name", name.getText().toString());
				json.put("phone_mobile", mobile.getText().toString());
				json.put("company", company.getText().toString());
				json.put("email_work", email.getText().toString());
				json.put("address_work_street", address.getText().toString());
				json.put("website", website.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Cancel closes the form. Both customer buttons open a progress overlay, save custype
			// for a retry and submit with the session values from preferences; they differ only in
			// the type string.
			switch (v.getId()) {
			case R.id.contacts_show_qx:
				closeShow();
				break;
			case R.id.cust:
				showProgressDialog();
				custype = "cust";
				ctrler.doAction("action.doContacts",
						sp.getString("sid", ""),
						sp.getString("ssn", ""),
						sp.getString("ccn", ""), "cust", json,
						bundle.getString("filepath"), handle);
				break;
			case R.id.gr_cust:
				showProgressDialog();
				custype = "gr_cust";
				ctrler.doAction("action.doContacts",
						sp.getString("sid", ""),
						sp.getString("ssn", ""),
						sp.getString("ccn", ""), "gr_cust", json,
						bundle.getString("filepath"), handle);
				break;
			}
		}

		public void closeShow() {
			FloatView.close(context, windowView);
		}

		public void showProgressDialog() {
			// The ProgressBar constructor adds its overlay at once; the reply handler closes it
			// through pd.
			pd = new ProgressBar(context);
		}

		/**
		 * A full-screen overlay of the card_bg layout, added on construction. Its closeShow
		 * removes the view without checking whether it is still shown.
		 */
		public class Background {
			private WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			private View windowView;

			public Background() {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = LayoutParams.TYPE_PRIORITY_PHONE;
				params.softInputMode = LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
				params.width = LayoutParams.FILL_PARENT;
				params.height = LayoutParams.FILL_PARENT;
				params.alpha = 50f;
				windowView = new FloatView(context);
				windowView = LayoutInflater.from(context).inflate(R.layout.card_bg,
						null);
				wm.addView(windowView, params);
			}

			private void closeShow() {
				wm.removeView(windowView);
			}
		}

		/**
		 * Two-button overlay: the first button starts the contacts observer and closes, the second
		 * only closes.
		 */
		public class AlertDialog2 implements View.OnClickListener {
			private WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			private View windowView;

			public AlertDialog2(String title, String str, String btn1,
					String btn2) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = LayoutParams.TYPE_PRIORITY_PHONE;
				// The window takes no key focus, and with FLAG_NOT_TOUCH_MODAL touches outside its
				// bounds go to the windows behind it.
				params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				params.format = PixelFormat.RGBA_8888;
				params.width = LayoutParams.FILL_PARENT;
				params.height = LayoutParams.FILL_PARENT;
				windowView = new FloatView(context);
				windowView = LayoutInflater.from(context).inflate(R.layout.card_dialog2,
						null);
				TextView t = (TextView) windowView.findViewById(R.id.card_dialog2_title);
				t.setText(title);
				TextView text = (TextView) windowView.findViewById(R.id.card_dialog2_text);
				text.setText(str);
				Button b1 = (Button) windowView.findViewById(R.id.card_dialog2_btn1);
				b1.setText(btn1);
				b1.setOnClickListener(this);
				Button b2 = (Button) windowView.findViewById(R.id.card_dialog2_btn2);
				b2.setText(btn2);
				b2.setOnClickListener(this);
				wm.addView(windowView, params);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.card_dialog2_btn1:
					ContactsObserver.startContactsObserver(context);
					closeShow();
					break;
				case R.id.card_dialog2_btn2:
					closeShow();
					break;
				}
			}

			private void closeShow() {
				FloatView.close(context, windowView);
			}
		}

		/**
		 * One-button overlay that shows a message and is closed by its cancel button.
		 */
		public class AlertDialog implements View.OnClickListener {
			private WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			private View windowView;

			public AlertDialog(String str) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = LayoutParams.TYPE_PRIORITY_PHONE;
				params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				params.format = PixelFormat.RGBA_8888;
				params.width = LayoutParams.FILL_PARENT;
				params.height = LayoutParams.FILL_PARENT;
				windowView = new FloatView(context);
				windowView = LayoutInflater.from(context).inflate(R.layout.card_dialog,
						null);
				TextView text = (TextView) windowView.findViewById(R.id.card_dialog_text);
				text.setText(str);
				Button qx = (Button) windowView.findViewById(R.id.card_dialog_qx);
				qx.setOnClickListener(this);
				wm.addView(windowView, params);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.card_dialog_qx:
					closeShow();
					break;
				}
			}

			private void closeShow() {
				FloatView.close(context, windowView);
			}
		}

	}

	/**
	 * Full-screen progress overlay, added to the WindowManager as soon as it is built. closeShow
	 * removes it only while shown, so closing twice is harmless.
	 */
	public static class ProgressBar {
		private WindowManager wm;
		private View windowView;
		Context context;

		public ProgressBar(Context context) {
			this.context = context;
			wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = LayoutParams.TYPE_PRIORITY_PHONE;
			params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.format = PixelFormat.RGBA_8888;
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			windowView = new FloatView(context);
			windowView = LayoutInflater.from(context).inflate(R.layout.card_progressbar,
					null);
			wm.addView(windowView, params);
		}

		final void closeShow() {
			FloatView.close(context, windowView);
		}
	}

}
