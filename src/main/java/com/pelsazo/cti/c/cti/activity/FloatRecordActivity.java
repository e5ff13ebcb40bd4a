package com.pelsazo.cti.c.cti.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.pelsazo.cti.v.extview.BaseManActivity;
import com.pelsazo.yingdan.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The incoming-call history: one row per caller of the contact data. */
public class FloatRecordActivity extends BaseManActivity {

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.floatrecord);
		final ListView list = (ListView) findViewById(R.id.float_record_list);
		list.setEmptyView(findViewById(R.id.float_record_empty));
		// Must be set before doAction, because the action posts its result through ctrler.handler.
		ctrler.handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Each result replaces the adapter; msg.obj is the list passed to
				// Ctrler.returnResult.
				list.setAdapter(new FloatRecordAdapter(FloatRecordActivity.this,
						(ArrayList<HashMap<String, Object>>) msg.obj, ctrler));
			}
		};
		ctrler.doAction("action.doFloatRecord");
	}
}
