/*
 * Binds the menu rows to two layouts, a category header and a checkable action row. The adapter
 * shares the activity's row and choice lists, so in-place changes show after notifyDataSetChanged.
 * When an action row that is in the saved choice is bound, it is checked in the ListView and
 * removed from the choice. The check is therefore applied only once, and a later uncheck by the
 * user is not overridden on rebind.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.yingdan.R;

import java.util.List;

public class CustomerMenuAdapter extends BaseAdapter {
	private static final String TAG = "DrawerMenuAdapter";
	
	/**
	 * getItemViewType returns only 0 or 1, so ITEM_TYPE_COUNT must stay 2 for recycling to hand
	 * back a view of the matching layout.
	 */
	private static final int ITEM_TYPE_CATEGORY = 0;
	private static final int ITEM_TYPE_ACTION = 1;
	private static final int ITEM_TYPE_COUNT = 2;

	private List<DrawerMenuAdapterData> mData;
	private List<DrawerMenuAdapterData> mCustomerData;
	private Context mContext;
	private LayoutInflater mInflater;

	public CustomerMenuAdapter(Context context, List<DrawerMenuAdapterData> data, List<DrawerMenuAdapterData> customerdata) {
		mContext = context;
		mData = data;
		mCustomerData = customerdata;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public DrawerMenuAdapterData getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the rows are replaced.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		int itemType = getItemViewType(position);
		Object holder = null;
		if (v == null) {
			switch (itemType) {
			case ITEM_TYPE_CATEGORY:
				v = mInflater.inflate(R.layout.customer_menu_item_category_layout, null);
				ViewCategoryHolder cateHolder = new ViewCategoryHolder();
				cateHolder.menuCategory = (TextView) v.findViewById(R.id.menu_category);
				v.setTag(cateHolder);
				holder = cateHolder;
				break;
			case ITEM_TYPE_ACTION:
				v = mInflater.inflate(R.layout.menu_select_item, null);
				ViewActionHolder actionHolder = new ViewActionHolder();
				actionHolder.menuContent = (TextView) v
						.findViewById(R.id.menu_title);
				actionHolder.layout = (CheckableRelativeLayout) v.findViewById(R.id.customer_menu_layout);
				v.setTag(actionHolder);
				holder = actionHolder;
				break;
			}
		} else {
			 // A recycled view always comes from the same view type, so its tag holds the matching
			 // holder.
			 holder = v.getTag();
		}
		
		DrawerMenuAdapterData data = mData.get(position);
		
		if (holder instanceof ViewActionHolder) {
			ViewActionHolder actionHolder = (ViewActionHolder) holder;
			actionHolder.menuContent.setText(data.getTitle());
			// Items of the saved selection start checked; each is consumed once
			if (mCustomerData == null || mCustomerData.contains(data)){
				if (mCustomerData != null)
					mCustomerData.remove(data);
				actionHolder.layout.setChecked(true);
				ListView lv = (ListView)parent;
				lv.setItemChecked(position, true);
			}
		} else if (holder instanceof ViewCategoryHolder) {
			ViewCategoryHolder cateHolder = (ViewCategoryHolder) holder;
			cateHolder.menuCategory.setText(data.getTitle());
		}
		return v;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Unknown types fall back to BaseAdapter's default of 0, the category layout.
		DrawerMenuAdapterData data = mData == null ? null : mData
				.get(position);
		int itemType = ITEM_TYPE_CATEGORY;
		if (data == null)
			itemType = super.getItemViewType(position);
		else {
			switch (data.getType()) {
			case DrawerMenuAdapterData.TYPE_CATEGORY:
				itemType = ITEM_TYPE_CATEGORY;
				break;
			case DrawerMenuAdapterData.TYPE_ITEM:
				itemType = ITEM_TYPE_ACTION;
				break;
			default:
				itemType = super.getItemViewType(position);
			}
		}

		return itemType;
	}

	public static class ViewCategoryHolder {
		public TextView menuCategory;
	}

	public static class ViewActionHolder {
		public TextView menuContent;
		private CheckableRelativeLayout layout;
	}

}
