/*
 * Feeds the navigation drawer's list from a list of DrawerMenuAdapterData, giving category rows
 * and action rows their own layouts. getItemViewType maps each entry's type to one of two view
 * types, and getView inflates the matching layout only for new rows, storing its TextView in a
 * holder kept as the view's tag so recycled rows only get new text. A null list shows as empty.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsazo.yingdan.R;

import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter
{
	private static final String TAG = "DrawerMenuAdapter";
	private static final int ITEM_TYPE_CATEGORY = 0;
	private static final int ITEM_TYPE_ACTION = 1;
	/**
	 * Equals 2; the list recycles rows by type index, so every value getItemViewType returns must
	 * be below this count.
	 */
	private static final int ITEM_TYPE_COUNT = ITEM_TYPE_ACTION + 1;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DrawerMenuAdapterData> mData;

	public DrawerMenuAdapter(Context c, List<DrawerMenuAdapterData> data)
	{
		mContext = c;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return mData == null ? 0 : mData.size();
	}

	@Override
	public DrawerMenuAdapterData getItem(int position)
	{
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		int type;
		// Entries of unknown type, and null entries, fall back to BaseAdapter's default of 0, so
		// they are drawn with the category layout.
		DrawerMenuAdapterData data = mData == null ? null : mData.get(position);
		if(data == null)
		{
			type = super.getItemViewType(position);
		}
		else
		{
			switch(data.getType())
			{
			case DrawerMenuAdapterData.TYPE_CATEGORY:
				type = ITEM_TYPE_CATEGORY;
				break;
			case DrawerMenuAdapterData.TYPE_ITEM:
				type = ITEM_TYPE_ACTION;
				break;
			default:
				type = super.getItemViewType(position);
				break;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		return ITEM_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);

		Object holder = null;

		// A recycled view already carries the holder for its own type, because the list only hands
		// back views of the type asked for.
		if(convertView == null)
		{
			switch(type)
			{
			case ITEM_TYPE_ACTION:
				convertView = mInflater.inflate(R.layout.drawer_menu_item_layout, null);
				ViewActionHolder actionHolder = new ViewActionHolder();
				actionHolder.menuContent = (TextView) convertView.findViewById(R.id.menu_content);
				holder = actionHolder;
				convertView.setTag(holder);
				break;

			case ITEM_TYPE_CATEGORY:
				convertView = mInflater.inflate(R.layout.drawer_menu_item_category_layout, null);
				ViewCategoryHolder categoryHolder = new ViewCategoryHolder();
				categoryHolder.menuCategory = (TextView) convertView.findViewById(R.id.menu_category);
				holder = categoryHolder;
				convertView.setTag(holder);
				break;
			}
		}
		else
		{
			holder = convertView.getTag();
		}

		// getCount returns 0 for a null list, so this is reached only when mData is set.
		DrawerMenuAdapterData data = mData.get(position);
		if(holder instanceof ViewActionHolder)
		{
			ViewActionHolder actionHolder = (ViewActionHolder) holder;
			actionHolder.menuContent.setText(data.getTitle());
		}
		else if(holder instanceof ViewCategoryHolder)
		{
			ViewCategoryHolder categoryHolder = (ViewCategoryHolder) holder;
			categoryHolder.menuCategory.setText(data.getTitle());
		}
		return convertView;
	}

	/**
	 * Holds the action row's TextView so getView skips findViewById on recycled rows.
	 */
	public static class ViewActionHolder
	{
		public TextView menuContent;
	}

	public static class ViewCategoryHolder
	{
		public TextView menuCategory;
	}

}
