package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import xt.crm.mobi.c.base.Ctrler;

/**
 * Customer lookup: showCustomer opens a customer's page in the web shell.
 */
public class TxlsoActivity extends Activity {

	public static void showCustomer(String baseUrl, int cuId) {
		Context context = Ctrler.getInstance(null).context;
		Intent intent = new Intent();
		intent.setClassName(context, "com.pelsazo.zzb.DrawerMenuActivity");
		intent.putExtra("imgurl", baseUrl + "/mx/#!/c=view&a=customer&id=" + cuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
