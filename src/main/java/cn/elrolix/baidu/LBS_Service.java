package cn.elrolix.baidu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import cn.elrolix.bean.TX_Timekeeper;
import cn.elrolix.bean.User;
import cn.elrolix.db.TX_TimekeeperDB;
import cn.elrolix.db.UserDB;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.pelsazo.ssx.util.HttpUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 员工位置上报：按登录时下发的参数（user_info 的 open_flag、location_rate、open_date、close_date）
 * 和本机的轨迹开关 location_flag 定时定位，把位置记入 tx_timekeeper（type 0）；
 * location_upload 为 1 时把未上传的位置上传到服务器（同拍照签到的 tx_sign）。
 */
public class LBS_Service extends Service implements BDLocationListener {
	/** 签到类型：定位上报的轨迹点 */
	public static final int TYPE_LOCATE = 0;
	/**
	 * This service's own location client, separate from the one held by the application.
	 */
	private LocationClient mLocClient;
	/** 最近一次定时读到的上报参数 */
	private User user;
	private Handler handler = new Handler();
	private Runnable locate = new Runnable() {
		public void run() {
			locate();
		}
	};

	/**
	 * Starting it while it is running reschedules the next tick to now.
	 */
	public static void actionStart(Context context) {
		context.startService(new Intent(context, LBS_Service.class));
	}

	/** 当前登录用户的上报参数，没有则为 null */
	public static User settings(Context context) {
		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		UserDB userDB = new UserDB(context);
		// Settings are looked up by the "user" preference.
		Cursor c = userDB.queryUserbyName(sp.getString("user", null));
		User u = null;
		if (c.moveToFirst()) {
			u = new User();
			u.setUsername(c.getString(c.getColumnIndex("user")));
			u.setPart(c.getString(c.getColumnIndex("part")));
			u.setLocation_flag(c.getInt(c.getColumnIndex("location_flag")));
			u.setLocation_rate(c.getString(c.getColumnIndex("location_rate")));
			u.setLocation_upload(c.getString(c.getColumnIndex("location_upload")));
			u.setOpen_date(c.getString(c.getColumnIndex("open_date")));
			u.setClose_date(c.getString(c.getColumnIndex("close_date")));
			u.setOpen_flag(c.getString(c.getColumnIndex("open_flag")));
		}
		c.close();
		userDB.close();
		return u;
	}

	/** 功能启用、开关为开始上报（0），且今天在开始日期和结束日期之间 */
	public static boolean isOn(User u) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Dates compare as strings, which orders correctly for zero-padded "yyyy-MM-dd". Both
		// bounds are inclusive, and an empty bound means no limit.
		return u != null && "1".equals(u.getOpen_flag()) && u.getLocation_flag() == 0
				&& (empty(u.getOpen_date()) || today.compareTo(u.getOpen_date()) >= 0)
				&& (empty(u.getClose_date()) || today.compareTo(u.getClose_date()) <= 0);
	}

	/** 上报周期（分钟），无效时为5分钟 */
	public static int rate(User u) {
		try {
			// For example, "0" gives 1 minute, while "abc" or null gives 5.
			return Math.max(1, Integer.parseInt(u.getLocation_rate().trim()));
		} catch (Exception e) {
			return 5;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing before posting keeps one pending tick, however often the service is started.
		handler.removeCallbacks(locate);
		handler.post(locate);
		// START_STICKY lets the system restart the service after it is killed.
		return START_STICKY;
	}

	private void locate() {
		// Settings are re-read every tick, so the switch and the dates take effect within one
		// period.
		User u = user = settings(this);
		if (u == null) {
			// Without settings the service stops, and no further tick is posted.
			stopSelf();
			return;
		}
		if (isOn(u)) {
			// The first active tick starts the client; later ticks request a new fix.
			if (mLocClient.isStarted()) {
				mLocClient.requestLocation();
			} else {
				mLocClient.start();
			}
		} else {
			// When off, the client stops but ticks continue, so turning the switch on resumes
			// within one period.
			mLocClient.stop();
		}
		// Minutes to milliseconds; for example, 5 gives 300000.
		handler.postDelayed(locate, rate(u) * 60000L);
	}

	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		TX_Timekeeper tx = new TX_Timekeeper();
		tx.setOwner(getSharedPreferences("UserInfo", MODE_PRIVATE).getString("part", null));
		tx.setType(TYPE_LOCATE);
		tx.setLatitude(location.getLatitude());
		tx.setLongitude(location.getLongitude());
		tx.setSign_date(location.getTime());
		tx.setUpload_flag(0);
		TX_TimekeeperDB txDb = new TX_TimekeeperDB(this);
		txDb.save(tx);
		txDb.close();
		// Uses the settings read on the last tick.
		if (user != null && "1".equals(user.getLocation_upload()))
			upload();
	}

	/** 逐条上传未上传的轨迹点，成功的记为已上传；失败时留待下次定位 */
	private void upload() {
		final SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		new Thread() {
			public void run() {
				// The class lock keeps two upload threads from sending the same rows.
				synchronized (LBS_Service.class) {
					TX_TimekeeperDB txDb = new TX_TimekeeperDB(LBS_Service.this);
					Cursor c = txDb.select(sp.getString("part", null), TYPE_LOCATE);
					try {
						while (c.moveToNext()) {
							if (c.getInt(c.getColumnIndex("upload_flag")) == 1)
								continue;
							JSONObject row = new JSONObject().put("owner", c.getString(c.getColumnIndex("owner")))
									.put("sign_date", c.getString(c.getColumnIndex("sign_date"))).put("sign_type", TYPE_LOCATE + "")
									.put("latitude", c.getString(c.getColumnIndex("latitude")))
									.put("longitude", c.getString(c.getColumnIndex("longitude"))).put("upload_flag", "0");
							String data = new JSONObject().put("dtname", "tx_timekeeper").put("row", row).toString();
							JSONObject o = new JSONObject(HttpUtil.httpPostup(sp.getString("server_domain", null), "cmd=tx_sign&sid="
									+ sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn="
									+ sp.getString("ccn", null) + "&data=" + URLEncoder.encode(data)));
							// A reply without did stops the pass. The remaining rows wait for the
							// next fix.
							if (!o.has("did"))
								break;
							// The row is marked uploaded with the server did.
							txDb.updateflag(c.getInt(c.getColumnIndex("id")), o.getString("did"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					c.close();
					txDb.close();
				}
			}
		}.start();
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	public void onDestroy() {
		// Removing the pending tick stops the loop once the service is gone.
		handler.removeCallbacks(locate);
		mLocClient.stop();
		super.onDestroy();
	}
}
