/*
 * Shows a floating overlay window listing notification messages from a JSONObject whose keys are
 * the indexes "0" to "n-1", the highest index being the newest. show configures the shared
 * FloatView.params, calls init to build the view and adds it through the WindowManager. init
 * replaces any earlier view, renders the newest message into three areas and up to four earlier
 * ones, and wires clicks and drag handling. Tapping the areas, logo or arrow calls goLook, which
 * opens DrawerMenuActivity with a URL built from the newest stored message and the saved
 * credentials; the close button removes the window and empties the stored "message".
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.view.Area12;
import com.pelsazo.zzb.view.Area3;
import com.pelsazo.zzb.view.Area4;
import com.pelsazo.zzb.view.FloatView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;

public class FloatUtil implements View.OnClickListener {
	private Button floatCloseBtn;
	private View windowView;
	/**
	 * Static, so every FloatUtil shares the WindowManager last fetched by show.
	 */
	public static WindowManager wm;
	private Context context;
	private SharedPreferences sp;

	public FloatUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
	}

	public void show(JSONObject data) {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// The params object belongs to FloatView and is modified in place, so its settings carry
		// over between shows.
		WindowManager.LayoutParams params = FloatView.params;
		// 设置window type
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		// 设置图片格式，效果为背景透明
		params.format = PixelFormat.RGBA_8888;

		// 设置Window flag
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置悬浮窗的长得宽
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.alpha = 25;
		// 设置悬浮窗的停靠位置
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// With the defaults 480 and 800 this gives x = (480 - 450) / 2 = 15 and y = (800 - 260) /
		// 2 = 270.
		params.x = (sp.getInt("x", 480) - 450) / 2;
		params.y = (sp.getInt("y", 800) - 260) / 2;
		init(data);
		wm.addView(windowView, params);

	}

	LinearLayout latestRow = null;
	LinearLayout earlierRows = null;

	public void init(JSONObject data) {
		// Removes any window this instance already showed before windowView is replaced, so a
		// repeated show does not leave the old view attached.
		closeShow();
		windowView = new FloatView(context);
		windowView = LayoutInflater.from(context).inflate(R.layout.notification_bg,
				null);

		LinearLayout three = (LinearLayout) windowView.findViewById(R.id.three);
		three.setOnClickListener(this);
		LinearLayout four = (LinearLayout) windowView.findViewById(R.id.four);
		four.setOnClickListener(this);

		ImageView imglogo = (ImageView) windowView.findViewById(R.id.nlogo);
		imglogo.setOnClickListener(this);
		ImageView img = (ImageView) windowView.findViewById(R.id.njt);
		img.setOnClickListener(this);

		floatCloseBtn = (Button) windowView.findViewById(R.id.floatCloseIB);
		latestRow = (LinearLayout) windowView.findViewById(R.id.n_linearlayout);
		earlierRows = (LinearLayout) windowView.findViewById(R.id.n_linearlayout1);
		try {
			// Keys are string indexes, so length - 1 is the newest entry.
			int length = data.length();

			if (length > 0) {
				// 最新一条消息
				JSONObject jtmp = new JSONObject(data.getString((length - 1)
						+ ""));
				// Only entries with ver "v1" and type "1" are drawn; others are skipped without
				// error.
				if (jtmp.getString("ver").equals("v1")) {
					if (jtmp.getString("type").equals("1")) {
						JSONObject jalert = new JSONObject(jtmp
								.getString("alert"));
						View v12 = new Area12(context,
								0, jalert);
						latestRow.addView(v12);
						View v3 = new Area3(context, 0,
								jalert);
						three.addView(v3);
						View v4 = new Area4(context, 0,
								jalert);
						four.addView(v4);
					}
				}

				// 较早的消息，最多显示4条
				for (int i = length - 2; i >= 0; i--) {
					if (length - 1 - i > 4) {
						TextView ntmp = (TextView) windowView.findViewById(R.id.n_d);
						ntmp.setText("......");
						break;
					}

					JSONObject jtmp_1 = new JSONObject(data.getString(i + ""));
					if (jtmp_1.getString("ver").equals("v1")) {
						if (jtmp_1.getString("type").equals("1")) {
							JSONObject jalert = new JSONObject(jtmp_1
									.getString("alert"));
							View v12 = new Area12(
									context, 1, jalert);
							earlierRows.addView(v12);

						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		floatCloseBtn.setOnClickListener(this);

		// 设置监听浮动窗口的触摸移动
		windowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FloatView.onTouchEvent(event, windowView);
				// Returning false leaves the event unconsumed so the child click listeners still
				// fire.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.three:
			goLook();
			break;
		case R.id.four:
			goLook();
			break;
		case R.id.floatCloseIB:
			closeShow();
			// Clears the stored message list in the "UserInfo" preferences.
			sp.edit().putString("message", "{}").commit();
			break;
		case R.id.nlogo:
			goLook();
			break;
		case R.id.njt:
			goLook();
			break;
		}
	}

	public void closeShow() {
		FloatView.close(context, windowView);
		latestRow = null;
	}

	public void goLook() {
		try {
			Ctrler ctrler = Ctrler.getInstance(null);
			BaseSP bSP = new BaseSP(ctrler);

			// Reads the messages through the Ctrler's preferences, not the "UserInfo" ones held in
			// sp.
			JSONObject js = new JSONObject(bSP.sp.getString("message", "{}"));
			if (js.length() > 0) {
				JSONObject jtmp = new JSONObject(js.getString((js.length() - 1)
						+ ""));
				String url = jtmp.getString("url");
				// The newest message's url is appended after the credentials; the whole query is
				// passed through MD.strcode, newlines are stripped and the result is URL-encoded
				// onto the URL and mx system properties.
				String strS = "user="
						+ URLEncoder.encode(bSP.sp.getString("user", ""))
						+ "&com="
						+ URLEncoder.encode(bSP.sp.getString("com", ""))
						+ "&pass="
						+ URLEncoder.encode(bSP.sp.getString("pass", "")) + "&"
						+ url;

				String imgurl = ctrler.getSystemProperty("URL")
						+ ctrler.getSystemProperty("mx")
						+ URLEncoder.encode(MD.strcode(strS, "YOUR_STRCODE_KEY", "ENCODE")
								.replace("\n", ""));
				Intent intent = new Intent();
				intent.setClass(context, DrawerMenuActivity.class);
				intent.putExtra("imgurl", imgurl);
				// Required because the activity is started from a Context that may not be an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
