/*
 * Shows the device's position on a Baidu map and fetches nearby customers from a server within a
 * chosen radius, placing one marker per customer. The location listener stores each fix, enables
 * both buttons and starts a reverse geocode whose address fills weizhiTV. Choosing a radius starts
 * a background thread: sync_d_cu sends the request, downloads and unpacks a gzip file on external
 * storage, find parses it into listitems, and the handler turns the returned code into markers or
 * a toast. listitems is shared by that thread and the UI thread, and is cleared before each radius
 * dialog.
 */
package cn.elrolix.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrolix.util.FileManager;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;
import com.pelsazo.ssx.util.HttpUtil;
import cn.elrolix.util.JsonUtil;
import xt.crm.mobi.o.util.WifiUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelsazo.yingdan.MainApplication;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 周边客户查询功能
public class ZhouBianKHActivity extends Activity implements OnGetGeoCoderResultListener {
	BaiduMap mBaiduMap;
	
	/**
	 * One map per customer with the string keys id, cu_name, m_name, address, x and y (coordinate
	 * digits) and tel; filled by find, read by the handler and the marker click listener.
	 */
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
	private String SDpath;// sd卡路径

	private Button cxdw, ckzb;
	private SharedPreferences sp;
	private ProgressDialog pBar;
	private ImageView back;
	private BDLocation loc;
	private static MapView mMapView;
	static TextView weizhiTV;
	private TextView jingduTV;
	
	LocationClient mLocClient;
	MyLocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix recentres the map, so later fixes leave the user's panning alone.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	GeoCoder mSearch = null;
	/**
	 * Degrees from the latest fix; the query sends these as y (latitude) and x (longitude).
	 */
	private double latitude, longitude;// 获取经纬度

	/**
	 * Runs on the UI thread with the code returned by find (0 to 4), each of which closes the
	 * progress dialog; code 5 comes from inint instead.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				pBar.cancel();
				for(int i=0;i<listitems.size();i++){
				    Button btn_mark = new Button(getApplicationContext());
				    btn_mark.setBackgroundResource(R.drawable.iconmarka);
				    // The server sends coordinates as digits with no decimal point; the point goes
				    // after two latitude digits and three longitude digits, so y "39915000"
				    // becomes 39.915000 and x "116404000" becomes 116.404000.
				    String y = listitems.get(i).get("y").toString ();
				    String x = listitems.get(i).get("x").toString ();
					LatLng point = new LatLng(	
							Double.parseDouble(y.substring(0, 2) + "." + y.substring(2)),
							Double.parseDouble(x.substring(0, 3) + "." + x.substring(3)));
                    OverlayOptions option = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)).zIndex(9).draggable(true);
                    Marker marker = (Marker) mBaiduMap.addOverlay(option);

				}
				break;
			// Covers a null reply, a one-key reply other than the login error, and a JSON parse
			// failure.
			case 1:
				pBar.cancel();
				Toast.makeText(ZhouBianKHActivity.this, "数据获取失败,可能跟您的网络有关。",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pBar.cancel();
				Toast.makeText(ZhouBianKHActivity.this, "没有查找到周边客户",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "未插入SD卡，周边客户信息未能保存",
						Toast.LENGTH_SHORT).show();
				break;
			// The broadcast asks another part of the app to log in again.
			case 4:
				pBar.cancel();
				Toast.makeText(ZhouBianKHActivity.this, "上传失败,您的登录过时,正在进行重新登录",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(
						"cn.yingdan.baidu.BR_Login");
				sendBroadcast(intent);
				break;
			// Reposts itself until the shared location client reports it has started, then asks it
			// for one location.
			case 5:
				int requestResult;
				if (mLocClient != null && mLocClient.isStarted()){
					requestResult=mLocClient.requestLocation();
					Log.i("######mLocClient_requestLocation", requestResult+"");
				}else{
                  handler.sendEmptyMessage(5);
				}
				break;
			}
		};
	};



	/**
	 * The preferences and SDpath are set before inint runs, and the marker listener is attached
	 * afterwards because mBaiduMap is only set inside inint.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pBar = new ProgressDialog(this);
		sp =this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		SDpath = Environment.getExternalStorageDirectory() + File.separator
				+ "belnetia/yingdan/sync/";
		setContentView(R.layout.zhoubiankh);
		// 初始化搜索
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		back = (ImageView) findViewById(R.id.zhoubiankh_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		inint();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
		@Override
			public boolean onMarkerClick(Marker marker){
			    
				// Builds a popup for the tapped marker from its matching row; if no row matches,
				// the popup has no text.
				Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.pop);
                
                for(int i=0;i<listitems.size();i++){
				    String y =listitems.get(i).get("y").toString ();
				    String x =listitems.get(i).get("x").toString ();
				    // A marker is matched back to its row by reading the row's digits the same way
				    // as when the marker was placed and comparing the coordinates.
				    if (Double.parseDouble(y.substring(0, 2) + "." + y.substring(2)) == marker.getPosition().latitude
				    		&& Double.parseDouble(x.substring(0, 3) + "." + x.substring(3)) == marker.getPosition().longitude)
				    {
				    	button.setText("公司："+listitems.get(i).get("cu_name").toString ()+"\r\n地址："+listitems.get(i).get("address").toString ()+"\r\n电话："
				    			+listitems.get(i).get("tel").toString ());
				    }
				 }

				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
					}
				});
				
				LatLng ll = marker.getPosition();
				// Shown 47 pixels above the marker; returning true marks the click as handled, and
				// tapping the popup hides it.
				InfoWindow mInfoWindow = new InfoWindow(button, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			    
				}
			});
	}

	/**
	 * Both buttons start disabled and are enabled by the location listener once a fix arrives.
	 */
	private void inint() {
		cxdw = (Button) findViewById(R.id.zbkh_cxdw);
		ckzb = (Button) findViewById(R.id.zbkh_zb);
		ckzb.setEnabled(false);
		cxdw.setEnabled(false);
		mMapView = (MapView)findViewById(R.id.zbkh_bmapsView);
		weizhiTV = (TextView) findViewById(R.id.zbkh_poi);
		jingduTV = (TextView) findViewById(R.id.zbkh_jd);
		// 初始化地图
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// The location client belongs to the application and is shared, which is why onDestroy
		// unregisters this listener.
		mLocClient = ((MainApplication) getApplication()).mLocationClient;
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		mLocClient.requestLocation();
		handler.sendEmptyMessage(5);
		cxdw.setOnClickListener(new click());
		ckzb.setOnClickListener(new click());
	}

	/**
	 * Handles the two buttons: one recentres the map on the last fix and shows its accuracy, the
	 * other asks for a radius and starts the search.
	 */
	public class click implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zbkh_cxdw:
				// The query takes degrees, as the location callback stores them. loc is
				// dereferenced here before the null check below, but the button is only enabled
				// after a fix arrives.
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				LatLng ll = new LatLng(loc.getLatitude(),loc.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				if (loc != null) {
					jingduTV.setText(loc.getRadius() + "米");
				}
				break;
			case R.id.zbkh_zb:

				// Clearing here stops a new search from adding to old rows; earlier markers stay
				// on the map.
				listitems.clear();
				final String[] r = new String[] { "0.5公里", "1公里", "2公里",
						"5公里", "10公里" };
				new AlertDialog.Builder(ZhouBianKHActivity.this).setTitle("选择范围")
						.setItems(r, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String range = "";
								// 设定范围(500=500米，1000=1公里，2000=2公里，5000=5公里，10000=10公里)
								switch (which) {
								case 0:
									range = "500";
									break;
								case 1:
									range = "1000";
									break;
								case 2:
									range = "2000";
									break;
								case 3:
									range = "5000";
									break;
								case 4:
									range = "10000";
									break;
								}
								// The fields hold the most recent fix, since the listener updates
								// them on every location.
								getData(range, latitude, longitude);
								dialog.dismiss();
							}
						}).show();

				break;
			}
		}
	}

	/**
	 * Only starts the thread when WifiUtil.HttpTest reports "ok"; otherwise a toast is shown and
	 * no dialog appears.
	 */
	private void getData(final String range, final double latitude,
			final double longitude) {
		if (WifiUtil.HttpTest(this).equals("ok")) {
			initProgressDialog();
			new Thread() {
				public void run() {
					int c = find(range, latitude, longitude);
					handler.sendEmptyMessage(c);
				}
			}.start();
		} else {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the reply to a handler code: "SD" gives 3, "no login" gives 4, null gives 1, and
	 * otherwise the JSON is parsed, with 0 for success, 2 when the placeholder row is found and 1
	 * when parsing fails.
	 */
	private int find(String range, double y, double x) {
		String f = sync_d_cu(range, y, x);
		
		if ("SD".equals(f)) {
			return 3;
		} else if ("no login".equals(f)) {
			return 4;
		} else if (f != null) {
			try {
				JSONObject json = new JSONObject(f);
				Log.i("#######", json + "########");
				// Rows are stored under string keys "0", "1" and so on, each holding a JSON string
				// under "row"; with count 2, keys "0" and "1" are read.
				for (int j = 0; j < json.getInt("count"); j++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					JSONObject jitmes = new JSONObject(json.getString(j + ""));
					JSONObject jitme = new JSONObject(jitmes.getString("row"));
					// The server reports no results as a single row whose cu_name is this
					// sentence.
					if (jitme.getString("cu_name").equals("没有符合条件的客户")) {
						return 2;
					}
					
					item.put("id", jitme.getString("id"));					
					item.put("cu_name", jitme.getString("cu_name"));
					item.put("m_name", jitme.getString("m_name"));
					item.put("address", jitme.getString("address"));
					item.put("x", jitme.getString("x"));
					item.put("y", jitme.getString("y"));
					item.put("tel", jitme.getString("tel"));
					listitems.add(item);
				}

				return 0;
			} catch (JSONException e) {
				e.printStackTrace();
				return 1;
			}
		} else {
			return 1;
		}
	}	

	/**
	 * Sends the session values, range in metres, position and last stamp (default "0"); a one-key
	 * reply is an error, anything else names a file through filemd that is downloaded, unpacked
	 * and read by JsonUtil.
	 */
	public String sync_d_cu(String range, double y, double x) {
		String filemd = "";
		String st = "cmd=sync_near_cu" + "&sid="+ sp.getString("sid", null) 
		+"&ssn="+ sp.getString("ssn", null) 
		+"&ccn="+sp.getString("ccn", null)
		+ "&r=" + range + "&y="+ y + "&x=" + x + "&ls_stamp="+ sp.getString("zbkh_ls_stamp", "0") ;
		String result = HttpUtil.sync_d_mp(sp.getString("server_domain", null), st);
		String savepath = "";
		JSONObject json;
		String res = "";
		try {
			json = new JSONObject(result);
			Log.i("##debug", json.toString());
			// A one-key reply without "err" throws here and is caught below, leaving res at its
			// initial value.
			if (json.length()==1 && json.getString("err").equals("NO LOGIN"+"未登录"))
				res = "no login";
			else if (json.length() == 1) {
				res = null;
			} else {
				filemd = json.getString("filemd");
				
				if (FileManager.isSD()) {
					FileManager.createDir(SDpath);
					savepath = SDpath + filemd + ".gz";
					String path = SDpath + filemd;
					// filemd comes from the server, so both paths must resolve inside SDpath
					// before anything is downloaded.
					if (isInsideDir(SDpath, savepath) && isInsideDir(SDpath, path)
							&& HttpUtil.sync_d_mp_file(sp.getString("server_domain", null), filemd, savepath)) {
						if (GZIP.doUncompressFile(savepath)) {
							res = JsonUtil.sync_d_cu(path);							
							// The stamp is saved only once the file has been read, so a failed
							// download leaves the old stamp.
							sp.edit().putString("zbkh_ls_stamp", json.getString("new_stamp")).commit();
							// 读取数据后，删除文件
							FileUtil.deleteFile(savepath);
							FileUtil.deleteFile(path);
						}

					}
				} else {
					res = "SD";
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Compares canonical paths with a trailing separator so a sibling such as /a/sync2/f does not
	 * pass for base /a/sync; any IOException counts as outside.
	 */
	private boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Each handler code from 0 to 4 closes this dialog.
	 */
	private void initProgressDialog() {
		pBar.setTitle("正在进行查找");
		pBar.setMessage("请稍候...");
		pBar.show();
	}

	// 时间戳转换为日期字符串
	public static String TimeStamp2Date(long timestamp) {
		// Takes milliseconds since the epoch, as Date does, and formats in the device's default
		// time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(timestamp));
		return date;
	}
	
	@Override
	protected void onPause() {
		// MapView follows the activity's lifecycle through these forwarded calls.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The location client belongs to the application, so myListener is taken off it here.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// mMapView is static, so clearing it drops the view's reference once the activity is gone.
		mMapView = null;
		super.onDestroy();
	}

	// 定位获取当前位置信息
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix updates loc and the position fields, the location layer, the accuracy text and
		 * both buttons, then starts a reverse geocode; a null fix changes nothing.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			loc = location;
			cxdw.setEnabled(true);
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}			
			jingduTV.setText(location.getRadius() + "米");
			ckzb.setEnabled(true);
			// The result arrives later in onGetReverseGeoCodeResult, which writes the address into
			// weizhiTV.
			LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

		}

		/**
		 * Left empty; only onReceiveLocation drives this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Only reverse geocoding is requested, so forward results are ignored.
	 */
	public void onGetGeoCodeResult(GeoCodeResult result){}
	
	/**
	 * Called once for each reverse geocode started by the location listener.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		weizhiTV.setText(result.getAddress());
	}
}
