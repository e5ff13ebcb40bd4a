/*
 * Lets the user choose which drawer-menu actions to keep. Rows come from the latest cached menu,
 * or the default menu, and the earlier choice comes from MenuDataCache, or is every row when none
 * is saved. The adapter checks rows from that choice as they are bound. On stop, the checked
 * actions, grouped under their categories, are written as JSON to "menu_customer_data" in the
 * default preferences. While the screen is started, a change to "menu_latest_data" swaps in the
 * new rows and keeps the current choice.
 */
package com.pelsazo.zzb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.belnetia.base.utils.JsonHelper;
import com.belnetia.base.utils.MenuDataCache;
import com.pelsazo.yingdan.R;

import java.util.ArrayList;

public class CustomerMenuActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "CustomerMenuActivity";
	private SharedPreferences mSp;
	private ListView mMenuListView;
	private CustomerMenuAdapter mAdapter;
	private ArrayList<DrawerMenuAdapterData> mAdapterData;
	/**
	 * Saved choice; the adapter shares this list and removes each item from it once that row has
	 * been checked.
	 */
	private ArrayList<DrawerMenuAdapterData> mCustomerData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_menu);

		mMenuListView = (ListView) findViewById(R.id.customer_menu);
		mAdapterData = getAdapterData();
		mCustomerData = MenuDataCache.getInstence(this).getCustomerData();
		// With no saved choice every row starts chosen.
		if (mCustomerData == null || mCustomerData.isEmpty()){
			mCustomerData = new ArrayList<DrawerMenuAdapterData>();
			for (DrawerMenuAdapterData item : mAdapterData)
				mCustomerData.add(item);
		}
		mAdapter = new CustomerMenuAdapter(this, mAdapterData, mCustomerData);
		mMenuListView.setAdapter(mAdapter);

		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		new LatestMenuSyncTask().execute(this);

	}

	@Override
	protected void onStart() {
		// Registered only while started, matching the unregister in onStop.
		mSp.registerOnSharedPreferenceChangeListener(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		ArrayList<DrawerMenuAdapterData> customerData = getCustomerData();
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.putString("menu_customer_data",
				JsonHelper.convertObjToJson(customerData));
		// commit writes synchronously, so the choice is stored before the activity stops.
		editor.commit();

		if (mSp != null)
			mSp.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private ArrayList<DrawerMenuAdapterData> getAdapterData() {
		ArrayList<DrawerMenuAdapterData> data = MenuDataCache.getInstence(this)
				.getLatestData();
		if (data == null || data.isEmpty())
			data = MenuDataCache.getInstence(this).getDefaultData();
		return data;
	}
	
	/**
	 * Walks the rows in order, keeping each category and each chosen action, and drops a category
	 * left with no actions. Example: rows [Cat A, item1 checked, Cat B, item2 unchecked] give [Cat
	 * A, item1, Cat B] in the loop, and the final checkLastItem removes Cat B.
	 */
	private ArrayList<DrawerMenuAdapterData> getCustomerData(){
		SparseBooleanArray checked = mMenuListView.getCheckedItemPositions();
		
		ArrayList<DrawerMenuAdapterData> data = new ArrayList<DrawerMenuAdapterData>();

		int len = mAdapterData.size();
		for (int i = 0; i < len; i++) {
			DrawerMenuAdapterData item = mAdapterData.get(i);
			switch (item.getType()) {
			case DrawerMenuAdapterData.TYPE_CATEGORY:
				checkLastItem(data);
				data.add(item);
				break;
			case DrawerMenuAdapterData.TYPE_ITEM:
				int index = checked.indexOfKey(i);
				if (index >= 0 && checked.valueAt(index)) {
					data.add(item);
				}else if (mCustomerData != null && mCustomerData.contains(item)){
					data.add(item);
				}
				break;
			}
		}
		checkLastItem(data);
		return data;
	}
	
	// Drops a trailing category entry that has no actions after it
	private void checkLastItem(ArrayList<DrawerMenuAdapterData> data){
		if (!data.isEmpty()){
			int index = data.size();
			DrawerMenuAdapterData lastdata = data.get(index-1);
			if (lastdata.getType() == DrawerMenuAdapterData.TYPE_CATEGORY)
				data.remove(index-1);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("menu_latest_data")){
			String menudatajson = sharedPreferences.getString("menu_latest_data", null);
			if (menudatajson != null){
				DrawerMenuData menudata = (DrawerMenuData)JsonHelper.convertToObject(menudatajson, DrawerMenuData.class);
				
				if (menudata != null){
					ArrayList<DrawerMenuAdapterData> adapterdata = menudata.getAdapterData();
					if (adapterdata != null && !adapterdata.isEmpty()){
						// The choice so far is carried over by item, not by row position.
						ArrayList<DrawerMenuAdapterData> chosen = getCustomerData();
						mCustomerData.clear();
						mCustomerData.addAll(chosen);
						// Row positions change with the new data, so old checks are cleared; the
						// adapter checks the items in mCustomerData again as rows are bound.
						mMenuListView.clearChoices();
						// Lists are changed in place because the adapter holds these same list
						// objects.
						mAdapterData.clear();
						mAdapterData.addAll(adapterdata);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
