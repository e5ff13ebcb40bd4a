/*
 * Builds section 4 of an alert from the JSON object under key "4", one wrapping TextView per
 * entry, in the same way Area3 handles section 3. The tp argument does not change the layout.
 */
package cn.elrolix.view;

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

	Context context = null;
	public Area4(Context context, int tp, JSONObject alert) {
		super(context);
		this.context = context;

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view  = mLayoutInflater.inflate(R.layout.area4, this);

		LinearLayout four= (LinearLayout) view.findViewById(R.id.four);
		
		JSONObject jfour;
		try {
			jfour = new JSONObject(alert.getString("4"));

			// Numbered entries "1".."n" are used when key "1" exists; otherwise the object itself
			// is the only entry.
			for (int i = 0; i < jfour.length(); i++) {
				JSONObject json;
				if (jfour.has("1")) {
					json = new JSONObject(jfour.getString(i + 1 + ""));
				} else {
					json = jfour;
					i = jfour.length();
				}
				TextView tv=new TextView(context);
				//设置文本
				tv.setText(json.getString("m"));
				//设置文字大小
				try {
					// A missing "s" falls back to 15 and an unparseable "c" to white.
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e1) {
					tv.setTextSize(15);
				}
				//设置文字颜色
				try {
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e1) {
					tv.setTextColor(Color.WHITE);
				}
				//设置内部边距
				tv.setPadding(5, 0, 0, 0);
				//加入到view中
				four.addView(tv);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
