package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelsazo.yingdan.R;

/**
 * Speech settings of 听日报: whether a voice reply is offered after each report (ListenDayrep).
 */
public class VoiceSynthesizerSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicesynthesizerset);
		final SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		CheckBox reply = (CheckBox) findViewById(R.id.voiceset_reply);
		reply.setChecked(sp.getBoolean("listendayrep_reply", true));
		reply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("listendayrep_reply", isChecked).commit();
			}
		});
	}
}
