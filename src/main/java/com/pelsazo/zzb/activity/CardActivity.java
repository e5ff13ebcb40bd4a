/*
 * Lets the user open one of two external apps named by MP1 and MP2, using the "json" extra to
 * learn which of them are available. That extra is an object keyed "0" to "n-1", and each entry
 * has a "name" and, for MP1, a "pname" package. setContent parses it, swaps in icons for the apps
 * found and wires the two rows to openSoft. openSoft resolves the package and gets its launch
 * intent. It starts the app directly once the per-app "UserInfo" flag is set, and otherwise routes
 * through CardYanShiActivity first.
 */
package com.pelsazo.zzb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsazo.yingdan.R;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;

public class CardActivity extends BaseActivity {
	static final String packageName1 = "com.intsig.BizCardReader";
	static final String packageName2 = "com.intsig.BCRLite";
	static final String packageName3 = "com.jingwei.card";
	static final String MP1 = "名片全能王";
	static final String MP2 = "经纬名片通";

	SharedPreferences sp;
	/**
	 * Parsed once in setContent and scanned again by openSoft on each tap.
	 */
	JSONObject json;
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.cardchoose_show);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
		LinearLayout qnw = (LinearLayout) this  
				.findViewById(R.id.cardchoose_layout1);
		LinearLayout jw = (LinearLayout) this  
				.findViewById(R.id.cardchoose_layout2);
		ImageView img = (ImageView) this  
				.findViewById(R.id.qng);
		ImageView img1 = (ImageView) this  
				.findViewById(R.id.jwt);
		try {
			json = new JSONObject(extras.getString("json"));
			for (int i = 0; i < json.length(); i++) {
				// Each entry's value is read as a string and parsed as its own JSON object.
				JSONObject j = new JSONObject(json.getString(i + ""));
				// Only apps present in the list get their icon set; the other image keeps whatever
				// the layout defines.
				if(j.getString("name").equals("名片全能王")){
					img.setImageResource(R.drawable.qng);
				} else if(j.getString("name").equals("经纬名片通")) {
					img1.setImageResource(R.drawable.jwt);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		qnw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openSoft(MP1);
			}
		});
		jw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				openSoft(MP2);
			}
		});
		Button qx = (Button) this  
				.findViewById(R.id.cardchoose_qx);
		qx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Scans the list once to check that an entry named MP exists, and shows the download hint if
	 * it does not. For MP1 it scans again to take the package from that entry's "pname", so the
	 * last matching entry wins. MP2 always uses the fixed packageName3.
	 */
	public void openSoft(String MP) {
		boolean haveCard = false;
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject j = new JSONObject(json.getString(i + ""));
				if(j.getString("name").equals(MP)){
					haveCard = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!haveCard) {
			noInstall(MP);
		} else {
			Intent inte = null;
			String pag = "";
			if(MP.equals(MP1)){
				for (int i = 0; i < json.length(); i++) {
					try {
						JSONObject j = new JSONObject(json.getString(i + ""));
						if(j.getString("name").equals(MP1)){
							pag = j.getString("pname");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if(MP.equals(MP2)){
				pag = packageName3;
			}
			// Null if the package is missing or has no launcher activity: then only the download
			// hint is shown.
			inte = getPackageManager().getLaunchIntentForPackage(pag);
			if (inte == null) {
				noInstall(MP);
				return;
			}
			// The flag is keyed by the app's display name and is written true by
			// CardYanShiActivity. Until then the intermediate screen is shown first, and
			// afterwards the app opens directly.
			if(sp.getBoolean(MP, false)){
				startActivity(inte);
			} else {
				Intent i = new Intent(CardActivity.this, CardYanShiActivity.class);
				// The launch intent is Parcelable, so it travels as an extra and
				// CardYanShiActivity starts it later.
				i.putExtra("inte", inte);
				i.putExtra("MP", MP);
				startActivity(i);
			}
			// Finishing in both branches keeps the back button from returning to this chooser.
			finish();
		}
	}

	/**
	 * Shows a hint dialog whose only button just dismisses it; the chooser stays open so another
	 * choice can be made.
	 */
	public void noInstall(String sf) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("请到安卓市场下载" + sf)
				.setNegativeButton("知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		alertDialog.show();
	}
}
