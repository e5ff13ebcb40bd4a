package com.pelsazo.cti.o.util.tool;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.pelsazo.cti.m.bean.CTI;
import com.pelsazo.cti.m.bean.Contact;
import com.pelsazo.cti.m.bean.Customer;
import com.pelsazo.yingdan.R;

/**
 * The caller-ID popup: number, contact and customer of a caller over the screen. Only one popup
 * shows at a time; a new one replaces it.
 */
public class FloatUtil implements View.OnClickListener {
	/**
	 * Static, so close() can remove the popup from anywhere and a new show() replaces the old one.
	 */
	private static View windowView;
	private static WindowManager wm;
	private Context context;
	private boolean incoming;

	public FloatUtil(Context context) {
		this(context, true);
	}

	/** incoming: true for a call coming in now, false for a call of the history. */
	public FloatUtil(Context context, boolean incoming) {
		this.context = context;
		this.incoming = incoming;
	}

	/** demo shows sample data in place of the caller. */
	public void show(String number, boolean demo, CTI cti, Contact contact, Customer customer) {
		// Removes any popup first, so at most one window is added at a time.
		close();
		windowView = LayoutInflater.from(context).inflate(R.layout.cti_float, null);
		((TextView) windowView.findViewById(R.id.cti_float_title)).setText(incoming ? "来电显示" : "来电记录");
		TextView num = (TextView) windowView.findViewById(R.id.cti_float_number);
		TextView name = (TextView) windowView.findViewById(R.id.cti_float_name);
		TextView company = (TextView) windowView.findViewById(R.id.cti_float_company);
		if (demo) {
			num.setText("13800000000");
			name.setText("张三");
			company.setText("示例科技有限公司");
		} else {
			// Shows cti's number when given, otherwise the raw number.
			num.setText(cti != null ? cti.number : number);
			name.setText(contact != null ? contact.name : "");
			company.setText(customer != null ? customer.name : "");
		}
		windowView.findViewById(R.id.cti_float_close).setOnClickListener(this);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A system window above other apps, the call screen included. Adding it needs the overlay
		// permission.
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// Touches outside the popup go to the window below, and the popup never takes key focus.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		// Taken from the application context, so the popup is not tied to one activity.
		wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.addView(windowView, params);
	}

	public static void close() {
		if (windowView != null) {
			// wm is the manager that added windowView.
			wm.removeView(windowView);
			windowView = null;
		}
	}

	@Override
	public void onClick(View v) {
		close();
	}
}
