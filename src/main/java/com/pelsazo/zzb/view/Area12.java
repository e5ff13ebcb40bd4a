/*
 * Builds a panel of single-line text labels from a JSON alert. The alert's "1" entry fills the
 * "one" container and its "2" entry fills "two", inside a layout chosen by t (0 or 1). Each entry
 * is either one label object, with "m" text, "s" size and "c" color, or an object of such labels
 * keyed "1", "2" and so on.
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.yingdan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Area12 extends LinearLayout {
	Context context;

	public Area12(Context context, int t, JSONObject alert) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		if (t == 0) {
			v = inflater.inflate(R.layout.area12, this);
		} else if (t == 1) {
			v = inflater.inflate(R.layout.area12_1, this);
		}
		LinearLayout one = (LinearLayout) v.findViewById(R.id.one);
		LinearLayout two = (LinearLayout) v.findViewById(R.id.two);
		JSONObject json;
		try {
			JSONObject jone = new JSONObject(alert.getString("1"));
			for (int i = 0; i < jone.length(); i++) {
				// A "1" key marks the numbered form, whose labels are read in order from "1" up to
				// length(). For example, {"1":{..},"2":{..}} gives two labels. Without that key
				// the object is itself one label, and setting i to length() ends the loop after
				// this pass.
				if (jone.has("1")) {
					json = new JSONObject(jone.getString(i + 1 + ""));
				} else {
					json = jone;
					i = jone.length();
				}
				TextView tv = new TextView(context);
				tv.setText(json.getString("m"));
				// A missing or non-integer size falls back to 18 in this column and 15 in the
				// second. An unparsable color falls back to white here and yellow there.
				try {
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e) {
					tv.setTextSize(18);
				}
				try {
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e) {
					tv.setTextColor(Color.WHITE);
				}
				tv.setPadding(5, 0, 0, 0);
				tv.setSingleLine();
				one.addView(tv);
			}
		} catch (JSONException e) {
			// A JSONException, such as a missing "m" or a gap in the numbering, stops this column
			// at that point but keeps the labels already added. The second column has its own try,
			// so it is still filled.
			e.printStackTrace();
		}

		try {
			JSONObject jtwo = new JSONObject(alert.getString("2"));
			for (int i = 0; i < jtwo.length(); i++) {
				if (jtwo.has("1")) {
					json = new JSONObject(jtwo.getString(i + 1 + ""));
				} else {
					json = jtwo;
					i = jtwo.length();
				}
				TextView tv = new TextView(context);
				tv.setText(json.getString("m"));
				try {
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e) {
					tv.setTextSize(15);
				}
				try {
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e) {
					tv.setTextColor(Color.YELLOW);
				}
				tv.setPadding(5, 0, 0, 0);
				tv.setSingleLine();
				two.addView(tv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
