/*
 * Hosts a navigation drawer and one WebView fragment that shows server pages, turning page
 * addresses into auto-login addresses built from the user, company and password stored in the
 * "UserInfo" preferences. The first drawer selection creates the fragment and later selections
 * reuse it, while onStart loads an address passed in the launching intent. The fragment screens
 * every address before loading it: mail, map, phone and SMS links go to system apps, dayrep:
 * addresses are read as JSON and passed to the activity's Handler as message codes, and certain
 * home or logout addresses close the activity. The static ImageUrl holds an address the back key
 * compares against to choose between closing and going back.
 */
package com.pelsazo.zzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.activity.VoiceSynthesizerSetActivity;
import com.pelsazo.zzb.util.ListenDayrep;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.WifiUtil;

public class DrawerMenuActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Implemented by WebViewFragment, which passes itself to its chrome and web-view clients when
	 * it sets them up; the activity drives the fragment through loadUrl.
	 */
	public interface DrawerMenuCallback {
		public void loadUrl(String url);
		public void onStartLoad();
		public void onTitleChange(String title);
		public void openFileChooser(ValueCallback<Uri> uploadMsg);
		public void onConnectFail(final int errorCode, final String description, final String failingUrl);
	}

	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	private static final String TAG = "DrawerMenuActivity";
	/**
	 * The two extra arguments handed to MD.strcode with each query string in getUrl and autoLogin.
	 */
	public static final String action="ENCODE",key = "xtcrm";
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	private String mUpdateTitle;
	private static final int LOGIN_RESULT_CODE = 1000;
	String mUrl=null;
	private String oldimageurl;
	/**
	 * Static so the nested static fragment can write it; set by onStart and by the fragment's
	 * default load branch, read by onBackPressed.
	 */
	private static String ImageUrl;
	private SharedPreferences sp;
	private int dayrepID;
	private Handler mHandler; 
	private Ctrler ctrler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_menu);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		sp  = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// Codes come from handleMessage(int): 3 opens the day report for dayrepID, so
		// setDayReportId must run before it is sent; 4 opens voice synthesizer settings; 5 opens
		// the day report with no id.
		mHandler = new Handler(){
			
			public void handleMessage(Message msg){
				switch(msg.what){
				case 3:
					new ListenDayrep(DrawerMenuActivity.this, dayrepID);
					break;
				case 4:
					startActivity(new Intent(DrawerMenuActivity.this,VoiceSynthesizerSetActivity.class));
					break;
				case 5:
					new ListenDayrep(DrawerMenuActivity.this);
				}
				super.handleMessage(msg);
			}
			
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on each return to the foreground, so the intent's address is loaded again
		// each time; it relies on the fragment already created by the drawer's selection callback.
		initPassedUrl(getIntent());
		if(mUrl != null)
		{
			ImageUrl=mUrl;
			Log.i(TAG,mWebViewFrg+"mUrl>>>>>>>>>>>>> "+mUrl);
			mWebViewFrg.getWebView().loadUrl(goUrl(mUrl));
			// ImageUrl first takes the passed address and is then replaced by oldimgurl when that
			// extra is non-empty, so the back key treats the older address as the entry page.
			if(oldimageurl!=null&&oldimageurl.length()>0){
				ImageUrl = oldimageurl;
			}
		}
	}

	private void initPassedUrl(Intent intent)
	{
		Bundle b = intent.getExtras();
		// mUrl stays null when the extra is absent, and onStart then loads nothing.
		mUrl = b.getString("imgurl");
		try {
			oldimageurl = b.getString("oldimgurl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String goUrl(String url){
		// Strips the server part so autoLogin can pass the rest as its url parameter; for
		// BASE/mx/run/#!/c=x the steps give /mx/run/#!/c=x, then run/#!/c=x, then #!/c=x. replace
		// removes every occurrence, not only the leading one.
		String baseUrl=BaseUtils.getLocalProperty("URL", DrawerMenuActivity.this),mxPath="/mx/",runPath = "run/";
		return autoLogin(url.replace(baseUrl, "").replace(mxPath, "").replace(runPath, ""));
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mWebViewFrg != null)
		{
			mWebViewFrg.getWebView();
		}
		
		// Hands the chosen Uri, or null when cancelled or no data came back, to the waiting
		// WebView callback, then clears it so one request is answered once.
		if (requestCode == FILE_SELECTED) {
	        if (null == mUploadMessage) return;
	        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
	        mUploadMessage.onReceiveValue(result);
	        mUploadMessage = null;
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds a deep link from a Uri's host and last path segment: host task with segment 12
	 * becomes the page #!/c=view&a=action&id=12 behind the login query. Hosts other than task,
	 * calendar and customer, or a missing host or segment, give null.
	 */
	private String getUrl(Uri data) throws UnsupportedEncodingException{
		String id = data.getLastPathSegment();
		String url = null,login = "",type=data.getHost();
		Log.d("TAG", "id : "+ id + " type : "+type);
		login += "user="+URLEncoder.encode(sp.getString("user","")) +"&com="+URLEncoder.encode(sp.getString("com",""))
				+"&pass="+URLEncoder.encode(sp.getString("pass",""));
		if(id != null && type != null)
		{
			if(type.equals("task")||type.equals("calendar")){
				url = login + "&url="+URLEncoder.encode("#!/c=view&a=action&id="+id);
			}else if(type.equals("customer")){
				url = login + "&url="+URLEncoder.encode("#!/c=view&a=customer&id="+id);
			}
			// 其他类型不生成地址
			if(url != null){
				url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + BaseUtils.getLocalProperty("mx", this) +
						URLEncoder.encode(MD.strcode(url, key,action).replace("\n",""));
			}
		}
		return url;
	}
	
	public final static int FILE_SELECTED = 4; 
	private ValueCallback<Uri> mUploadMessage;
	private WebViewFragment mWebViewFrg;
	@Override
	public void onNavigationDrawerItemSelected(String title,String url) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			//如果mWebViewFrg为空就去创建fragment
			if(mWebViewFrg == null){
				mWebViewFrg = WebViewFragment.newInstance(title, url);
				fragmentManager.beginTransaction()
						.replace(R.id.container, mWebViewFrg).commit();
			}else
			{
				//如果有的话就直接loadurl
				mWebViewFrg.loadUrl(url, title);
			}
	}

	/**
	 * Called from the fragment's onAttach and from loadUrl(url, title); stores the section title
	 * and reapplies it to the action bar.
	 */
	public void onSectionAttached(String title) {
		if(title.equals("工作台"))
		{
			title = "";
		}
		mTitle = title;
		if(title.equals("工作台"))
		{
			finish();
		}
		restoreActionBar();
	}
	
	/**
	 * Receives page titles via the fragment's onTitleChange; keeping the value in mUpdateTitle
	 * lets restoreActionBar show the page title over the section title, and null reverts to the
	 * section title.
	 */
	public void updateTitle(String title) {
		this.mUpdateTitle = title;
		if(title != null)
		{
			getSupportActionBar().setTitle(title);	
		}
		else
		{
			getSupportActionBar().setTitle(mTitle);
		}
	}

	/**
	 * A page title from updateTitle wins over the section title whenever it is non-null.
	 */
	public synchronized void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			if(mUpdateTitle != null)
			{
				actionBar.setTitle(mUpdateTitle);
			}
			else
			{
				actionBar.setTitle(mTitle);
			}
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		return super.onMenuOpened(featureId, menu);
	}


	@Override
	public void onBackPressed() {
		// Checks run in order: no current URL closes; an ImageUrl that is a QR code address
		// closes; a page equal to ImageUrl, the entry page, closes; the bundled miss.html page
		// closes; anything else steps back in WebView history. If the fragment exists but its view
		// is gone, the key does nothing.
		if(mWebViewFrg != null)
		{
			WebView wv = mWebViewFrg.getWebView();
			if(wv != null)
			{
				String goBack =  wv.getUrl();
				// the pages may be auto-login URLs, whose query carries the credentials
				Log.i(TAG,"back      >>>>>>>>>>>>> "+String.valueOf(goBack).split("\\?")[0]);
				Log.i(TAG,"ImageUrl  >>>>>>>>>>>>> "+String.valueOf(ImageUrl).split("\\?")[0]);
				Log.i(TAG,"mUrl      >>>>>>>>>>>>> "+mUrl);
				if(goBack == null){
					this.finish();
				}else{
					BaseUtils.getLocalProperty("URL", this);
					if(ImageUrl.indexOf("/mx/qr.xt?code=")>0){
						finish();
					}else if(goBack.equals(ImageUrl)){
						this.finish();
					}else if(goBack.equals("file:///android_asset/miss.html")){
						this.finish();
					}else
					{
						wv.goBack();
					}
				}	
				
					
			}	
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Called by the fragment's retry button. A current page BASE/mx/run/#!/c=a is reloaded as the
	 * auto-login address for #!/c=a; any other page, or no WebView, reloads the plain auto-login
	 * address without a url parameter.
	 */
	public void refresh(){
		WebView wv = mWebViewFrg.getWebView();
		String url;
		if(wv != null){
			String wvurl= wv.getUrl();
			String s=BaseUtils.getLocalProperty("URL", this)+"/mx/run/";
			if (wvurl!=null&&wvurl.startsWith(s)) {
				url = autoLogin(wvurl.replace(s, ""));
			}else{
				url =autoLogin("");
			}
		}else{
			url =autoLogin("");
		}
		
		mWebViewFrg.loadUrl(url);
	}
	
	/**
	 * Does nothing before onCreate has created the Handler.
	 */
	public void handleMessage(int code){
		if(mHandler != null)
			mHandler.sendEmptyMessage(code);
	}
	
	public void setDayReportId(int id){
		dayrepID = id;
	}
	
	/**
	 * Builds user, com and pass query parameters from the preferences, using empty strings when
	 * missing, and adds url only when u is non-empty. The query goes through MD.strcode with key
	 * and action, is URL-encoded, has newlines removed and is appended to the URL and mx local
	 * properties.
	 */
	public String autoLogin(String u){
		String strS = "user="+URLEncoder.encode(sp.getString("user","")) 
				+"&com="+URLEncoder.encode(sp.getString("com",""))
				+"&pass="+URLEncoder.encode(sp.getString("pass",""));
		if(u.length()>0){
			strS += "&url="+URLEncoder.encode(u);
		}
		String url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + 
				BaseUtils.getLocalProperty("mx", this)+
				URLEncoder.encode(MD.strcode(strS,key,action)).replace("\n","");
		// 地址中含有登录凭据，不写入日志
		Log.i("##debug","auto login ------ ");
		return url;
	}
	
	/**
	 * Stored before the chooser starts so onActivityResult can answer it.
	 */
	public void setUploadMessage(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
	}
	
	@Override
	public void onDrawerOpened() {
		if(mWebViewFrg != null)
		{
			mWebViewFrg.onDrawerOpened();
		}
	}
	
	/**
	 * Shows the drawer's pages in one WebView and routes every load through loadUrl(String), which
	 * decides between loading, handing off to another app, messaging the activity or closing it.
	 */
	public static class WebViewFragment extends Fragment implements DrawerMenuCallback,View.OnClickListener{

		/**
		 * Fragment argument keys for the section title and URL.
		 */
		private static final String ARG_SECTION_TITLE = "section_title";
		private static final String ARG_SECTION_URL = "section_url";
		
		private WebView mWebView;
		private View mNetworkFailInfo;
		private TextView mFainMsg;
		private Button mFainRetry;
		private ProgressBar mProgress;
		String mUrl;
		DrawerMenuActivity mActivity;
		/**
		 * True only between onActivityCreated and onDestroyView; getWebView returns null outside
		 * that window.
		 */
		private boolean mIsWebViewAvailable;
		/**
		 * Returns a new instance of this fragment for the given title and URL.
		 */
		public static WebViewFragment newInstance(String title,String url) {
			WebViewFragment fragment = new WebViewFragment();
			Bundle args = new Bundle();
			args.putString(ARG_SECTION_TITLE, title);
			args.putString(ARG_SECTION_URL, url);
			fragment.setArguments(args);
			return fragment;
		}
		
		public WebViewFragment() {
		}
		
		public void onDrawerOpened() {
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_drawer_menu,
					container, false);
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Views are looked up in the activity's layout through getActivity(), not in the
			// fragment's inflated view.
			mProgress = (ProgressBar)getActivity().findViewById(R.id.web_progressbar);
			mNetworkFailInfo = getActivity().findViewById(R.id.connect_fail_view);
			mFainMsg = (TextView)getActivity().findViewById(R.id.network_fail_info);
			mFainRetry = (Button)getActivity().findViewById(R.id.network_retry);
			mFainRetry.setOnClickListener(this);
			mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			// A WebView kept from an earlier onActivityCreated is destroyed before the field takes
			// the one in the current layout.
			if(mWebView != null)
			{
				mWebView.destroy();
			}
			mWebView = (WebView)getActivity().findViewById(R.id.zzb_webview);
			mWebView.requestFocusFromTouch();
			mWebView.setWebChromeClient(new BaseWebChromeClient(mProgress,this));
			mWebView.setWebViewClient(new BaseWebViewClient(mProgress,this,mActivity));
			
			mUrl = getArguments().getString(ARG_SECTION_URL);
			// 设置与Js交互的权限
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.setDownloadListener(new MyWebViewDownLoadListener());   
			// 设置数据库缓存路径  
			String cacheDirPath = mWebView.getContext().getDir("database",  
					Context.MODE_PRIVATE).getPath();
			mWebView.getSettings().setDatabasePath(cacheDirPath);  
			mIsWebViewAvailable = true;
			//加载url
			loadUrl(mUrl);
		}

		/**
		 * 在当前WebView中加载链接
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onAttach(Activity activity) {
			// Passes the section title to the activity before mActivity is set; every later
			// callback uses mActivity.
			super.onAttach(activity);
			((DrawerMenuActivity) activity).onSectionAttached(getArguments()
					.getString(ARG_SECTION_TITLE));
			mActivity = (DrawerMenuActivity) activity;
		}
		
		@Override
		public void onPause() {
			super.onPause();
			mWebView.onPause();
		}
		
		@Override
		public void onResume() {
			
			mWebView.onResume();
			super.onResume();
		}
		
		@Override
		public void onDestroyView() {
			mIsWebViewAvailable = false;
			super.onDestroyView();
		}
		
		@Override
		public void onDestroy() {
			if (mWebView != null) {
	            mWebView.destroy();
	            mWebView = null;
	        }
			super.onDestroy();
		}
		
		public void loadUrl(String url,String title)
		{
			loadUrl(url);
			mActivity.onSectionAttached(title);
		}
		
		@Override
		public void loadUrl(String url){
			// All branches run only when WifiUtil.HttpTest returns "ok"; otherwise a dialog offers
			// a retry. The branches are checked in order and the first match wins.
			if(WifiUtil.HttpTest(this.getActivity()).equals("ok"))
			{
				String localUrl=BaseUtils.getLocalProperty("URL", mActivity);
				//调用系统应用处理 mailto/geo/tel/sms 链接
				if(url.startsWith("mailto:")||url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:"))
				{
					Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);			
				}
				else if (url.startsWith("dayrep:")){
					try {
						// For dayrep: plus encoded {"key":"getdayrep","id":7}, two fields store id
						// 7 and send code 3; {"key":"set"} sends 4; {"key":"getdayrep"} alone
						// sends 5. A missing key or bad JSON throws JSONException, which is caught
						// and nothing happens.
						JSONObject j = new JSONObject(URLDecoder.decode(url.replace("dayrep:", "")));
						if(j.length() == 2 && j.getString("key").equals("getdayrep")){
							mActivity.setDayReportId(j.getInt("id"));
							mActivity.handleMessage(3);
						}
						else if(j.getString("key").equals("set"))
							mActivity.handleMessage(4);
						else if(j.length() == 1 && j.getString("key").equals("getdayrep")){
							mActivity.handleMessage(5);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(url.endsWith("/mx/run/login.xt")){
					//遇到登录页时自动登录
					mWebView.loadUrl(mActivity.autoLogin(""));
					onStartLoad();
				}else if(url.equals(localUrl + "/mx/run/#!/c=login&a=index&logout=1")){
					mActivity.finish();
				}else if(url.indexOf("/system/download/indexmx.xt") != -1){
					// Download addresses have type=1 changed to type=0 and are opened outside the
					// WebView.
					url = url.replace("type=1", "type=0");
					Uri uri = Uri.parse(url);   
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(intent);
				}else if(url.equals(localUrl + "/mx/#!/c=home&a=index&yingdan=1")){
					//返回工作台时关闭页面
					mActivity.finish();
				}else if (url.equals(localUrl + "/mx/run/#!/c=home&a=index")) {
					mActivity.finish();
				}	
				else
				{
					// Only addresses reaching this branch update ImageUrl; onStartLoad then hides
					// any earlier failure view.
					DrawerMenuActivity.ImageUrl=url;
					// Auto-login URLs carry the credentials in the query: it is not logged
					Log.i(TAG,"~~~~~loadurl ~~~ "+url.split("\\?")[0]);
					mWebView.loadUrl(url);
					onStartLoad();
				}
			}else
			{
				noIntenet(mWebView);
			}
		}
		
		/**
		 * The retry button reloads the WebView's current page, or the fragment's argument URL when
		 * there is none, through loadUrl, so the connection test runs again.
		 */
		public void noIntenet(final WebView view){
			AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
			ad.setTitle("提示").setMessage("没有检测到网络连接!");
			ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(view.getUrl() != null)
						WebViewFragment.this.loadUrl(view.getUrl());
					else
						WebViewFragment.this.loadUrl(mUrl);
				}
			}).show();
		}
		public WebView getWebView()
		{
			return mIsWebViewAvailable ? mWebView : null;
		}
		
		public String getWebUrl()
		{
			return mUrl;
		}

		@Override
		public void onTitleChange(String title) {
			mActivity.updateTitle(title);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mActivity.setUploadMessage(uploadMsg);
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);   
	        i.addCategory(Intent.CATEGORY_OPENABLE);   
	        i.setType("*/*");   
	        // The result returns to the activity's onActivityResult under FILE_SELECTED.
	        mActivity.startActivityForResult(Intent.createChooser(i,"请选择"), FILE_SELECTED);   
		}

		@Override
		public void onConnectFail(int errorCode, String description, String failingUrl) {
			// The failure view stays visible until onStartLoad hides it on the next load; its
			// retry button calls the activity's refresh.
			mNetworkFailInfo.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onClick(View v) {
			mActivity.refresh();
		}

		@Override
		public void onStartLoad() {
			if(mNetworkFailInfo.getVisibility() == View.VISIBLE)
			{
				mNetworkFailInfo.setVisibility(View.GONE);
			}
		}
		/**
		 * Applies the same type=1 to type=0 change before the check; downloads not at the download
		 * address are ignored.
		 */
		private  class MyWebViewDownLoadListener implements DownloadListener {
			 @Override
			    public void onDownloadStart(String url, String userAgent,
			                                String contentDisposition, String mimetype,
			                                long contentLength) {
			    	url = url.replace("type=1", "type=0");
					if(url.indexOf("/system/download/indexmx.xt") != -1){
				        Uri uri = Uri.parse(url);     
				        Intent intent = new Intent(Intent.ACTION_VIEW, uri);          
				        WebViewFragment.this.startActivity(intent);					}
			    }
		}
		
		
	}

	

	
	

}
