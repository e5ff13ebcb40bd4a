/*
 * Shows an overlay view, inflated from notification_bg, in a window added through WindowManager,
 * and removes it when it is touched. show fills in the shared FloatView.params, calls init to drop
 * any earlier view and build the new one, then adds it; removal goes through FloatView.close.
 */
package cn.elrolix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.elrolix.view.FloatView;

import com.pelsazo.yingdan.R;

/**
 * 悬浮框体
 * 
 */
public class FloatUtil implements View.OnClickListener {

	private View windowView;
	private Context context;
	private Button floatCloseBtn;
	
	private SharedPreferences sp;

	/**
	 * 悬浮框体管理器
	 */
	public static WindowManager wm;

	LinearLayout floatLayout = null, floatLayoutSecondary = null;

	public FloatUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
	}

	public void show() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// This is the static FloatView.params object itself, so these settings change it for every
		// other user of that field.
		WindowManager.LayoutParams params = FloatView.params;
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 设置图片格式，效果为背景透明
		params.format = PixelFormat.RGBA_8888;
		// 调整悬浮框显示的透明位置及大小
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置变换原点位置
		params.alpha = 25f;
		params.gravity = Gravity.CENTER;
		init();
		wm.addView(windowView, params);
	}

	public void init() {

		// Removes the view from an earlier init before windowView is replaced, so repeated show
		// calls don't leave old overlays behind.
		closeShow();
		windowView = new FloatView(context);
		windowView = LayoutInflater.from(context).inflate(
				R.layout.notification_bg, null);

		
		windowView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeShow();
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs after it is closed.
				return false;
			}
		});

	}

	public void closeShow() {

		FloatView.close(context, windowView);
		floatLayout = null;

	}


	@Override
	public void onClick(View v) {
		
	}

}
