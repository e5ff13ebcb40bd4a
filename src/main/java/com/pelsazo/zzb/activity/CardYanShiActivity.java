/*
 * Shows an intermediate screen for the app named in the "MP" extra before launching it. Its button
 * stores the "UserInfo" flag under that name, so CardActivity skips this screen next time, and
 * then starts the forwarded launch intent.
 */
package com.pelsazo.zzb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelsazo.yingdan.R;

import xt.crm.mobi.c.base.BaseActivity;

public class CardYanShiActivity extends BaseActivity{
	static final String MP1 = "名片全能王";
	static final String MP2 = "经纬名片通";
	
	SharedPreferences sp;
	String MP;
	Intent inte;
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.card_yanshi);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
		 inte = (Intent) extras.get("inte");
		 MP = extras.getString("MP");
		 ImageView img = (ImageView)this.findViewById(R.id.card_yanshi_img);
		 // Any other MP value leaves the image's background as the layout sets it.
		 if(MP.equals(MP1)){
			 img.setBackgroundResource(R.drawable.card_yanshi);
		 } else if(MP.equals(MP2)) {
			 img.setBackgroundResource(R.drawable.jwbg);
		 }
		 Button qx = (Button) this  
					.findViewById(R.id.card_yanshi_qx);
			qx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// commit writes synchronously, so the flag is saved before the other app is
					// started and this screen closes.
					sp.edit().putBoolean(MP, true).commit();
					startActivity(inte);					
					finish();
				}
			});
	}
}
