/*
 * Shows the entry screen, which displays the stored username and a button that starts
 * DownAndUpActivity with "down" under request code 1. When that activity returns, a true "isinit"
 * preference moves the user on to InfoActivity. Otherwise a prompt is chosen from the sync
 * screen's status text.
 */
package com.pelsazo.cti.c.cti.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsazo.cti.v.extview.BaseManActivity;
import com.pelsazo.yingdan.R;

public class PelsaZoActivity extends BaseManActivity {
	private Button initBtn; 
	private TextView userTv;
	private TextView infoTv;
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.ldt_main);
		initBtn=(Button) findViewById(R.id.mainInitBT);
		userTv=(TextView) findViewById(R.id.mainUserTV);
		infoTv=(TextView) findViewById(R.id.mainpromptTv);
		userTv.setText(ctrler.context.getSringSp("username", null));
		initBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String parm = "down";
				ctrler.dropToForResult(DownAndUpActivity.class,parm,1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1) {
			if(ctrler.context.getBooleanSp("isinit",false)) {
				ctrler.jumpTo(InfoActivity.class);
				// Finishing removes this screen from the back stack once initialisation has
				// succeeded.
				finish();
			}else {
				// Reads the static status TextView of DownAndUpActivity, so that view must already
				// be set. The exact text "无数据" selects the first-use prompt, and any other text
				// selects the retry prompt.
				if (DownAndUpActivity.status.getText().equals("无数据")) {
					infoTv.setText("初次使用,请进行初始化下载");
				} else {
					infoTv.setText("初始化失败，请重新下载初始化");
				}
			}
		}
	}
}
