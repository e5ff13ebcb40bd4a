/*
 * Builds the view for sections 1 and 2 of an alert: the JSON objects under keys "1" and "2" each
 * become a row of single-line TextViews. tp 0 and tp 1 choose between two layouts; any other value
 * leaves view null. A JSON error in one section stops only that section, so section 2 is still
 * built after a failure in section 1.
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

public class Area12 extends LinearLayout {

	Context context = null;
	public Area12(Context context, int tp, JSONObject alert) {
		super(context);
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		//根据类型选择布局
		if (tp == 0)
			view=mLayoutInflater.inflate(R.layout.area12, this);
		else if (tp == 1) {
			view=mLayoutInflater.inflate(R.layout.area12_1, this);
		} 

		LinearLayout one= (LinearLayout) view.findViewById(R.id.one);
		LinearLayout two= (LinearLayout) view.findViewById(R.id.two);

		try {
			JSONObject jone = new JSONObject(alert.getString("1"));
			
			// Two shapes are accepted: if the section has key "1" it holds numbered entries
			// "1".."n", each with "m", "s" and "c"; otherwise the section itself is one entry and
			// i is set to its length so the loop ends after one pass. For example
			// {"1":{...},"2":{...}} yields two TextViews.
			for (int i = 0; i < jone.length(); i++) {
				JSONObject json;
				if (jone.has("1")) {
					json = new JSONObject(jone.getString(i + 1 + ""));
				} else {
					json = jone;
					i = jone.length();
				}
				TextView tv=new TextView(context);
				//设置文本
				tv.setText(json.getString("m"));
				//设置文字大小
				try {
					// A missing or non-integer "s" falls back to 18; an unparseable "c" falls back
					// to white.
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e) {
					tv.setTextSize(18);
				}

				//设置文字颜色
				try {
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e) {
					tv.setTextColor(Color.WHITE);
				}
				//设置内部边距
				tv.setPadding(5, 0, 0, 0);
				//不换行
				tv.setSingleLine();
				//加入到view中
				one.addView(tv);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			JSONObject jtwo = new JSONObject(alert.getString("2"));

			// Same two shapes as section 1, with fallbacks of size 15 and yellow.
			for (int i = 0; i < jtwo.length(); i++) {
				JSONObject json;
				if (jtwo.has("1")) {
					json = new JSONObject(jtwo.getString(i + 1 + ""));
				} else {
					json = jtwo;
					i = jtwo.length();
				}
				TextView tv=new TextView(context);
				//设置文本
				tv.setText(json.getString("m"));
				//设置文字大小
				try {
					tv.setTextSize(json.getInt("s"));
				} catch (Exception e) {
					tv.setTextSize(15);
				}

				//设置文字颜色
				try {
					tv.setTextColor(Color.parseColor(json.getString("c")));
				} catch (Exception e) {
					tv.setTextColor(Color.YELLOW);
				}
				//设置内部边距
				tv.setPadding(5, 0, 0, 0);
				//不换行
				tv.setSingleLine();
				//加入到view中
				two.addView(tv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
