package com.pelsazo.ssx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Record_SuggestDB;
import com.pelsazo.yingdan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a quick note: a new one from a template (extras category, did) or an edit of a stored
 * one (extras jsonStr, title, com_name, id, wdlishi, createtime). The choice list is the record
 * editor of com.pelsazo.zzb.activity.SuJiActivity; saving stores the note in quick_record.
 */
public class SuJiActivity extends com.pelsazo.zzb.activity.SuJiActivity {
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent is filled in before super.onCreate, so the parent editor sees these extras.
		Intent in = getIntent();
		// getExtras returns a copy, so extras keeps the original extras and not the ones added
		// below.
		extras = in.getExtras();
		in.putExtra("json", "{}");
		// No jsonStr means a new note. The template data of did is loaded, or "[]" when did has no
		// template.
		if (extras.getString("jsonStr") == null) {
			Record_SuggestDB record_SuggestDB = new Record_SuggestDB(this);
			// did arrives as text; parseInt throws on a non-number.
			Cursor cur = record_SuggestDB.selectByDid(Integer.parseInt(extras.getString("did")));
			in.putExtra("jsonStr", cur.moveToFirst() ? cur.getString(cur.getColumnIndex("data")) : "[]");
			cur.close();
			record_SuggestDB.close();
			in.putExtra("addQiTa", true);
		} else {
			// Editing: the stored title is passed on as category.
			in.putExtra("category", extras.getString("title"));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.suji_btn) {
			super.onClick(v);
			return;
		}
		SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		QuickDB quickDB = new QuickDB(this);
		String data = getJsonArr().toString();
		String wdlishi = extras.getString("wdlishi");
		Intent intent = new Intent();
		// Same test as in onCreate. It holds because extras was copied before jsonStr was added.
		if (extras.getString("jsonStr") == null) {
			Date now = new Date();
			String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			Quick quick = new Quick();
			quick.setCreate_time(createTime);
			quick.setLast_Modify(now.getTime());
			quick.setOwner(sp.getString("part", null));
			// Type 0 is a note; recordings use 1 and photos 2.
			quick.setType(0);
			quick.setTitle(extras.getString("category") + " " + createTime);
			quick.setData(data);
			quick.setComName("");
			quickDB.save(quick);
			// A new note always goes back to the history screen.
			wdlishi = "wdlishi";
		} else {
			quickDB.updateSuJi(extras.getInt("id"), extras.getString("title"), data, extras.getString("com_name"));
		}
		quickDB.close();
		// An edit opened without wdlishi goes back to the note list.
		if (wdlishi == null) {
			intent.setClass(this, SuJiTypeRecordActivity.class);
			intent.putExtra("sujilist", "sujilist");
		} else {
			intent.setClass(this, WDLiShiActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
