package com.pelsazo.zzb;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.base.utils.MenuDataCache;
import com.pelsazo.yingdan.R;

import java.util.ArrayList;

/**
 * 侧滑菜单：条目取自MenuDataCache（用户自定义菜单，没有时用默认菜单），选中条目后通知Activity加载
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(String title, String url);
		void onDrawerOpened();
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private ArrayList<DrawerMenuAdapterData> mData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement NavigationDrawerCallbacks, or this cast throws.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MenuDataCache cache = MenuDataCache.getInstence(getActivity().getApplicationContext());
		mData = cache.getCustomerData();
		if (mData == null || mData.isEmpty())
			mData = cache.getDefaultData();
		// 默认选中第一个菜单项，页面容器由此创建
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getType() == DrawerMenuAdapterData.TYPE_ITEM) {
				selectItem(i);
				return;
			}
		}
		// With no TYPE_ITEM entry, the activity still gets a page: its own title with about:blank.
		mCallbacks.onNavigationDrawerItemSelected(getActivity().getTitle().toString(), "about:blank");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(getResources().getColor(R.color.base_menu_bg));
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setAdapter(new DrawerMenuAdapter(getActivity(), mData));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on rows that are not TYPE_ITEM are ignored.
				if (mData.get(position).getType() == DrawerMenuAdapterData.TYPE_ITEM)
					selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The host must be an ActionBarActivity with this fragment already attached; the cast
		// below relies on it.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mCallbacks.onDrawerOpened();
			}
		};
		// As the drawer listener, the toggle animates the home icon and passes on onDrawerOpened.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		// The options menu is turned on so home-button taps reach onOptionsItemSelected, where the
		// toggle takes them.
		setHasOptionsMenu(true);
	}

	private void selectItem(int position) {
		if (mDrawerListView != null)
			mDrawerListView.setItemChecked(position, true);
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		DrawerMenuAdapterData data = mData.get(position);
		mCallbacks.onNavigationDrawerItemSelected(data.getTitle(), data.getUrl(getActivity()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}
}
