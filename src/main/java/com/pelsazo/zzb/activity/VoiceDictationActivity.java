package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.pelsazo.yingdan.SearchActivity;
import com.pelsazo.zzb.util.VoiceDictation;

/**
 * Voice search of the home screen: a view-less fragment that runs VoiceDictation and searches
 * customers and contacts for what was said.
 */
public class VoiceDictationActivity extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = getActivity();
		new VoiceDictation(activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 && msg.obj != null && ((String) msg.obj).length() > 0) {
					Intent intent = new Intent(activity, SearchActivity.class);
					intent.putExtra("key", (String) msg.obj);
					activity.startActivity(intent);
				}
			}
		});
	}
}
