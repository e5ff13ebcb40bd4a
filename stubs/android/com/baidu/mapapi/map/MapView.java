// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView: a plain view that renders its
// BaiduMap (markers and info window as child views, the user's position as a dot) with no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; the Baidu MapView pauses and resumes its rendering here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++)
			map.place(getChildAt(i), right - left, bottom - top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MyLocationData d = map.myLocationData;
		if (map.myLocationEnabled && d != null) {
			float x = map.x(d.longitude, getWidth()), y = map.y(d.latitude, getHeight());
			paint.setColor(Color.argb(60, 0, 90, 255));
			canvas.drawCircle(x, y, (float) (d.accuracy / 111000.0 * BaiduMap.SCALE), paint);
			paint.setColor(Color.rgb(0, 90, 255));
			canvas.drawCircle(x, y, 8, paint);
		}
	}
}
