/*
 * Displays a photo taken earlier, finds the device's position, and uploads the photo with its
 * signing record to a server. onCreate reads the intent in getById and then decodes the image, so
 * fileName must be set first. The locate button starts the shared Baidu location client; each fix
 * is reverse-geocoded, and the callbacks fill poi, the coordinates and dingweitime. The upload
 * button writes those fields into the local TX_Timekeeper row, then a background thread reads the
 * row back and posts it as JSON with a reduced copy of the photo. A Handler turns numeric message
 * codes into status text and button labels, and those labels then decide what each button does
 * next.
 */
package cn.elrolix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrolix.bean.TX_Timekeeper;
import cn.elrolix.db.TX_TimekeeperDB;
import cn.elrolix.util.FileManager;
import com.pelsazo.ssx.util.HttpUtil;
import cn.elrolix.util.ImageUtil;
import xt.crm.mobi.o.util.WifiUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelsazo.yingdan.MainApplication;
import com.pelsazo.yingdan.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the reverse-geocoding listener, so the address for each location fix comes back
 * through onGetReverseGeoCodeResult.
 */
public class WaiQinPZPhotoActivity extends Activity implements OnGetGeoCoderResultListener{
	static TextView textView, paishetimeText,dingweitimeTexe, poiText, photomessageText;
	private String PHOTO64_64DIR =FileManager.kpPath;
	/**
	 * poi holds the latest reverse-geocoded address, and is null until one arrives unless the
	 * intent supplied it. file is the bare photo name, and fileName is its full path in the "_yt"
	 * folder.
	 */
	private String poi,file,comName,fileName,time,dingweitime,poitime;
	private int vercode;
	private Button uploadbtn,dingweibtn;
	private ImageView imageView;
	private Bitmap bitmap;
	private Matrix mMatrix;
	/**
	 * Written by the location callback and read by dialog; a longitude of 0 counts as not yet
	 * located.
	 */
	private double longitude_bz, latitude_bz;
	private float accuracy;
	private ImageUtil imageUtil;
	private TX_TimekeeperDB txDb;
	GeoCoder mSearch = null;  // 搜索模块
	MainApplication app = null;
	/**
	 * Lets only the first geocode result after a locate or relocate update the labels.
	 */
	boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiqinpzphoto);
		app = (MainApplication) this.getApplication();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		try {
			vercode = getPackageManager().getPackageInfo("cn.elrolix.baidu",0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Has to run before the decode below, because it sets fileName and the views.
		getById(); 
		// 拍照结束，读取文件的路径fileName；
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(fileName, options);
		// Bounds-only decoding gives the size, and the sample size is chosen against a budget of
		// 800*480 = 384000 pixels before the real decode.
		options.inSampleSize = ImageUtil.computeSampleSize(options, -1, 800 * 480);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileName, options);
		// A landscape image, for example 800x480, is turned 90 degrees to 480x800 so it shows
		// upright.
		if (bitmap.getHeight() < bitmap.getWidth()) {// 横屏
			bitmap = hengPing(bitmap);
		}
		imageView.setImageBitmap(bitmap);
		// Only the field is cleared; the ImageView keeps its own reference to the bitmap.
		bitmap = null;
		listener();
	}
	public void listener() {
		dingweibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label works as the screen's state. A relocate resets isFirst so the
				// next address is shown again, and it turns upload off until that address arrives.
				if(dingweibtn.getText().equals("重定位")){
					isFirst=true;
					paishetimeText.setText("拍摄:"+poitime);
					photomessageText.setVisibility(View.GONE);
					uploadbtn.setEnabled(false);
				}
				// After a failed upload, handler cases 5 and 6 set this label to "返回".
				if (dingweibtn.getText().equals("返回")) {
					finish();
				} else {
					poiText.setText("正在定位中...");
					poiText.setTextColor(Color.YELLOW);
					dingweibtn.setEnabled(false);
					inintdwinfo();
				}
			}
		});
		uploadbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons stay disabled until a handler message turns them back on.
				uploadbtn.setEnabled(false);
				dingweibtn.setEnabled(false);
				if (uploadbtn.getText().equals("返回")) {
					finish();
				} else {
					paishetimeText.setText("拍摄:"+poitime+"\n      ");
					photomessageText.setVisibility(View.VISIBLE);
					photomessageText.setText("正在上传");
					dialog();
				}
			}
		});
	}
	public void dialog() {
		// Only the first upload, labelled "上传", writes the located coordinates; a "重上传" retry
		// skips the write and sends the row already stored. Rows are keyed by file + "_" +
		// comName.
		if (uploadbtn.getText().equals("上传") && longitude_bz != 0) {
			txDb.updatePoi(poi, longitude_bz + "", latitude_bz + "", dingweitime,file+"_"+comName);
			txDb.close();
		}
			if (WifiUtil.HttpTest(this).equals("ok")) {
				thread();
			}else{
				handler.sendEmptyMessage(5);// 网络异常，请检查网络。
			}
	}
	
	public void thread() {
		new Thread() {
			public void run() {
				super.run();
				String json = "";
				TX_TimekeeperDB txdb1 = new TX_TimekeeperDB(getApplicationContext());
				// If several rows come back, the loop overwrites tx1 each time, so the last row's
				// values are sent. A null cursor leaves json as "".
				Cursor cursor = txdb1.selectkp(file+"_"+comName, 7);
				if (cursor != null) {
					TX_Timekeeper tx1 = new TX_Timekeeper();
					while (cursor.moveToNext()) {
						tx1.setId(cursor.getInt(cursor.getColumnIndex("id")));
						tx1.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
						tx1.setPoi(cursor.getString(cursor.getColumnIndex("poi")));
						tx1.setSign_date(cursor.getString(cursor.getColumnIndex("sign_date")));
						tx1.setType(cursor.getInt(cursor.getColumnIndex("type")));
						tx1.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
						tx1.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
						tx1.setPreset_date(cursor.getString(cursor.getColumnIndex("preset_date")));
						tx1.setUpload_date(cursor.getString(cursor.getColumnIndex("upload_date")));
						tx1.setUpload_flag(cursor.getInt(cursor.getColumnIndex("upload_flag")));
						// Keeps the text after the first underscore, so "a_b_c" becomes "b_c";
						// with no underscore, indexOf gives -1 and the whole name is kept.
						tx1.setName(cursor.getString(cursor.getColumnIndex("name")).
								substring(cursor.getString(cursor.getColumnIndex("name")).indexOf("_")+1));
					}
					cursor.close();
					// Every value, numbers included, is written as a quoted string inside
					// {"dtname":"tx_timekeeper","row":{...}}.
					json = "{" + "\"" + "dtname" + "\"" + ":" + "\""
							+ "tx_timekeeper" + "\"" + ","
							+ "\"" + "row" + "\"" + ":" + "{" + "\""
							+ "owner" + "\"" + ":" + "\"" + tx1.getOwner() + "\"" + ","
							+ "\"" + "poi" + "\"" + ":" + "\"" + tx1.getPoi() + "\"" + ","
							+ "\"" + "sign_date" + "\"" + ":" + "\"" + tx1.getSign_date() + "\"" + ","
							+ "\"" + "sign_type" + "\"" + ":" + "\"" + tx1.getType() + "\"" + ","
							+ "\"" + "latitude" + "\"" + ":" + "\"" + tx1.getLatitude() + "\"" + ","
							+ "\"" + "longitude" + "\"" + ":" + "\"" + tx1.getLongitude() + "\"" + ","
							+ "\"" + "preset_date" + "\"" + ":" + "\"" + tx1.getPreset_date() + "\"" + ","
							+ "\"" + "upload_date" + "\"" + ":" + "\"" + tx1.getUpload_date() + "\"" + "," 
							+ "\"" + "file_name" + "\"" + ":" + "\"" + tx1.getName() + "\"" + ","
							+ "\"" + "upload_flag" + "\"" + ":" + "\"" + tx1.getUpload_flag() + "\""+ 
							"}" + "}";
				}
				SharedPreferences sp1 = getSharedPreferences("UserInfo", MODE_PRIVATE);// 存储用户信息
				String sid = sp1.getString("sid", null);
				String ssn = sp1.getString("ssn", null);
				String ccn = sp1.getString("ccn", null);
				String str = "cmd=tx_sign&sid=" + sid + "&ssn=" + ssn+ "&ccn="
						+ ccn + "&data=" + json + "&version=" + vercode;
				// The photo sent is the "480_" copy in the kpPath folder, not the full image shown
				// on screen.
				String filePath = PHOTO64_64DIR + "480_" + file;
				File filephoto = new File(filePath);
				// handler is passed so the HTTP helper can post its own status messages.
				String result = HttpUtil.httpPostBase64(sp1.getString("server_domain", null),filephoto.getAbsolutePath(), str,handler);
				try {
					JSONObject o = new JSONObject(result);
					// The reply's number of keys picks the outcome: one "err" key with the
					// not-logged-in text goes to case 8, three keys count as success, and anything
					// else is a failure.
					if (o.length() == 1 && o.getString("err").equals("NO LOGIN未登录")) {
						handler.sendEmptyMessage(8);// 登录过时
					} else if (o.length() == 3) {
						o.getString("did");
						// Saves the server's sign_date and did on the local row for this photo.
						txdb1.updateflag(o.getString("sign_date"), o.getString("did"), file+"_"+comName);
						handler.sendEmptyMessage(7);// 上传成功
					} else {
						handler.sendEmptyMessage(6);// 上传失败
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// An empty reply has already been reported through message 4.
					if (result.length() > 0)
						handler.sendEmptyMessage(6);// 上传失败
				}
				txdb1.close();
			};
		}.start();
	}
	private void inintdwinfo() {
		// The location client is shared through the application object; each call to this method
		// registers the listener again, and onDestroy takes it off.
		mLocClient = ((MainApplication) getApplication()).mLocationClient;
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	// 横屏
	private Bitmap hengPing(Bitmap bitmap) {
		// The matrix is reset first because the same instance is reused on every call.
		mMatrix.reset();
		mMatrix.setRotate(90);
		return Bitmap
				.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), mMatrix, true);
	}
	/**
	 * Runs on the main thread, so the worker thread and the HTTP helper report here instead of
	 * touching views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				poiText.setText("位置:" + poi);
				dingweibtn.setEnabled(true);
				dingweibtn.setText("重定位");
				uploadbtn.setEnabled(true);
				if (poi == null) {
					uploadbtn.setText("返回");
				} else {
					uploadbtn.setText("上传");
				}
				break;
			// Cases 3 and 4 show the same network-error screen, and both leave only "返回" on the
			// upload button.
			case 3:
				photomessageText.setVisibility(View.VISIBLE);
				poiText.setText("位置");
				paishetimeText.setText("拍摄:"+poitime+"\n      ");
				photomessageText.setText("网络异常，请检查网络。");
				dingweibtn.setEnabled(true);
				dingweibtn.setText("重定位");
				uploadbtn.setEnabled(true);
				uploadbtn.setText("返回");
				break;
			case 4:
				dingweibtn.setEnabled(true);
				dingweibtn.setText("重定位");
				photomessageText.setVisibility(View.VISIBLE);
				poiText.setText("位置");
				paishetimeText.setText("拍摄:"+poitime+"\n      ");
				photomessageText.setText("网络异常，请检查网络。");
				uploadbtn.setEnabled(true);
				uploadbtn.setText("返回");
				break;
			// Setting the upload label to "重上传" sends the next tap down the retry path in dialog,
			// without another database write.
			case 5:
				dingweibtn.setEnabled(true);
				dingweibtn.setText("返回");
				paishetimeText.setText("拍摄:"+poitime+"\n      ");
				photomessageText.setText("网络异常。请检查网络。");
				uploadbtn.setEnabled(true);
				uploadbtn.setText("重上传");
				break;
			case 6:
				dingweibtn.setEnabled(true);
				dingweibtn.setText("返回");
				paishetimeText.setText("拍摄:"+poitime+"\n      ");
				photomessageText.setText("上传失败。请检查网络。");
				uploadbtn.setEnabled(true);
				uploadbtn.setText("重上传");
				break;
			// dingweibtn is not re-enabled here, so once an upload succeeds only the upload
			// button, now "返回", stays active.
			case 7:
				uploadbtn.setEnabled(true);
				uploadbtn.setText("返回");
				paishetimeText.setText("拍摄:"+poitime+"\n      ");
				photomessageText.setText("上传成功");
				break;
			case 8:// 登录过时
				uploadbtn.setEnabled(true);
				photomessageText.setText("");
				Toast.makeText(WaiQinPZPhotoActivity.this, "上传失败,您的登录过时,正在进行重新登录", Toast.LENGTH_LONG).show();
				// Asks, by broadcast, for a fresh login; this screen stays open.
				Intent intent = new Intent("cn.yingdan.baidu.BR_Login");
				sendBroadcast(intent);
				break;
			}
		};
	};
	public void getById() {
		imageView = (ImageView) findViewById(R.id.kuaipaiphoto_imageview);
		textView = (TextView) findViewById(R.id.wqpz_photoweizhi);
		dingweibtn = (Button) findViewById(R.id.wqpz_photodwbtn);
		uploadbtn = (Button) findViewById(R.id.wqpz_photoscbtn);
		paishetimeText = (TextView) findViewById(R.id.wqpz_paishetime);
		dingweitimeTexe =(TextView) findViewById(R.id.wqpz_dingweitime);
		poiText = (TextView) findViewById(R.id.wqpz_photopoi);
		photomessageText = (TextView) findViewById(R.id.wqpz_photomessage);
		photomessageText.setVisibility(View.GONE);
		Intent intent = getIntent();
		txDb = new TX_TimekeeperDB(this.getApplicationContext());
		// Every extra is read without a null check, so the intent must carry comname, poi,
		// uploadtime, time, filename and upload_flag.
		comName = intent.getExtras().getString("comname");
		poi = intent.getExtras().getString("poi");
		time = intent.getExtras().getString("uploadtime");
		poitime = intent.getExtras().getString("time");
		
		imageUtil = ImageUtil.getImageUtil();
		mMatrix = new Matrix();
		file = intent.getExtras().getString("filename");
		// Takes kpPath up to its last "/" and adds "_yt". For example, "/x/kp/" becomes
		// "/x/kp_yt/" followed by the file name.
		fileName = PHOTO64_64DIR.substring(0, PHOTO64_64DIR.lastIndexOf("/"))
				+ "_yt" + File.separator
				+ intent.getExtras().getString("filename");
		// "upload" marks a record that has already been sent, so the screen hides both buttons and
		// only displays it.
		if (intent.getExtras().getString("upload_flag").equals("upload")) {
			dingweibtn.setVisibility(View.GONE);
			uploadbtn.setVisibility(View.GONE);
			textView.setText(comName);
			poiText.setText("位置:" + poi);
			paishetimeText.setText("拍摄:"+ poitime);
		} else {
			dingweitimeTexe.setVisibility(View.GONE);
			textView.setText(comName);
			paishetimeText.setText("拍摄:"+ poitime);
			// A record with no address can only be located; one with an address can only be
			// uploaded.
			if (poi == null) {
				poiText.setText("位置:");
				uploadbtn.setEnabled(false);
			} else {
				poiText.setText("位置:" + poi);
				dingweibtn.setEnabled(false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the database helper is closed before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.gc();
			txDb.close();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// mLocClient stays null unless a locate was started, and the listener is taken off the
		// shared client so it stops calling into this screen.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 定位选项声明
	 */
	LocationClient mLocClient;
 	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位代码
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stores the fix and starts reverse geocoding. The address arrives later in
			// onGetReverseGeoCodeResult, so upload depends on both callbacks having run.
			if (location != null) {
				latitude_bz = location.getLatitude();
				longitude_bz = location.getLongitude();
				accuracy = location.getRadius();
				dingweitime = location.getTime();
				LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
		        // 反Geo搜索
		        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 获取反向地理编码结果
			Log.i("##debug",result.getAddress()+"##");
			// poi is replaced on every result, even after isFirst is false. Later fixes from the
			// running client can therefore change the uploaded address while the label still shows
			// the first one.
			poi=result.getAddress();
			if (isFirst) {
				poiText.setText("位置:" + poi);
				dingweibtn.setEnabled(true);
				dingweibtn.setText("重定位");
				uploadbtn.setEnabled(true);
				if (poi == null) {
					uploadbtn.setText("返回");
				} else {
					uploadbtn.setText("上传");
				}
				isFirst=false;
			}
	}
}
