package com.pelsazo.zzb.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.pelsazo.cti.m.bean.CTI;
import com.pelsazo.cti.m.bean.Contact;
import com.pelsazo.cti.m.bean.Customer;
import com.pelsazo.cti.m.dao.LDTDatabaseHelper;
import com.pelsazo.cti.o.util.tool.FloatUtil;
import com.pelsazo.zzb.broadcast.ContactsObserver;
import com.pelsazo.zzb.util.DateUtil;
import com.pelsazo.zzb.util.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Runs from login on. On an incoming call from a number of the caller-ID data it shows the popup
 * and counts the call in the history; an answered call is recorded to RECORD_PATH when the server
 * allows it (cti_luyin 1) and the switch isCallRecord is on. The broadcast
 * com.pelsazo.yingdan.broadcast.startSmsObserver starts the contacts observer.
 */
public class MainService extends Service {
	public static final String RECORD_PATH = Environment.getExternalStorageDirectory()
			+ "/belnetia/yingdan/callrecord/";

	private SharedPreferences sp;
	private String number;
	private Record record;

	public static void serStart(Context context) {
		context.startService(new Intent(context, MainService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		registerReceiver(smsReceiver, new IntentFilter("com.pelsazo.yingdan.broadcast.startSmsObserver"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(callReceiver);
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				String part = sp.getString("part", null);
				LDTDatabaseHelper db = LDTDatabaseHelper.getInstance(context);
				HashMap<String, Object> caller = db.find(part, number);
				if (caller != null) {
					db.saveRecord(part, number, DateUtil.TimeStamp2Date2());
					new FloatUtil(context).show(number, false, (CTI) caller.get("cti"),
							(Contact) caller.get("contact"), (Customer) caller.get("customer"));
				}
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				if (record == null && sp.getInt("cti_luyin", 0) == 1
						&& sp.getBoolean("isCallRecord", true)) {
					new File(RECORD_PATH).mkdirs();
					String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
							+ (number == null ? "" : "_" + number) + ".mp3";
					record = new Record(RECORD_PATH, name);
					record.startRecord();
				}
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				if (record != null) {
					try {
						record.stopRecord();
					} catch (NullPointerException e) {
						// it stopped itself at 600 s
					}
					record = null;
				}
				number = null;
				FloatUtil.close();
			}
		}
	};

	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ContactsObserver.startContactsObserver(context);
		}
	};
}
