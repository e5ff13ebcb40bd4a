/*
 * ArrayAdapter whose getItem returns display text: selected items are indented with eight spaces
 * and a check mark, unselected level-"1" items show their name, and all others return null.
 */
package com.pelsazo.zzb.activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelsazo.ssx.bean.QuickNoteItem;

import java.util.List;

public class QuickNodeAdapter extends ArrayAdapter{
	List objects;
	String TAG = "QuickNodeAdapter";
	public QuickNodeAdapter(Context context, int textViewResourceId,List objects) {
		super(context, textViewResourceId,objects);
		this.objects = objects;
	}
	
	@Override
	public Object getItem(int position) {
		QuickNoteItem quick = (QuickNoteItem)objects.get(position);
		return quick.getSelected().equals("T") ? "        " + quick.getName()+SuJiActivity.checkMark:(quick.getLevel().equals("1") ? quick.getName() : null);
	}
}
