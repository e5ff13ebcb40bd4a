/*
 * Inflates the area4 layout and fills its "four" container with single-line labels built from the
 * alert's "4" entry. That entry is one label object ("m" text, "s" size, "c" color) or labels
 * keyed "1", "2" and so on. Size defaults to 15 and color to white.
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

public class Area4 extends LinearLayout {
	Context context;

	public Area4(Context context, int t, JSONObject alert) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.area4, this);
		LinearLayout four = (LinearLayout) v.findViewById(R.id.four);
		JSONObject json;
		try {
			JSONObject jfour = new JSONObject(alert.getString("4"));
			for (int i = 0; i < jfour.length(); i++) {
				// With a "1" key, labels are read as "1" up to length() in order. Without it, the
				// object is one label and i jumps to length() so the loop ends after one pass.
				if (jfour.has("1")) {
					json = new JSONObject(jfour.getString(i + 1 + ""));
				} else {
					json = jfour;
					i = jfour.length();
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
					tv.setTextColor(Color.WHITE);
				}
				tv.setPadding(5, 0, 0, 0);
				tv.setSingleLine();
				four.addView(tv);
			}
		} catch (JSONException e) {
			// Any JSONException, such as a missing "m", keeps the labels added so far and skips
			// the rest.
			e.printStackTrace();
		}
	}
}
