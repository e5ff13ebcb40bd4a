/*
 * Lets a floating window be dragged with a finger. The static onTouchEvent records where inside
 * the view the touch began, then on each move and on release it moves the window so that point
 * stays under the finger. The window is positioned through static params that other windows also
 * take. The WindowManager used for this is stored by the constructor, so a FloatView must be built
 * before any drag.
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatView extends View {

	public FloatView(Context context) {
		super(context);
		setBackgroundColor(Color.argb(90, 150, 150, 150));
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static int TOOL_BAR_HIGH = 25;

	private static float startX;
	private static float startY;
	private static WindowManager wm;
	private Handler handler;

	/**
	 * One object shared by every caller that takes it. updatePosition writes x and y into it and
	 * applies it to whichever view is being dragged.
	 */
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	public static boolean onTouchEvent(MotionEvent event, View view) {
		x = event.getRawX();
		y = event.getRawY() - TOOL_BAR_HIGH;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch offset inside the view, so the window keeps its grab point instead of
			// jumping its corner to the finger.
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updatePosition(view);
			break;
		case MotionEvent.ACTION_UP:
			updatePosition(view);
			// Cleared on release; the next ACTION_DOWN sets them again.
			startX = startY = 0;
			break;
		}
		return true;
	}

	private static float x;
	private static float y;

	private Runnable update = new Runnable() {
		@Override
		public void run() {
			update();
			handler.postDelayed(update, 5);
		}
	};

	/**
	 * Removes the view only while it is shown, so a null or already removed view is ignored.
	 */
	public static void close(Context context, View tv) {
		if (tv != null && tv.isShown()) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(tv);
		}
	}

	private void update() {
		this.postInvalidate();
	}

	private static void updatePosition(View view) {
		// Raw X 300 with a grab offset of 40 puts the window at x 260. Raw Y also loses
		// TOOL_BAR_HIGH (25), so raw Y 500 with offset 10 gives y 465.
		params.x = (int) (x - startX);
		params.y = (int) (y - startY);
		wm.updateViewLayout(view, params);

	}
}
