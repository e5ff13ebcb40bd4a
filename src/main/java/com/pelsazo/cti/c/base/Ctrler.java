package com.pelsazo.cti.c.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelsazo.cti.v.extview.BaseManActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controller of the caller-ID screens: the current screen, the "UserInfo" preferences, screen
 * changes, and actions com.pelsazo.yingdan.action.X run on a worker thread whose results go to
 * handler.
 */
public class Ctrler {
	public BaseManActivity context;
	public SharedPreferences sp;
	public Handler handler;

	public Ctrler(BaseManActivity context) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	public Activity getCurrentActivity() {
		return context;
	}

	public void jumpTo(Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * The parameter travels as the extra "parm"; the started screen reads it with
	 * getSerializableExtra.
	 */
	public void dropToForResult(Class<?> cls, String parm, int requestCode) {
		Intent intent = new Intent(context, cls);
		Bundle b = new Bundle();
		b.putSerializable("parm", parm);
		intent.putExtras(b);
		context.startActivityForResult(intent, requestCode);
	}

	public void doAction(final String name, final Object... args) {
		new Thread() {
			@Override
			public void run() {
				try {
					// name is relative to com.pelsazo.yingdan, e.g. "action.doFloatRecord". The
					// class needs a public no-argument constructor.
					BaseAction action = (BaseAction) Class.forName(
							"com.pelsazo.yingdan." + name).newInstance();
					action.ctrler = Ctrler.this;
					action.actionRun(args);
				} catch (Exception e) {
					// A missing class or failing action is only logged, and nothing reaches
					// handler.
					Log.e("##debug", name, e);
				}
			}
		}.start();
	}

	public void returnResult(ArrayList<HashMap<String, Object>> result) {
		// With no handler set, the result is dropped.
		if (handler != null) {
			// what is always 0. obj is the result list as given, null included.
			handler.obtainMessage(0, result).sendToTarget();
		}
	}
}
