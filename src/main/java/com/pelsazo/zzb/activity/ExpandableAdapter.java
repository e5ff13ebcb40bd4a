/*
 * Supplies an ExpandableListView with data from SuJiActivity, asking the activity for its group
 * and child lists on every call instead of keeping its own. Group i's children are
 * getChildArray().get(i).getArrChildItem(), so the two lists must line up by index. Rows are built
 * in code as a LinearLayout holding one TextView. Child rows whose item has selected "T" get
 * SuJiActivity.checkMark appended to the name.
 */
package com.pelsazo.zzb.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.ssx.bean.QuickNoteItem;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter  {
	/**
	 * The activity is both the data source and the Context used to create every row view.
	 */
	public ExpandableAdapter(SuJiActivity expandable){
		this.expandable = expandable;
	}
	String TAG = "ExpandableAdapter";
	private SuJiActivity expandable;
	  public int getGroupCount() {
          return expandable.getGroupArray().size();
  }

  public int getChildrenCount(int i) {
          // A group whose child list is null reports zero children instead of failing.
          return expandable.getChildArray().get(i).getArrChildItem()!= null ? expandable.getChildArray().get(i).getArrChildItem().size() : 0;
  }

  public Object getGroup(int i) {
          return expandable.getGroupArray().get(i);
  }

  public Object getChild(int i, int j) {
          return expandable.getChildArray().get(i).getArrChildItem().get(j);
  }

  public long getGroupId(int i) {
          // Ids are plain positions, which is consistent with hasStableIds returning false.
          return i;
  }

  public long getChildId(int i, int j) {
          return j;
  }

  public boolean hasStableIds() {
          return false;
  }

  public View getGroupView(int i, boolean b, View view,
                  ViewGroup viewgroup) {
          // Group rows show only the item's name; the recycled view argument is ignored, so each
          // call builds a new row.
          QuickNoteItem quickItem = expandable.getGroupArray().get(i);
          return getGenericView(quickItem.getName());
  }
  
  public View getChildView(int i, int j, boolean b, View view,
                  ViewGroup viewgroup) {
	  QuickNoteItem quick = expandable.getChildArray().get(i).getArrChildItem().get(j);
         return getGenericSubListView(view, quick, quick.getArrChildItem());     
  }
  
  public boolean isChildSelectable(int i, int j) {
	  // Selectability depends on whether the group-array item at i has a non-empty child list; the
	  // child index j is not consulted.
	  return expandable.getGroupArray().get(i).getArrChildItem().size() != 0;
  }

  public View getGenericView(final String label) {
          // Layout parameters for the ExpandableListView
          AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
          LinearLayout linear = new LinearLayout(expandable);
          TextView textView =  new TextView(expandable);
          textView.setLayoutParams(layoutParam);
          textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
          // setPadding takes pixels, while setTextSize(18) is in scaled pixels (sp), so the indent
          // does not scale with text size.
          textView.setPadding(60, 10, 0, 10);
          textView.setTextSize(18);
          textView.setTextColor(Color.parseColor("#767676"));
          textView.setText(label);
          linear.addView(textView,layoutParam);
          return linear;
  }

  public View getGenericSubListView(View view,QuickNoteItem quickItem,final List<QuickNoteItem> groupArray) {
          // Layout parameters for the ExpandableListView
          AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
          
          LinearLayout linear = new LinearLayout(expandable);
          TextView textView =  new TextView(expandable);
          textView.setLayoutParams(layoutParam);
          textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
          textView.setPadding(60, 10, 0, 10);
          textView.setTextSize(17);
          textView.setTextColor(Color.parseColor("#262629"));
          // "T" marks a selected item; a null selected value is treated as not selected.
          if (quickItem.getSelected() != null && quickItem.getSelected().equals("T"))
        	  textView.setText(quickItem.getName() + SuJiActivity.checkMark);
          else
        	  textView.setText(quickItem.getName());
          linear.addView(textView,layoutParam);
          
          return linear;
  }
  
  private void addView(LinearLayout linear,QuickNoteItem quickItem){
          TextView textView = null;
          linear.addView(textView);
          if (quickItem.getType()!= null && quickItem.getType().endsWith("0") && quickItem.getContent() != null){
                  textView.setText(quickItem.getName()+ ":"+quickItem.getContent());
          }
  }

  private TextView getTextView(ViewGroup.LayoutParams layoutParam,String item) {
          TextView mTextView = new TextView(expandable);

          mTextView.setLayoutParams(new AbsListView.LayoutParams(
                          ViewGroup.LayoutParams.WRAP_CONTENT, 30));
          mTextView.setGravity(Gravity.TOP);
          mTextView.setPadding(80, 0, 0, 0);
          mTextView.setText(item);
          return mTextView;
  }
}
