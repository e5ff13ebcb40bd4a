/*
 * Settings screen for a call feature, built in BaseActivity's setContent hook. The "isinit"
 * preference chooses the panel: the update panel shows the contact count and the days since the
 * last data exchange, while the initialise panel offers a start button. Start and update both open
 * DownAndUpActivity with "parm" set to "down" or "up" under request code 1, and onActivityResult
 * switches to the update panel once isinit is true. A toggle stores "isCallRecord", shows a
 * notice, appends an entry to a JSON log in preferences and then dispatches "action.doCTIReceiver"
 * through ctrler.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsazo.callrecord.CallRecordFileActivity;
import com.pelsazo.cti.c.cti.activity.DownAndUpActivity;
import com.pelsazo.cti.c.cti.activity.FloatRecordActivity;
import com.pelsazo.cti.m.dao.LDTDatabaseHelper;
import com.pelsazo.cti.o.util.tool.DateUtil;
import com.pelsazo.cti.o.util.tool.FloatUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;

public class JiXinActivity extends BaseActivity implements View.OnClickListener {
	private ImageView jx_back;
	private Button jx_ck;// 查看
	private Button jx_ks;// 开始
	private Button jx_gx;// 更新
	private Button jx_ckls;// 查看历史
	private Button jx_yl;// 预览

	private TextView contacts;// 联系人信息
	private TextView jx_infotime;

	private SharedPreferences sp;
	private ToggleButton toggleButton;
	private LinearLayout layout_gx;
	private RelativeLayout layout_csh;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.jixin);
		sp = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

		jx_back = (ImageView) findViewById(R.id.jx_btn_back);
		jx_back.setOnClickListener(this);
		jx_ck = (Button) findViewById(R.id.jx_ck);
		jx_ck.setOnClickListener(this);

		layout_csh = (RelativeLayout) findViewById(R.id.jx_layout_csh);
		layout_gx = (LinearLayout) findViewById(R.id.jx_layout_gx);
		// Only one panel gets wired. While isinit is false, jx_yl, jx_ckls and jx_gx stay
		// unassigned until initInfo runs.
		if (sp.getBoolean("isinit", false)) {
			layout_gx.setVisibility(View.VISIBLE);
			initInfo();
		} else {
			layout_csh.setVisibility(View.VISIBLE);
			jx_ks = (Button) findViewById(R.id.jx_ks);
			jx_ks.setOnClickListener(this);
		}

		this.toggleButton = (ToggleButton) findViewById(R.id.callrecordfile_mTogBtn);
		// The preference defaults to true, so the toggle starts checked when the key has never
		// been saved.
		if (sp.getBoolean("isCallRecord", true)) {
			toggleButton.setChecked(true);
		} else {
			toggleButton.setChecked(false);
		}

		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The preference is saved before the dialog is shown. The dialog's OK
						// button only closes the dialog.
						sp.edit().putBoolean("isCallRecord", isChecked).commit();
						// 输出提示告知修改成功
						LayoutInflater inflater = LayoutInflater
								.from(getApplicationContext());
						View view = inflater.inflate(
								R.layout.callrecordfile_dialog, null);
						AlertDialog.Builder build = new AlertDialog.Builder(
								JiXinActivity.this);
						build.setTitle(R.string.callrecord_dialog_title);
						build.setView(view);
						build.setCancelable(false);
						build.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								});
						AlertDialog dialog = build.create();
						dialog.show();

						// Convert data to json and save to sp of isCallRecord
						addIsCallRecordDataToSP(isChecked);
					}
				});
	}

	/**
	 * Wires the update panel's buttons and fills in its two texts. It runs from setContent or from
	 * onActivityResult once initialisation is done.
	 */
	private void initInfo() {
		jx_yl = (Button) findViewById(R.id.jx_yl);
		jx_yl.setOnClickListener(this);
		jx_ckls = (Button) findViewById(R.id.jx_ckls);
		jx_ckls.setOnClickListener(this);
		jx_gx = (Button) findViewById(R.id.jx_gx);
		jx_gx.setOnClickListener(this);

		contacts = (TextView) findViewById(R.id.jx_contacts);
		// The contact count is cached under "size". It is computed from LDTDatabaseHelper for the
		// "part" preference only when that key is absent, so later contact changes show only after
		// "size" is cleared.
		String size = ctrler.sp.getString("size", null);
		if (size == null) {
			size = String.valueOf(LDTDatabaseHelper.getInstance(this)
					.getContactCount(ctrler.sp.getString("part", null)));
			ctrler.sp.edit().putString("size", size).apply();
		}

		contacts.setText("联系人数据:共" + size + "条");
		Log.i("##debug", ctrler.sp.getString("size", "") + "####");

		jx_infotime = (TextView) findViewById(R.id.jx_infotime);
		// If the stored date fails to parse, downTime stays 0.
		int downTime = 0;
		try {
			downTime = DateUtil.getDateBwttun(ctrler.sp.getString(
					"downupDate", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A result of -1 is shown as 0 days. For example, 3 shows "您有3天没有更新数据了".
		jx_infotime.setText("您有" + (downTime == -1 ? 0 : downTime) + "天没有更新数据了");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jx_btn_back:
			finish();
			break;
		case R.id.jx_ck:
			// 跳转
			Intent callRecordFileIntent = new Intent(this,
					CallRecordFileActivity.class);
			startActivity(callRecordFileIntent);
			break;
		case R.id.jx_ks:// 跳转到downandup界面，初始化数据
			Intent ks = new Intent(getApplicationContext(),
					DownAndUpActivity.class);
			Bundle b = new Bundle();
			// "down" starts the first initialisation, while the update button at jx_gx sends "up"
			// with the same request code.
			b.putSerializable("parm", "down");
			ks.putExtras(b);
			startActivityForResult(ks, 1);
			break;
		case R.id.jx_yl:
			new FloatUtil(ctrler.getCurrentActivity()).show("", true, null, null, null);
			break;
		case R.id.jx_ckls:// 跳转
			Intent ls = new Intent(getApplicationContext(),
					FloatRecordActivity.class);
			startActivity(ls);
			break;
		case R.id.jx_gx:// 跳转到downandup界面，更新数据
			Intent gx = new Intent(getApplicationContext(), DownAndUpActivity.class);
			Bundle b2 = new Bundle();
			b2.putSerializable("parm", "up");
			gx.putExtras(b2);
			startActivityForResult(gx, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both DownAndUpActivity launches use request code 1, and the result code is ignored.
		// Which panel shows depends only on whether isinit is now true.
		if (requestCode == 1) {
			if (sp.getBoolean("isinit", false)) {
				layout_gx.setVisibility(View.VISIBLE);
				layout_csh.setVisibility(View.GONE);
				initInfo();
			} else {
				if (DownAndUpActivity.status.getText().equals("无数据")) {

				}
			}
		}
	}

	/**
	 * Records each toggle change as a JSON entry. inout_flag is "3" when on and "2" when off, with
	 * the current time and isup false. The entry is appended under a key equal to the current
	 * entry count.
	 */
	private void addIsCallRecordDataToSP(boolean isCallRecord) {
		JSONObject switch_j = new JSONObject();
		try {
			if (isCallRecord) {
				switch_j.put("inout_flag", "3");
			} else {
				switch_j.put("inout_flag", "2");
			}
			switch_j.put("receive_time", com.pelsazo.zzb.util.DateUtil.TimeStamp2Date2());
			switch_j.put("isup", false);
			JSONObject json = new JSONObject(sp.getString("isCallRecordData",
					"{}"));
			Log.i("##debug", json.length() + "");
			// For example, starting from "{}" the first entry goes under "0" and the next under
			// "1", so the keys follow the order of the changes.
			json.put(json.length() + "", switch_j);
			sp.edit().putString("isCallRecordData", json.toString()).commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 获取到数据后对数据进行统一处理
		ctrler.setHandler();
		// This dispatch runs even when building the JSON entry failed, because the catch only
		// prints the error.
		ctrler.doAction("action.doCTIReceiver", "isCallRecord");
	}
}
