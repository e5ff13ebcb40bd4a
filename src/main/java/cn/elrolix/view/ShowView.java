/*
 * Shows a floating overlay for pushed messages stored as a JSON object keyed "0".."n-1". The
 * newest entry, the highest key, fills the main area through Area12, Area3 and Area4. Up to four
 * earlier entries appear as compact Area12 rows, and any more are marked with "......". The close
 * button removes the overlay and clears the stored messages. Other clicks open an activity chosen
 * from the newest message's "url". The window uses FloatView.params, so FloatView's drag handling
 * moves it.
 */
package cn.elrolix.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.baidu.OutTaskActivity;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.yingdan.YingDanWebActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.MD;

/**
 * <p>Title: 第三方推出悬浮窗口</p>
 * @ClassName: ShowView.java
 */

public class ShowView implements View.OnClickListener {
	private View windowView;
	private Button floatCloseBtn;
	public static WindowManager wm;
	private Context context;
	private SharedPreferences sp;

	public ShowView(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	public void show(JSONObject data) {
		// The application context supplies the WindowManager, which closeShow's removeView then
		// acts on.
		wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = FloatView.params;

		params.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要

		// Flags are OR-ed into the shared static params, so flags set earlier on that object
		// remain.
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		// Position is reset on every show, so a new overlay starts at top center wherever the last
		// one was dragged.
		params.x = 0;
		params.y = 0;

		init(data);
		wm.addView(windowView, params);
	}

	public void init(JSONObject data) {
		// Removes any overlay still shown before building a new one, so repeated show calls do not
		// stack windows.
		closeShow();
		// This FloatView is replaced on the next line, but its constructor sets FloatView's static
		// WindowManager, which dragging needs.
		windowView = new FloatView(context);
		windowView = LayoutInflater.from(context).inflate(R.layout.notification_bg1, null);
		LinearLayout three= (LinearLayout) windowView.findViewById(R.id.three);
		three.setOnClickListener(this);
		LinearLayout four= (LinearLayout) windowView.findViewById(R.id.four);
		four.setOnClickListener(this);
		ImageView imglogo = (ImageView) windowView.findViewById(R.id.nlogo);
		imglogo.setOnClickListener(this);
		ImageView img = (ImageView) windowView.findViewById(R.id.njt);
		img.setOnClickListener(this);
		
		// 获取浮动窗口视图中的控件
		floatCloseBtn = (Button) windowView.findViewById(R.id.floatCloseIB);
		contentLayout = (LinearLayout) windowView.findViewById(R.id.n_linearlayout);
		extraLayout = (LinearLayout) windowView.findViewById(R.id.n_linearlayout1);
		try {
			int length = data.length();
			if (length > 0) {
				// 判断最上面的一个
				JSONObject j = new JSONObject(data.getString(length - 1 + ""));
				if (j.getString("ver").equals("v1") && j.getString("type").equals("1")) {
					JSONObject alert = new JSONObject(j.getString("alert"));
					View v12 = new Area12(context, 0, alert);
					contentLayout.addView(v12);// 分区1，2
					View v3 = new Area3(context, 0, alert);
					three.addView(v3);// 分区3
					View v4 = new Area4(context, 0, alert);
					four.addView(v4);// 分区4
				}

				// 判断除最上面外的分页栏
				for (int i = length - 2; i >= 0; i--) {
					// Shows at most four older messages: with length 7, i runs 5 down to 2 (1 to 4
					// back), and at i = 1 the distance is 5, so "......" is shown instead.
					if (length - 1 - i > 4) {
						TextView text = (TextView) windowView.findViewById(R.id.n_d);
						text.setText("......");
						break;
					}
					j = new JSONObject(data.getString(i + ""));
					if (j.getString("ver").equals("v1") && j.getString("type").equals("1")) {
						JSONObject alert = new JSONObject(j.getString("alert"));
						View v12 = new Area12(context, 1, alert);
						extraLayout.addView(v12);// 分区1，2
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 点击关闭的时候自动关闭悬浮窗
		floatCloseBtn.setOnClickListener(this);
		// 以上是功能性按钮设置结束


		// FloatView 负责悬浮窗口拖动功能
		windowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the event continue to the child views' click listeners.
				FloatView.onTouchEvent(event, windowView);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.floatCloseIB:
			closeShow(); 
			//清掉消息
			sp.edit().putString("message", "{}").commit();
			break;
		case R.id.three:
			goLook();
			break;
		case R.id.four:
			goLook();
			break;
		case R.id.nlogo:
			goLook();
			break;
		case R.id.njt:
			goLook();
			break;
		default:
			break;
		}
	}

	/**
	 * Set in init and cleared in closeShow.
	 */
	LinearLayout contentLayout = null;
	LinearLayout extraLayout = null;
	/**
	 * 关闭浮动窗口方法
	 */
	public void closeShow() {
		FloatView.close(context, windowView);
		contentLayout = null;
	}
	
	//直接进入的查看消息的action
	public void goLook(){
		SharedPreferences sp = context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		// 没有消息或消息类型不认识时回首页
		Intent intent = new Intent(context, YingDanActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int tp = 0;
		JSONObject data = new JSONObject();
		try {
			// Uses the same message store that init was given, read fresh from preferences.
			data = new JSONObject(sp.getString("message","{}"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if(data.length()>0){
			String url;
			try {
				// The newest message's "url" is parsed as JSON holding "tp"; if it is not JSON,
				// the catch builds a web URL from it instead and tp stays 0.
				url = new JSONObject(data.getString(data.length()-1 + "")).getString("url");
				tp = new JSONObject(url).getInt("tp");
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					//获取最后一个推送信息
					String strS="user="+ URLEncoder.encode(sp.getString("user", ""))
							+"&com="+ URLEncoder.encode(sp.getString("com", ""))
							+"&pass="+ URLEncoder.encode(sp.getString("pass", ""))
							+"&"+ new JSONObject(data.getString(data.length()-1 + "")).getString("url");
					String imgurl=BaseUtils.getLocalProperty("URL", context)+BaseUtils.getLocalProperty("mx", context)+URLEncoder.encode(MD.strcode(strS, "xtcrm", "ENCODE").replace("\n", ""));
					//编辑要跳转的intent
					intent.setClass(context, YingDanWebActivity.class);
					intent.putExtra("imgurl", goUrl(imgurl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (JSONException e1) {
					e1.printStackTrace();
					intent.setClass(context, YingDanActivity.class);
				}
			}
			
			// tp 7 and 8 replace the intent with a fresh one for their activity; any other value
			// keeps the intent chosen above.
			switch(tp){
				
			case 7:
				intent = new Intent();
				intent.setClass(context, OutTaskActivity.class);
				
				break;
			case 8:
				intent = new Intent();
				intent.setClass(context, B_TripActivity.class);
				break;
			}

			// Fresh intents lack FLAG_ACTIVITY_NEW_TASK, which is required when starting an
			// activity from a context that is not an activity.
			if(null!=intent){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		context.startActivity(intent);
	}

	/**app内部推送去除网址
	 */
	private String goUrl(String url){
		String u=BaseUtils.getLocalProperty("URL", context);
		String m="/mx/";
		String r="run/";
		url=url.replace(u, "").replace(m, "").replace(r, "");
		return url;
	}

}
