/*
 * Home screen of the app after sign-in, with a grid of shortcut tiles, a sliding side menu, a
 * pull-to-refresh to-do list and an embedded WebView. onCreate builds the UI, then starts a worker
 * thread that signs in through doWelcome and calls initInfo. initInfo hands doWelcome the shared
 * handler along with the what codes 0, 1 and 2, which match the handler's cases for badge counts,
 * sales totals and the to-do list. Those cases run on the main thread and update the views, so
 * initView must run before any result arrives. Tiles and menu items mostly open YingDanWebActivity
 * with a hash-path "imgurl" extra and a "title" extra.
 */
package com.pelsazo.yingdan;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.baidu.GuiJiKGActivity;
import cn.elrolix.baidu.KaoQinQDActivity;
import cn.elrolix.baidu.OutTaskActivity;
import cn.elrolix.baidu.QingJiaActivity;
import cn.elrolix.baidu.ZhouBianKHActivity;

import com.igexin.sdk.PushManager;
import com.readystatesoftware.viewbadger.BadgeView;
import com.belnetia.base.shake.ShakeActivity;
import com.belnetia.base.utils.BaseUtils;
import com.belnetia.base.utils.MenuDataCache;
import com.pelsazo.ssx.activity.SuJiTypeRecordActivity;
import com.pelsazo.yingdan.action.doWelcome;
import com.pelsazo.zzb.DrawerMenuAdapter;
import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.WebTitleCFlagSyncTask;
import com.pelsazo.zzb.WebTitleSyncTask;
import com.pelsazo.zzb.activity.BuildCustomer_qy;
import com.pelsazo.zzb.activity.SayDayrepActivity;
import com.pelsazo.zzb.activity.VoiceDictationActivity;
import com.pelsazo.zzb.util.ListenDayrep;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.GuideActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.vcard.c.activity.BusinessCardActivity;

/**
 * Acts as the listener for every tile click, the side pane and the swipe refresh. The pane
 * callbacks are left empty.
 */
public class YingDanActivity extends FragmentActivity implements View.OnClickListener,SlidingPaneLayout.PanelSlideListener,SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Loaded only by handler case 7, using the customer-list URL that BaseUtils.autoLogin builds.
	 */
	WebView mWebView;

	private LinearLayout yd_layout_kh;
	private LinearLayout yd_layout_gdxd;
	private LinearLayout yd_layout_htdd;
	private LinearLayout yd_layout_hk;
	private LinearLayout yd_layout_gd;
	private ListView listView;
	private DrawerMenuAdapter mAdapter;
	/**
	 * Menu rows come from MenuDataCache. A click position indexes straight into this list, so it
	 * must stay the same list the adapter was built from.
	 */
	private ArrayList<DrawerMenuAdapterData> mAdapterData;
	private LinearLayout acc;
	doWelcome doWel;
	private Button logout;

	private TextView yd_byhy;
	private TextView yd_byhk;
	private TextView yd_jthy;
	private TextView yd_jthk;

	/**
	 * Created lazily on first use, then hidden and reused on each later update, so only one badge
	 * sits on each icon.
	 */
	BadgeView badge_sp;
	BadgeView badge_gg;

	SimpleAdapter dbrw_adapter;
	ListView dbrw_listView;
	/**
	 * Backing list for the to-do adapter and for its click listener. Both read it by position, so
	 * it is cleared and refilled in place rather than replaced.
	 */
	ArrayList<HashMap<String,Object>> list_data = new ArrayList<HashMap<String, Object>>();

	SwipeRefreshLayout swipeRefreshLayout;

	private ImageView image_menu;
	private ImageView image_search;
	private ImageView image_search_voice;

	private LinearLayout yd_layout_sjkh;
	private LinearLayout yd_layout_pmp;
	private LinearLayout yd_layout_xdsj;
	private LinearLayout yd_layout_jx;
	private LinearLayout yd_layout_srb;
	private LinearLayout yd_layout_trb;
	private LinearLayout yd_layout_sp;
	private ImageView yd_sp;
	private LinearLayout yd_layout_gg;
	private ImageView yd_gg;
	private LinearLayout yd_layout_kq;
	private LinearLayout yd_layout_qj;
	private LinearLayout yd_layout_zbkh;
	private LinearLayout yd_layout_gj;
	private LinearLayout yd_layout_wqgd;
	private LinearLayout yd_layout_cc;
	private LinearLayout yd_layout_yyy;
	private LinearLayout yd_layout_sys;

	private ImageView type_img;

	private SlidingPaneLayout slidepanel;
	
	/**
	 * The "UserInfo" preferences. Values read here include type, cti_caiji, isqrCode, comname,
	 * username and the saved-login keys that logout keeps.
	 */
	private SharedPreferences sp;
	
	/**
	 * Created in onCreate on the main thread, so its messages run there even when the worker
	 * thread sends them.
	 */
	Handler handler;
	/**
	 * Request code that onActivityResult checks for a file-chooser result. It sits apart from the
	 * 104, 105 and 107 codes used for the scanner and the daily report.
	 */
	public static final int FILE_SELECTED = 4;
	/**
	 * Pending WebView file-upload callback. onActivityResult answers it once and then sets it to
	 * null. When it is null, a FILE_SELECTED result is ignored.
	 */
	private ValueCallback<Uri> mUploadMessage;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingdan);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the WebView and lists stay
		// visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE); 

		PushManager.getInstance().initialize(getApplicationContext());
		
		
		//启动短信监控线程
		if(sp.getInt("cti_caiji", 0)==1){
			// Sent only when the stored cti_caiji flag equals 1. A missing flag reads as 0, so no
			// broadcast is sent.
			Intent i = new Intent("com.pelsazo.yingdan.broadcast.startSmsObserver");
			sendBroadcast(i);	
		}
				

		// Dispatches on msg.what: 0 is the badge counts, 1 is the sales totals, 2 is the to-do
		// list and 7 loads the customer list. Any other code is ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Expects an object with "ok" and "data" holding the integers "SP" and "GG". For
				// example, SP = 3 shows a badge reading "3" on the approval icon, while SP = 0
				// hides any existing badge.
				case 0:
					JSONObject newTipInfo = (JSONObject)msg.obj;
					try{
						int ok = newTipInfo.getInt("ok");
						if(ok==1){
							JSONObject data = newTipInfo.getJSONObject("data");
							if(data.getInt("SP")>0){
								if(badge_sp!=null){badge_sp.hide();}
								else{
									// The badge is attached to yd_sp, which initView fills in. A
									// message that arrives before initView would attach it to
									// null.
									badge_sp = new BadgeView(getApplicationContext(), yd_sp);
								}
								badge_sp.setText(data.getInt("SP")+"");
								badge_sp.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								badge_sp.show();
							}else{
								if(badge_sp!=null){badge_sp.hide();}
							} 
							if(data.getInt("GG")>0){
								if(badge_gg!=null){badge_gg.hide();}
								else{
									badge_gg = new BadgeView(getApplicationContext(), yd_gg);
								}
								badge_gg.setText(data.getInt("GG")+"");
								badge_gg.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								badge_gg.show();
							}else{
								if(badge_gg!=null){badge_gg.hide();}
							}
						}
					}catch(Exception ex){
						// A malformed reply, such as a missing key or a non-JSON obj, hides both
						// badges so that no stale count stays on screen.
						ex.printStackTrace();

						if(badge_sp!=null){badge_sp.hide();}
						if(badge_gg!=null){badge_gg.hide();}
					}
					break;
				case 1:
					JSONObject conSort = (JSONObject)msg.obj;
					try{
						int ok = conSort.getInt("ok");
						if(ok==1){
							JSONObject data = conSort.getJSONObject("data");
							// The keys map crosswise: amt_0 goes to byhy, amt_2 to jthy, amt_1 to
							// byhk and amt_3 to jthk. A missing key throws partway through,
							// leaving the earlier fields already updated.
							String amt_0 = data.getString("amt_0");
							yd_byhy.setText(amt_0);
							yd_byhy.setTextColor(Color.parseColor("#000000"));
							String amt_2 = data.getString("amt_2");
							yd_jthy.setText(amt_2);
							yd_jthy.setTextColor(Color.parseColor("#000000"));
							String amt_1 = data.getString("amt_1");
							yd_byhk.setText(amt_1);
							yd_byhk.setTextColor(Color.parseColor("#000000"));
							String amt_3 = data.getString("amt_3");
							yd_jthk.setText(amt_3);
							yd_jthk.setTextColor(Color.parseColor("#000000"));
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				case 2://待办任务
					// Ends the spinner that onRefresh started. This case is the only place that
					// stops it.
					try{swipeRefreshLayout.setRefreshing(false);}catch(Exception ex){ex.printStackTrace();}
					try{
						JSONObject todoList = (JSONObject)msg.obj;
						list_data.clear();
						// the list shown still holds list_data: it hears of the clear before the refill
						if(dbrw_adapter != null){dbrw_adapter.notifyDataSetChanged();}
						dbrw_listView = (ListView) findViewById(R.id.dbrw_listview);
						// A fresh adapter is built over the same list_data each time. The old
						// adapter keeps its reference to the list, which is why it was notified of
						// the clear above.
						dbrw_adapter = new SimpleAdapter(getApplicationContext(),
								list_data,
								R.layout.dbrw_listitem,
								new String[] {"id", "title","stdate"},
								new int[] {R.id.dbrw_listtem_id, R.id.dbrw_listtem_title,R.id.dbrw_listtem_stdate}); 
						try{
							int ok = todoList.getInt("ok");
							if(ok==1){
								JSONArray data = todoList.getJSONArray("data");
								for(int i=0;i<data.length();i++){
									HashMap<String,Object> item = new HashMap<String,Object>();
									item.put("id", data.getJSONObject(i).getInt("id"));
									item.put("title", data.getJSONObject(i).getString("title"));
									item.put("stdate", data.getJSONObject(i).getString("stdate"));
									list_data.add(item);
								}
								// The listener reads list_data by position and opens the action
								// view for that row's id. For example, id 42 gives
								// "#!/c=view&a=action&id=42".
								dbrw_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long itemId) {
										String id = list_data.get(position).get("id").toString();
										String url = "#!/c=view&a=action&id="+id;
										Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
										intent.putExtra("imgurl", url);
										intent.putExtra("title", "待办任务");
										startActivity(intent);
									}

								});
								// With ok = 1 and an empty array, the new adapter is not attached,
								// and the old adapter keeps showing the now-empty list.
								if(list_data.size()>0){
									dbrw_listView.setAdapter(dbrw_adapter);	
								}
							}
						}catch(Exception exx){
							// On a parse error, the rows added so far are shown, and the server's
							// "err" text is toasted if the reply has one.
							dbrw_listView.setAdapter(dbrw_adapter);	
							try{
								Toast.makeText(getApplicationContext(), todoList.getString("err"), Toast.LENGTH_SHORT).show();
							}
							catch(JSONException jex){}
						}
					}catch(Exception exxx){
						exxx.printStackTrace();
					}
					break;
				case 7:
					// Case 7 is the last case, so it needs no break.
					String url = BaseUtils.autoLogin("#!/c=list&a=customer", getApplicationContext());
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					mWebView.loadUrl(url);
				}
			}
		};

		// Missing comname or username values show as empty text in the welcome toast.
		Toast.makeText(getApplicationContext(), sp.getString("comname","")+"  "+sp.getString("username", "")+"  欢迎使用", Toast.LENGTH_LONG).show();
		initView();

		// The type_img marker, and the acc tile's income screen, are only for accounts whose
		// stored type is 0.
		if(sp.getInt("type", -1)==0){
			type_img.setVisibility(View.VISIBLE);
		}
		// Network work runs off the main thread. autoLogin runs before initInfo on the same
		// thread, so the info requests follow the sign-in attempt.
		new Thread(new Runnable(){

			@Override
			public void run() {
				doWel = doWelcome.doWelcome(getApplicationContext());
					
				
				doWel.autoLogin(handler);

				initInfo();
			}
			
		}).start();
		// Both tasks receive this activity and run asynchronously, independent of the worker
		// thread above.
		new WebTitleSyncTask().execute(this);
		new WebTitleCFlagSyncTask().execute(this);
	}

	/**
	 * Called from the worker thread in onCreate and onRestart, and from the main thread in
	 * onRefresh. doWel must already exist, which the onCreate thread ensures before its first
	 * call.
	 */
	private void initInfo(){
		doWel.newTipInfo(handler,0);
		doWel.conSort(handler,1);
		doWel.todoList(handler,2);

		try {
			// Failures of this sync are caught and printed, so they do not affect the requests
			// already issued.
			doWel.sync_d_su();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every view and registers the click listeners. onRestart calls it again, so the side
	 * menu is rebuilt from the current cache each time the screen returns.
	 */
	private void initView(){
		mWebView = (WebView) findViewById(R.id.yingdan_webview);
        
		yd_layout_kh = (LinearLayout)findViewById(R.id.yd_layout_kh);
		yd_layout_kh.setOnClickListener(this);

		yd_layout_gdxd = (LinearLayout)findViewById(R.id.yd_layout_gdxd);
		yd_layout_gdxd.setOnClickListener(this);
		yd_layout_htdd = (LinearLayout)findViewById(R.id.yd_layout_htdd);
		yd_layout_htdd.setOnClickListener(this);
		yd_layout_hk = (LinearLayout)findViewById(R.id.yd_layout_hk);
		yd_layout_hk.setOnClickListener(this);
		yd_layout_gd = (LinearLayout)findViewById(R.id.yd_layout_gd);
		yd_layout_gd.setOnClickListener(this);
		acc = (LinearLayout)findViewById(R.id.yingdan1_acc);
		acc.setOnClickListener(this);
		logout = (Button) findViewById(R.id.yd_logout);
		logout.setOnClickListener(this);

		image_search = (ImageView)findViewById(R.id.image_menu_search);
		image_search.setOnClickListener(this);
		image_search_voice = (ImageView)findViewById(R.id.image_menu_search_voice);
		image_search_voice.setOnClickListener(this);
		image_menu = (ImageView)findViewById(R.id.image_menu);
		image_menu.setOnClickListener(this);

		slidepanel = (SlidingPaneLayout)findViewById(R.id.slidepanel);

		mAdapterData = getAdapterData();
		listView = (ListView)findViewById(R.id.yd_menu_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				DrawerMenuAdapterData data = mAdapterData.get(position);
				// only items of type 1 are selectable
				if (data.getType() == 1) {
					selectItem(position);
				}
			}
		});
		mAdapter = new DrawerMenuAdapter(getApplicationContext(), mAdapterData);
		listView.setAdapter(mAdapter);

		yd_layout_sjkh = (LinearLayout)findViewById(R.id.yd_layout_sjkh);
		yd_layout_sjkh.setOnClickListener(this);
		yd_layout_pmp = (LinearLayout)findViewById(R.id.yd_layout_pmp);
		yd_layout_pmp.setOnClickListener(this);
		yd_layout_xdsj = (LinearLayout)findViewById(R.id.yd_layout_xdsj);
		yd_layout_xdsj.setOnClickListener(this);
		yd_layout_jx = (LinearLayout)findViewById(R.id.yd_layout_jx);
		yd_layout_jx.setOnClickListener(this);
		yd_layout_srb = (LinearLayout)findViewById(R.id.yd_layout_srb);
		yd_layout_srb.setOnClickListener(this);
		yd_layout_trb = (LinearLayout)findViewById(R.id.yd_layout_trb);
		yd_layout_trb.setOnClickListener(this);
		yd_layout_sp = (LinearLayout)findViewById(R.id.yd_layout_sp);
		yd_layout_sp.setOnClickListener(this);
		yd_sp = (ImageView)findViewById(R.id.yd_sp);
		yd_layout_gg = (LinearLayout)findViewById(R.id.yd_layout_gg);
		yd_layout_gg.setOnClickListener(this);
		yd_gg = (ImageView)findViewById(R.id.yd_gg);
		yd_layout_kq = (LinearLayout)findViewById(R.id.yd_layout_kq);
		yd_layout_kq.setOnClickListener(this);
		yd_layout_qj = (LinearLayout)findViewById(R.id.yd_layout_qj);
		yd_layout_qj.setOnClickListener(this);
		yd_layout_zbkh = (LinearLayout)findViewById(R.id.yd_layout_zbkh);
		yd_layout_zbkh.setOnClickListener(this);
		yd_layout_gj = (LinearLayout)findViewById(R.id.yd_layout_gj);
		yd_layout_gj.setOnClickListener(this);
		yd_layout_wqgd = (LinearLayout)findViewById(R.id.yd_layout_wqgd);
		yd_layout_wqgd.setOnClickListener(this);
		yd_layout_cc = (LinearLayout)findViewById(R.id.yd_layout_cc);
		yd_layout_cc.setOnClickListener(this);
		yd_layout_yyy = (LinearLayout)findViewById(R.id.yd_layout_yyy);
		yd_layout_yyy.setOnClickListener(this);
		yd_layout_sys = (LinearLayout)findViewById(R.id.yd_layout_sys);
		yd_layout_sys.setOnClickListener(this);

		type_img = (ImageView)findViewById(R.id.yingdan1_type_img);

		yd_byhy = (TextView)findViewById(R.id.yd_byhy);
		yd_byhk = (TextView)findViewById(R.id.yd_byhk);
		yd_jthy = (TextView)findViewById(R.id.yd_jthy);
		yd_jthk = (TextView)findViewById(R.id.yd_jthk);

		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}

	/**
	 * Uses the user's own menu if the cache has one. A null or empty result falls back to the
	 * default menu.
	 */
	private ArrayList<DrawerMenuAdapterData> getAdapterData(){
		MenuDataCache cache = MenuDataCache.getInstence(getApplicationContext());
		ArrayList<DrawerMenuAdapterData> result = cache.getCustomerData();
		if (result == null || result.isEmpty()) {
			result = cache.getDefaultData();
		}
		return result;
	}

	/**
	 * Closes the pane before acting. An item titled 工作台 only closes it, since this screen is
	 * already that item. Every other item opens its old-style URL in YingDanWebActivity.
	 */
	private void selectItem(int position) {
		DrawerMenuAdapterData data = mAdapterData.get(position);
		if (slidepanel != null) {
			slidepanel.closePane();
		}
		if(data.getTitle().equals("工作台")){

		}else{
			Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
			intent.putExtra("imgurl", data.getOldUrl(getApplicationContext()));
			intent.putExtra("title", data.getTitle());
			startActivity(intent);
		}
	}

	/**
	 * Routes a click by view id. Most tiles start an activity. Scanning, writing a daily report
	 * and the side pane need extra steps.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_menu:
			{
				if (!slidepanel.isOpen()){ 
					slidepanel.openPane();
				}else{
					slidepanel.closePane();
				}
			}
			break;
		case R.id.image_menu_search:
			{
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.image_menu_search_voice:
			// Adds a new dictation fragment into R.id.container on each tap.
			Fragment fragment = new VoiceDictationActivity();
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.container,fragment)
			.commit();
			break;
		case R.id.yd_logout:
			logout();
			break;
		case R.id.yd_layout_sjkh:
		{
			Intent intent = new Intent(getApplicationContext(), BuildCustomer_qy.class);
			startActivity(intent);
			break;
		}
		case R.id.yd_layout_pmp:
		{

			Intent intent = new Intent(getApplicationContext(), BusinessCardActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.yd_layout_xdsj:
			{Intent intent = new Intent(getApplicationContext(), SuJiTypeRecordActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putString("sujitype","sujitype");
	        intent.putExtras(bundle);
			startActivity(intent);
			break;}
		case R.id.yd_layout_jx:
			{Intent intent = new Intent(getApplicationContext(), JiXinActivity.class);
			startActivity(intent);
			break;}
		case R.id.yingdan1_acc:
			// Taps from accounts whose type is not 0 do nothing.
			if(sp.getInt("type", -1)==0){
				Intent intent = new Intent(getApplicationContext(),IncomeAndExpendActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.yd_layout_srb:
			{
				Intent intent = new Intent(getApplicationContext(), SayDayrepActivity.class);
				// Request code 107 brings back the report's "imgurl", which onActivityResult
				// opens.
				startActivityForResult(intent, 107);
				break;}
		case R.id.yd_layout_trb:
			// The ListenDayrep instance is built with this activity and is not kept.
			new ListenDayrep(YingDanActivity.this);
			break;
		case R.id.yd_layout_sp:
			{
				Intent intent = new Intent(getApplicationContext(), YingDanWebActivity.class);
				// The hash path is sent exactly as written.
				intent.putExtra("imgurl", "#!/c=list&a=approval&sort=7a@1^5`@@1^5`@g@1^1`@FPfy9TrO6X88JLtz");
				intent.putExtra("title", "审批");
				startActivity(intent);
				break;
			}
		case R.id.yd_layout_gg:
			{
				Intent intent = new Intent(getApplicationContext(), YingDanWebActivity.class);
				intent.putExtra("imgurl", "#!/c=list&a=bulletin");
				intent.putExtra("title", "公告");
				startActivity(intent);
				break;
				}
		case R.id.yd_layout_kq:
		{Intent intent = new Intent(getApplicationContext(),KaoQinQDActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_qj:
		{Intent intent = new Intent(getApplicationContext(),QingJiaActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_zbkh:
		{Intent intent = new Intent(getApplicationContext(),ZhouBianKHActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_gj:
		{Intent intent = new Intent(getApplicationContext(),GuiJiKGActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_wqgd:
		{Intent intent = new Intent(getApplicationContext(),OutTaskActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_cc:
		{Intent intent = new Intent(getApplicationContext(),B_TripActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_yyy:
		{Intent intent = new Intent(getApplicationContext(),ShakeActivity.class);
		startActivity(intent);
			break;}
		case R.id.yd_layout_sys:
			// The first scan goes through GuideActivity (code 105). Its result then starts the
			// scanner with code 104. Once isqrCode is set, the scanner opens directly.
			if(sp.getBoolean("isqrCode", false)){
				Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
				startActivityForResult(intent, 104);
			}else{
				Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
				startActivityForResult(intent, 105);
			}
			
			break;
		case R.id.yd_layout_kh:
		{Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
		intent.putExtra("imgurl", "#!/c=list&a=customer");
		intent.putExtra("title", "客户");
		startActivity(intent);
			break;}
		case R.id.yd_layout_gdxd:
		{Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
		intent.putExtra("imgurl", "#!/c=list&a=action");
		intent.putExtra("title", "跟单行动");
		startActivity(intent);
			break;}
		case R.id.yd_layout_htdd:
		{Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
		intent.putExtra("imgurl", "#!/c=list&a=contract");
		intent.putExtra("title", "合同订单");
		startActivity(intent);
			break;}
		case R.id.yd_layout_hk:
		{Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
		intent.putExtra("imgurl", "#!/c=list&a=gathering_note");
		intent.putExtra("title", "回款");
		startActivity(intent);
			break;}
		case R.id.yd_layout_gd:
			Intent intent = new Intent(getApplicationContext(),MoreActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Rebuilds the views and listeners, then refreshes the badges, totals and to-do list on a new
	 * thread. doWel is not recreated here.
	 */
	@Override
	protected void onRestart() {
		initView();
		new Thread(new Runnable(){

			@Override
			public void run() {
				initInfo();
			}
		}).start();
		super.onRestart();
	}

	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by touching outside. Only the
	 * positive button signs out.
	 */
	public void logout(){
		AlertDialog.Builder ad = new AlertDialog.Builder(YingDanActivity.this); 
		ad.setTitle("注销");
		ad.setCancelable(false);
		ad.setMessage("您确定要注销当前用户吗?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int i) { 
				//清除通知
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
				// Removes the notification with id 1.
				notificationManager.cancel(1);
				//暂时保存账号
				String user = sp.getString("user", "");
				String com = sp.getString("com","");
				boolean save_info = sp.getBoolean("save_info", false);
				boolean isfirstcome = sp.getBoolean("isfirstcome", true);
				//清除本地配置
				sp.edit().clear().commit();
				if(save_info){//保存账号
				//重新保存账号
					sp.edit().putString("user", user).commit();
					sp.edit().putString("com", com).commit();
					sp.edit().putBoolean("save_info", save_info).commit();
					sp.edit().putBoolean("isfirstcome", isfirstcome).commit();
				}
				Intent intent = new Intent();
				intent.setClass(YingDanActivity.this, LoginActivity.class); 
				startActivity(intent);
				// Finishing removes this screen, so Back from the login screen does not return
				// here.
				finish();
			} 
		} 
				);
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int i) { 
			} 
		} 
				); 
		ad.show();
	}

	@Override
	public void onPanelClosed(View arg0) {

	}

	@Override
	public void onPanelOpened(View arg0) {

	}

	@Override
	public void onPanelSlide(View arg0, float arg1) {

	}

	/**
	 * Handles the scanner (104), the guide before the first scan (105), the daily report (107) and
	 * a WebView file choice (FILE_SELECTED).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 104) 
		{ 
			if(data!=null){
				// Appending "" turns a missing extra into the text "null", which then fails the
				// prefix check and shows the invalid-code toast.
				String qrcode = data.getStringExtra("qrCode")+"";
				if(qrcode.startsWith("http://qr.example")){
					// Removes the fixed prefix together with "/?" and passes the rest as the code.
					// For example, a scan of that prefix plus "/?k=9" opens the local URL property
					// followed by "/mx/qr.xt?code=k=9".
					String url = BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/qr.xt?code="+qrcode.replace("http://qr.example/?", "");
					Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);
					intent.putExtra("imgurl", url);
					intent.putExtra("title", "扫一扫");
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "不是有效的二维码", Toast.LENGTH_LONG).show();
				}
			}
		}else if(requestCode == 105){
			// The scanner starts after any guide result, including a cancel.
			Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
			startActivityForResult(intent, 104);
		}else if(requestCode==107){
			//写日报 提交后返回的地址
			String imgurl = "";
			try{
				// With no result intent, the call throws and is caught, leaving imgurl empty, so
				// nothing opens.
				imgurl = data.getStringExtra("imgurl");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(imgurl.length()>0){
				Intent intent = new Intent(getApplicationContext(),YingDanWebActivity.class);	
				// Removes "/mx/run/" from the returned address. For example, "/mx/run/#!/x"
				// becomes "#!/x".
				intent.putExtra("imgurl", imgurl.replace("/mx/run/", ""));
				intent.putExtra("title", "日/周/月报");
				startActivity(intent);
			}

		}
		if(requestCode == FILE_SELECTED) { 
			if (null == mUploadMessage) 
				return;  
			// A cancel or a missing intent passes null, which still completes the pending upload
			// callback.
			Uri result = data == null || resultCode != RESULT_OK ? null: data.getData();  
			mUploadMessage.onReceiveValue(result);  
			mUploadMessage = null;  
		}
	}

	/**
	 * Turns the spinner on, then calls initInfo after 3000 ms on the main thread. Handler case 2
	 * turns the spinner off when the to-do list arrives.
	 */
	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initInfo();
			}
		}, 3000);
	}
}
