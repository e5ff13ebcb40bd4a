package com.pelsazo.cti.v.extview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.pelsazo.cti.c.base.Ctrler;

/** Base of the caller-ID screens: makes the controller, then lets the screen build its content. */
public class BaseManActivity extends Activity {
	protected Ctrler ctrler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ctrler exists before setContent, which subclasses use to build their screen.
		ctrler = new Ctrler(this);
		setContent();
	}

	protected void setContent() {
		// requestWindowFeature must run before setContentView, so subclasses call
		// super.setContent() first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public String getSringSp(String key, String def) {
		return ctrler.sp.getString(key, def);
	}

	public boolean getBooleanSp(String key, boolean def) {
		return ctrler.sp.getBoolean(key, def);
	}
}
