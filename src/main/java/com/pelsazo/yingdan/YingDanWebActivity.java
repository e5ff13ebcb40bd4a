/*
 * Hosts a WebView that opens a server page built from the "URL" local property, "/mx/run/" and the
 * intent's "imgurl" extra, beside a sliding menu pane filled from MenuDataCache. The activity
 * passes itself to its WebView clients, and its loadUrl(String) callback sorts each requested
 * address: contact schemes go to the system, "dayrep:" and "sync:" carry URL-encoded JSON
 * commands, and home addresses close the screen. Everything else loads in the WebView. The fields
 * tpl_id, dtname and did are set by parseSync and read later when SuJiActivity is opened. Template
 * downloads run as a Handler chain (message 6, then 7, then 8), each step passing the handler and
 * the next message code to doRecord_Suggest_Sync.
 */
package com.pelsazo.yingdan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;
import com.belnetia.base.utils.MenuDataCache;
import com.pelsazo.yingdan.action.doRecord_Suggest_Sync;
import com.pelsazo.zzb.BaseWebChromeClient;
import com.pelsazo.zzb.BaseWebViewClient;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.DrawerMenuAdapter;
import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.activity.BuildCustomer_TemplateActivity;
import com.pelsazo.zzb.activity.SuJiActivity;
import com.pelsazo.zzb.activity.VoiceSynthesizerSetActivity;
import com.pelsazo.zzb.util.ListenDayrep;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YingDanWebActivity extends FragmentActivity implements View.OnClickListener,SlidingPaneLayout.PanelSlideListener,DrawerMenuActivity.DrawerMenuCallback {
	private WebView mWebView; 
	private ImageView menu; 
	private ImageView home;


	private SlidingPaneLayout slidepanel; 
	private Button logout;

	/**
	 * Holds the full address of the current start page; onCreate and selectItem set it, and
	 * onBackPressed and refresh compare against it or fall back to it.
	 */
	private String url;
	private DrawerMenuAdapter mAdapter;
	private ArrayList<DrawerMenuAdapterData> mAdapterData;
	private ListView listView;

	private TextView mFainMsg;
	private Button mFainRetry;

	private View mNetworkFailInfo;
	private ProgressBar mProgress;
	
	private SharedPreferences sp;
	
	/**
	 * Set only by parseSync from a "sync:" command; until one arrives these are null and 0 when
	 * copied into SuJiActivity extras.
	 */
	String tpl_id,dtname;
	int did;

	private TextView title;
	
	/**
	 * Written in message 6 and read again in message 7, so download and uncompress act on the same
	 * file key.
	 */
	String filemd;
	Handler handler;
	
	/**
	 * Kept between openFileChooser and the FILE_SELECTED result, then cleared so a later result
	 * does not answer the same request twice.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public static final int FILE_SELECTED = 4;
	private int dayrepID;
	
	/**
	 * Same method set as DrawerMenuActivity.DrawerMenuCallback, but this class implements that
	 * outer interface, not this nested one.
	 */
	public interface DrawerMenuCallback{
		void onTitleChange(String title);
		void loadUrl(String url);
		void openFileChooser(ValueCallback<Uri> uploadMsg);
		void onConnectFail(int errorCode, String description, String failingUrl);
		void onStartLoad();
	}

	 
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yingdanweb);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		
		// Created on the UI thread, so every case below runs there. Codes 3 and 5 start a
		// ListenDayrep with or without dayrepID, 4 opens voice settings, and 6 to 8 form the
		// template download chain.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);		
				switch (msg.what) {
				
				case 3:
					new ListenDayrep(YingDanWebActivity.this,dayrepID);
					break;
				case 4:
					startActivity(new Intent(YingDanWebActivity.this, 
							VoiceSynthesizerSetActivity.class));
					break;
				case 5:		
					new ListenDayrep(YingDanWebActivity.this);
					break;
				case 6:
					try {
						// msg.obj is a JSON string; its "filemd" goes to downLoadfile with code 7,
						// so the download result comes back as message 7.
						JSONObject res = new JSONObject((String) msg.obj);
						filemd = res.getString("filemd");
						doRecord_Suggest_Sync.doRecord_Suggest_Sync(getApplicationContext()).downLoadfile(handler, 7, filemd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 7:
					// msg.obj is the download outcome; only true continues to uncompress with code
					// 8, and false ends the chain with no message to the user.
					boolean res = (Boolean) msg.obj;
					if(res){		
						doRecord_Suggest_Sync.doRecord_Suggest_Sync(getApplicationContext()).doUncompress(handler, 8, filemd);						
					}
					break;
				case 8:
					try {
						// msg.obj is the uncompressed JSONObject whose "data" becomes "jsonStr";
						// the stored template defaults to "{}" when absent, and addQiTa is false
						// here, unlike the template-choice path in onActivityResult.
						JSONObject buildcustomer_mb = new JSONObject(sp.getString("buildcustomer_mb", "{}"));
						Intent i = new Intent(YingDanWebActivity.this,SuJiActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("json", buildcustomer_mb.toString());
						bundle.putString("jsonStr", ((JSONObject) msg.obj).getString("data"));
						bundle.putString("category", "");
						bundle.putString("did",tpl_id);
						bundle.putInt("db_did", did);
						bundle.putString("dtname", dtname);
						bundle.putBoolean("addQiTa", false);
						i.putExtras(bundle);

						startActivityForResult(i,1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}
				
			}
			
		};
		
		initView();

		// Requires extras with "imgurl"; missing extras throw here. The relative path is then
		// replaced by the full address.
		url = getIntent().getExtras().getString("imgurl");
		String title = getIntent().getExtras().getString("title");
		url = BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/"+url;
		Log.i("##debug", title+url);
		loadUrl(url, title);
		
	}

	protected void onStart() {
		super.onStart();

		// Rebuilt every time the activity starts, so changes to the cached menu show up after
		// returning to this screen.
		mAdapterData = getAdapterData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				DrawerMenuAdapterData data = mAdapterData.get(position);
				// Only entries of type 1 react to taps; any other type is ignored.
				if ( data.getType()== 1) {
					selectItem(position);
				}
			}
		});

		mAdapter = new DrawerMenuAdapter(getApplicationContext(), mAdapterData);
		listView.setAdapter(mAdapter);
	}
	
	
	private void loadUrl(String url, String t){
		title.setText(t);
		this.mWebView.loadUrl(url);
		this.mWebView.reload();
	}

	/**
	 * Closes the screen when there is no page, when the start address contains the QR path after
	 * position 0, or on the start page or the local miss page; otherwise it steps back in the
	 * WebView history.
	 */
	public void onBackPressed() {
		if (mWebView != null) {
			String currentUrl =  mWebView.getUrl();
			if (currentUrl==null ) {
				finish();
			}else {
				Log.i("##debug", "goBack:" + currentUrl);
				if (this.url.indexOf("/mx/qr.xt?code=")>0) {
					finish();
				}else if (currentUrl.equals(this.url)) {
					finish();
				}else if (currentUrl.equals("file:///android_asset/miss.html")){
					finish();
				}else if (currentUrl.equals(BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/"+this.url)) {
					finish();
				}else {
					this.mWebView.goBack();
				}
			}
		}else{
			super.onBackPressed();
		}
	}

	private void initView() {

		this.mWebView = (WebView) this.findViewById(R.id.yingdanweb_webview);
		this.menu = (ImageView) this.findViewById(R.id.yingdanweb_image_menu);
		this.menu.setOnClickListener(this);
		this.home = (ImageView) this.findViewById(R.id.yingdanweb_image_home);
		this.home.setOnClickListener(this);
		this.title = (TextView) this.findViewById(R.id.yingdanweb_title);
		
		this.logout = (Button) this.findViewById(R.id.yd_logout);
		this.logout.setOnClickListener(this);


		this.slidepanel = (SlidingPaneLayout) this
				.findViewById(R.id.slidepanel);
		this.listView = (ListView) this.findViewById(R.id.yd_menu_listview);


		this.mProgress = (ProgressBar) this
				.findViewById(R.id.yingdanweb_web_progressbar);
		this.mNetworkFailInfo = this
				.findViewById(R.id.yingdanweb_connect_fail_view);
		this.mFainMsg = (TextView) this
				.findViewById(R.id.yingdanweb_network_fail_info);
		this.mFainRetry = (Button) this
				.findViewById(R.id.yingdanweb_network_retry);
		this.mFainRetry.setOnClickListener(this);

		// JavaScript and DOM storage are switched on for the server pages, and page databases go
		// to the app-private "database" directory.
		this.mWebView.requestFocusFromTouch();
		this.mWebView.setWebChromeClient(new BaseWebChromeClient(mProgress, this));
		// Both clients get the progress bar and this activity, which implements the callback
		// methods below.
		this.mWebView.setWebViewClient(new BaseWebViewClient(mProgress, this, this));
		
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setDomStorageEnabled(true);
		this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		this.mWebView.setDownloadListener(new MyWebViewDownLoadListener()); 

		String path = mWebView.getContext().getDir("database",  
		Context.MODE_PRIVATE).getPath();  
		mWebView.getSettings().setDatabasePath(path);  
		mWebView.requestFocus();


	}

	/**
	 * 自定义的放置菜单项的ArrayList
	 */
	private ArrayList<DrawerMenuAdapterData> getAdapterData() {
		MenuDataCache cache = MenuDataCache.getInstence(this
				.getApplicationContext());
		ArrayList<DrawerMenuAdapterData> result = cache.getCustomerData();
		if (result == null || result.isEmpty()) {
			result = cache.getDefaultData();// 如果cache的数据为空  加载的是默认数据。
		}
		return result;
	}

	/**
	 * Closes the pane before acting. Any item other than "工作台" replaces this.url, so Back and
	 * Retry then treat the chosen page as the start page.
	 */
	private void selectItem(int position) {
		DrawerMenuAdapterData data = mAdapterData.get(position);
		if (slidepanel != null) {
			slidepanel.closePane();
		}
		// Choosing "工作台" closes this screen and loads nothing more.
		if (data.getTitle().equals("工作台")) {
			finish();
			return;
		}
		this.url = BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/" + data.getOldUrl(getApplicationContext());
		loadUrl(url,data.getTitle());
	}
	
	
	@Override
	public void onClick(View view) {
		// Dispatches by view id: the menu icon toggles the pane, home finishes, and the retry
		// button reloads.
		switch (view.getId()) {
		case R.id.yd_logout:
			this.logout();
			break;
		case R.id.yingdanweb_image_menu:
			if (slidepanel.isOpen()) {
				slidepanel.closePane();
			} else {
				slidepanel.openPane();
			}

			break;
		case R.id.yingdanweb_image_home:
			this.finish();
			break;
		case R.id.yingdanweb_network_retry:
			refresh();
			break;
		default:
			break;
		}
	}
	/**
	 * Falls back to this.url when the WebView has no address yet or shows MISS_PAGE, e.g. after
	 * the first load failed.
	 */
	public void refresh(){
		String u = url;
		if(mWebView!=null && mWebView.getUrl()!=null && !mWebView.getUrl().equals(BaseWebViewClient.MISS_PAGE)){
			// The WebView's current page has priority over this.url, unless it is the local error page.
			u = mWebView.getUrl();
		}
		this.mWebView.loadUrl(u);
	}
	
	/**
	 * Only "确定" logs out; "取消" closes the dialog and changes nothing.
	 */
	public void logout(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("注销");
		ad.setCancelable(false);
		ad.setMessage("您确定要注销当前用户吗?");
		ad.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
				// Cancels notification id 1 before the user data is cleared.
				notificationManager.cancel(1);
				
				// These values must be read before clear(), which removes every key in "UserInfo".
				String user = sp.getString("user", "");
				String com = sp.getString("com", "");
				boolean save_info = sp.getBoolean("save_info", false);
				boolean isfirstcome = sp.getBoolean("isfirstcome", true);
				
				sp.edit().clear().commit();
				// Login details survive only when save_info was true; otherwise the preferences
				// stay empty.
				if(save_info){
					sp.edit().putString("user", user).commit();
					sp.edit().putString("com", com).commit();
					sp.edit().putBoolean("save_info", save_info).commit();
					sp.edit().putBoolean("isfirstcome", isfirstcome).commit();
				}
				
				Intent intent = new Intent();
				intent.setClass(YingDanWebActivity.this, LoginActivity.class);  
				startActivity(intent);
				finish();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		ad.show();
	}

	/**
	 * 自定义的SlidingPaneLayout.PanelSlideListener
	 */
	@Override
	public void onPanelClosed(View panel) {

	}

	@Override
	public void onPanelOpened(View panel) {

	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent) {
		// A cancelled or empty pick still calls onReceiveValue, with null.
		if( requestCode == FILE_SELECTED){
			if (null == mUploadMessage) return;
			Uri uri = null;
			if(intent != null && resultCode == RESULT_OK) {
				uri = intent.getData();
			}
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;

		}else if(resultCode == 1){
			String url = BaseUtils.getLocalProperty("URL", getApplicationContext())+intent.getStringExtra("url");
			mWebView.loadUrl(url);
		}
		else if(resultCode == 2){
			String category = intent.getStringExtra("category");
			String jsonStr = intent.getStringExtra("jsonStr");
			// This local tpl_id shadows the field, which keeps the value from the last sync.
			String tpl_id = intent.getStringExtra("did");
			Log.i("##debug", category);
			try {
				JSONObject buildcustomer_mb = new JSONObject(sp.getString("buildcustomer_mb", "{}"));
				Intent i = new Intent(YingDanWebActivity.this,SuJiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("json", buildcustomer_mb.toString());
				bundle.putString("jsonStr", jsonStr);
				bundle.putString("category", category);
				bundle.putString("did",tpl_id);
				bundle.putInt("db_did", did);
				bundle.putString("dtname", dtname);
				bundle.putBoolean("addQiTa", true);
				i.putExtras(bundle);

				startActivityForResult(i,1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	
	/**
	 * 自定义的DrawerMenuCallback
	 */
	@Override
	public void loadUrl(String url) {
		// Example: "dayrep:" plus encoded {"key":"getdayrep","id":12} has two keys, so dayrepID
		// becomes 12 and message 3 is sent. {"key":"set"} sends 4, and {"key":"getdayrep"} alone
		// sends 5. A missing "key" throws a JSONException, which is only logged.
		String localUrl = BaseUtils.getLocalProperty("URL", getApplicationContext());
		if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:") || url.startsWith("sms:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}else if(url.startsWith("dayrep:")){
			try {
				// replace removes every "dayrep:" in the string before decoding, not just the
				// prefix.
				JSONObject j = new JSONObject(URLDecoder.decode(url.replace("dayrep:", "")));
				if(j.length()==2 && j.getString("key").equals("getdayrep")){
					dayrepID = j.getInt("id");
					handler.sendEmptyMessage(3);
				}else if(j.getString("key").equals("set")){
					handler.sendEmptyMessage(4);
				}else if(j.length()==1 && j.getString("key").equals("getdayrep")){
					handler.sendEmptyMessage(5);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("sync:")){
			try {
				JSONObject sync = new JSONObject(URLDecoder.decode(url.replace("sync:", "")));
				Log.i("##debug", sync.toString());
				parseSync(sync);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		else if(url.indexOf("/system/download/indexmx.xt") != -1){ 

			// Download links are switched from type=1 to type=0 and handed to an external viewer
			// instead of the WebView.
			url = url.replace("type=1", "type=0");
			Uri uri = Uri.parse(url);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent);	
		}
		else if (url.equals(localUrl+"/mx/#!/c=home&a=index&yingdan=1")) {
			finish();
		}
		else if (url.equals(localUrl+"/mx/run/#!/c=home&a=index")) {
			finish();
		}
		else if (url.indexOf("/mx/login.xt")>0) {
			String u = getIntent().getExtras().getString("imgurl");
			mWebView.loadUrl(BaseUtils.autoLogin(u, this.getApplicationContext()));
		}
		else {
			mWebView.loadUrl(url);
			Log.i("##debug", "###loadUrl "+url);
			// Hides the connection-failure panel, if shown, as a new load begins.
			this.onStartLoad();
		}


	}

	@Override
	public void onTitleChange(String title) {
	}

	/**
	 * act 0：选择模板；act 1：下载模板数据
	 */
	private void parseSync(JSONObject sync) {
		// All four keys are required; a missing one throws and stops before act is handled, though
		// fields already read stay changed. Example:
		// {"act":1,"dtname":"customer","did":3,"tpl_id":"7"} requests template data that returns
		// as message 6.
		try {		
			int act = sync.getInt("act");
			dtname = sync.getString("dtname");
			did = sync.getInt("did");
			
			tpl_id = sync.getString("tpl_id");
			
			if(act==0 ){
				if(dtname.equals("customer")){
					try {
						JSONObject buildcustomer_mb = new JSONObject(sp.getString("buildcustomer_mb", "{}"));
						// The stored template holds "count" plus entries keyed "0" to "count-1",
						// each with row.category; those categories become the choices passed with
						// request code 2.
						if(buildcustomer_mb.length()>0){
							int count = buildcustomer_mb.getInt("count");
							String[] title = new String[count];
							for(int i=0;i<count;i++){
								title[i] = buildcustomer_mb.getJSONObject(i+"").getJSONObject("row").getString("category");
							}
							Intent intent =new Intent(this.getApplicationContext(),BuildCustomer_TemplateActivity.class);
							intent.putExtra("title", title);
							startActivityForResult(intent, 2);
						}else{
							Toast.makeText(this, "沟通要点记录模板为空", Toast.LENGTH_LONG).show();
						}									
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if(dtname.equals("action")){
					Intent intent =new Intent(this.getApplicationContext(),ActionSJ_listActivity.class);
					startActivityForResult(intent, 2);
				}
				
			}else if(act==1){
				doRecord_Suggest_Sync dorss = doRecord_Suggest_Sync.doRecord_Suggest_Sync(getApplicationContext());
				dorss.yd_d_tpl_data(handler, 6, dtname, did);
								
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// The callback is stored before the chooser starts, so onActivityResult can answer it.
		setUploadMessage(uploadMsg);
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);      
		i.addCategory(Intent.CATEGORY_OPENABLE);      
		i.setType("*/*");      
		this.startActivityForResult( Intent.createChooser( i, "请选择" ), FILE_SELECTED );
	}

	@Override
	public void onConnectFail(int errorCode, String description,
			String failingUrl) {

		// Only shows the failure panel; its retry button calls refresh.
		this.mNetworkFailInfo.setVisibility(View.VISIBLE);

	}

	@Override
	public void onStartLoad() {

		// Hides the failure panel once a new load starts.
		if (this.mNetworkFailInfo.getVisibility() == View.VISIBLE) {
			this.mNetworkFailInfo.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Only downloads whose address contains the download path open externally, after type=1 is
	 * rewritten to type=0; other downloads are ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  

		@Override  
		public void onDownloadStart(String url, String userAgent,  
				String contentDisposition, String mimetype, long contentLength) {  

			url = url.replace("type=1", "type=0");
			if( url.indexOf("/system/download/indexmx.xt") != -1){ 

				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);	  
			}
		}  

	}

	
	@SuppressLint("NewApi")
	public void setUploadMessage(ValueCallback<Uri> uploadMsg) {  
		// Called by openFileChooser; the stored callback is answered and cleared in
		// onActivityResult.
		this.mUploadMessage = uploadMsg;  
	}  
}
