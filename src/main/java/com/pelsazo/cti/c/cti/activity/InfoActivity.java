/*
 * Shows a summary screen with the stored username, the contact count and the number of days since
 * the last data sync. It also has buttons for a demo popup, a sync screen and the popup record
 * list. The contact count is cached in shared preferences under "size"; the database is queried
 * only when that key is absent. The update button starts DownAndUpActivity with "up" under request
 * code 1, and onActivityResult refreshes the three labels when that code returns.
 */
package com.pelsazo.cti.c.cti.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsazo.cti.m.dao.LDTDatabaseHelper;
import com.pelsazo.cti.o.util.tool.DateUtil;
import com.pelsazo.cti.o.util.tool.FloatUtil;
import com.pelsazo.cti.v.extview.BaseManActivity;
import com.pelsazo.yingdan.R;

import java.text.ParseException;

public class InfoActivity extends BaseManActivity {
	private TextView countTv;
	private Button yanshiBtn;
	private Button updateBtn;
	private TextView promptTv;
	private TextView timeTv;
	private TextView userTv;
	private Button floatRecordBt;
	private TextView floatRecordTv;
	private static final boolean DEBUG=false;
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.info);
		yanshiBtn = (Button) findViewById(R.id.infoYanshiBT);
		updateBtn = (Button) findViewById(R.id.infoUpdateBT);
		countTv = (TextView) findViewById(R.id.infoCountTV);
		promptTv = (TextView) findViewById(R.id.infoPromptTV);
		timeTv = (TextView) findViewById(R.id.infoTimeTV);
		userTv = (TextView) findViewById(R.id.infoUserTV);
		floatRecordBt=(Button) findViewById(R.id.floatRecordBt);
		userTv.setText(ctrler.sp.getString("username", "未知"));
		String count=ctrler.sp.getString("size", null);
		// On a first visit "size" is unset, so the count for the stored "part" is read from the
		// database and saved with apply(); later visits reuse the cached string.
		if(count==null) {
			count=String.valueOf(LDTDatabaseHelper.getInstance(this).getContactCount(ctrler.sp.getString("part", null)));
			ctrler.sp.edit().putString("size", count).apply();
		}
		countTv.setText("共" + count + "条联系人数据");
		// date stays 0 when the stored "downupDate" fails to parse, and a result of -1 from
		// DateUtil is also shown as 0, so the label never shows a negative day count.
		int date=0;
		try {
			date=DateUtil.getDateBwttun(ctrler.sp.getString("downupDate",""));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		timeTv.setText("您有"+(date==-1?0:date)+"天没有更新数据，经常更新方便及时跟进新客户。");
		yanshiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the popup with an empty number and no CTI, contact or customer, using the
				// current activity as its host.
				new FloatUtil(ctrler.getCurrentActivity()).show("", true,null,null,null);
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String parm ="up";
				// Request code 1 is the value onActivityResult checks before refreshing the
				// labels.
				ctrler.dropToForResult(DownAndUpActivity.class, parm, 1);
			}
		});
		
		floatRecordBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ctrler.jumpTo(FloatRecordActivity.class);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so the labels are re-read from preferences whenever the sync
		// screen returns under code 1.
		if (requestCode == 1) {
			userTv.setText(ctrler.context.getSringSp("username", null));
			countTv.setText("共" + ctrler.context.getSringSp("size", null) + "条联系人数据");
			int date=0;
			try {
				date=DateUtil.getDateBwttun(ctrler.sp.getString("downupDate",""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timeTv.setText("您有"+(date==-1?0:date)+"天没有更新数据，经常更新方便及时跟进新客户。");
		}
	}

}
