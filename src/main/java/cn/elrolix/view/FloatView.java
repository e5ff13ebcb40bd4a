/*
 * Lets an overlay window be dragged by touch, keeping its state in static fields. ACTION_DOWN
 * records where the finger touched inside the view. MOVE and UP place the window at the raw
 * pointer position minus that offset and TOOL_BAR_HIGH. The static params and wm are shared with
 * whoever adds the window, so a FloatView must be constructed first to set wm.
 */
package cn.elrolix.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * <p>Title: 浮动窗口</p>
 * @ClassName: FloatView.java
 */

public class FloatView extends View {
	
	/**
	 * A fixed pixel height subtracted from the raw Y before positioning.
	 */
	public static int TOOL_BAR_HIGH = 25;
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private static WindowManager wm;
	
	public FloatView(Context context) {
		super(context);
		this.setBackgroundColor(Color.argb(90, 150, 150, 150));
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	
	private Runnable update = new Runnable (){
		@Override
		public void run (){
			update();
			handler.postDelayed(update, 5);
		}
	};
	
	//处理自动更新的任务
	private Handler handler;
	private static float x, y;
	private static float startX, startY;
	
	
	/**
	 * 触碰事件  重新设置窗口位置
	 * @param event
	 * @param view
	 * @return
	 */
	public static boolean onTouchEvent(MotionEvent event,View view) {
		x = event.getRawX();
		// Example: raw point (300, 525) after a down at (20, 10) gives params.x = 280 and params.y
		// = 525 - 25 - 10 = 490.
		y = event.getRawY()-TOOL_BAR_HIGH;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				updatePosition(view);
				break;
			case MotionEvent.ACTION_UP:
				updatePosition(view);
				// Clears the offset so a later move without a new down does not reuse it.
				startY = 0;
				startX = 0;
				break;
		}
		return true;
	}
	
	public static void close(Context context,View view){
		// Views that are null or not currently shown are skipped, so removeView is only called on
		// a displayed view.
		if(view!=null && view.isShown()){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(view);
		}
	}
	
	
	
	private void update() {
		this.postInvalidate();
	}
	
	private static void updatePosition(View view) {
		params.x = (int) (x - startX);
		params.y = (int) (y - startY);
		wm.updateViewLayout(view, params);
	}
}
