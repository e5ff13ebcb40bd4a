package xt.crm.mobi.c.base;

import android.app.Activity;
import android.os.Bundle;

/** Sets the controller and lets the subclass build its screen in setContent(). */
public class BaseActivity extends Activity {
	public Ctrler ctrler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctrler = Ctrler.getInstance(this);
		setContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ctrler.setCurrentActivity(this);
	}

	protected void setContent() {
	}
}
