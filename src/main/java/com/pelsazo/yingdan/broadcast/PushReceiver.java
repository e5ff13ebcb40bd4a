/*
 * Handles broadcasts from a push service, where action 10001 carries a message payload and action
 * 10002 carries the device's client id. For a logged-in user, each payload is appended to a JSON
 * history in the "UserInfo" preferences, posted as a system notification, and then shown in a
 * shared popup view. The notification text comes from the nested "alert" object. The tap target
 * comes from the "url" field, which is either JSON with a "tp" type code or a query string turned
 * into an encoded web address. Client ids are sent, with a five-character hash of the account
 * fields, to the server's /inf2/index.xt endpoint on a background thread.
 */
package com.pelsazo.yingdan.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.elrolix.baidu.B_TripActivity;
import cn.elrolix.baidu.OutTaskActivity;
import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.ssx.util.HttpUtil;
import cn.elrolix.view.ShowView;

import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.yingdan.YingDanWebActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.WifiUtil;

public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so one popup outlives each receiver instance; it is created on the first shown
	 * message, reused afterwards, and redrawn each time with the whole stored history.
	 */
	private static ShowView popupView = null;
	/**
	 * Both fields are assigned at the start of every onReceive, and showView, Notification,
	 * getIntent and goUrl read them, so those helpers work only after onReceive has run.
	 */
	private Context context;
	private SharedPreferences sp;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		sp= context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		final Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		
		// Any action code other than the two handled here is ignored.
		switch (bundle.getInt("action")) {
		case 10001: // message data received
			// get the payload bytes of current message
			bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");
			
			// A message is kept and shown only when the payload exists and "islogin" is true;
			// otherwise it is dropped, not queued for later.
			if (payload != null) {
				String data = new String(payload);
				
				Log.i("##debug","#####"+data);
				if(sp.getBoolean("islogin", false))
				showView(data);
			}
			break;
		case 10002: // client id assigned
			// onReceive runs on the main thread, so the upload runs on a new thread, and only when
			// WifiUtil.HttpTest returns "ok".
			if(WifiUtil.HttpTest(context).equals("ok")){
				 new Thread(new Runnable() {
					
					@Override
					public void run() {
						String cid = bundle.getString("clientid");
						// The md argument hashes "reflushMSG", ccn, part and the client id, which
						// are the same values sent as cmd, comuser, part and clientid.
						upClientID((BaseUtils.getLocalProperty("URL", context)+"/inf2/index.xt"),"reflushMSG",
								 			 sp.getString("ccn", ""),
								 			 sp.getString("part", ""),cid,
								 			 getMD(sp.getString("ccn", ""), sp.getString("part", ""), cid, "reflushMSG"));
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}
	private void showView(String data){
		JSONObject maxjson;
		try {
			maxjson = new JSONObject(data);
			// History keys are the entry count at insert time: an empty "{}" gets key "0", the
			// next message "1", and so on.
			JSONObject oldjson=new JSONObject(sp.getString("message", "{}"));
			oldjson.put(String.valueOf(oldjson.length()), maxjson.toString());
			sp.edit().putString("message", oldjson.toString()).commit();
			// The history is committed before the notification and the popup, so the popup's
			// reread of "message" already includes this payload.
			Notification(context,maxjson);
			if(popupView==null){
				popupView = new ShowView(context);
			
				popupView.show(new JSONObject(sp.getString("message", "{}")));
			}
			else
				popupView.show(new JSONObject(sp.getString("message", "{}")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void Notification(Context context,JSONObject jsonObject){

		NotificationManager mn=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		Intent inten = getIntent(context,jsonObject);
		
		n.icon=R.drawable.yd_icon;
		String text = "";
		try {
			 text = getStr(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
        n.tickerText =text ;
        // If "sound" is "1", the custom sound is used; if the key is missing, getString throws and
        // the default sound is used; any other value leaves the notification silent.
        try {
			if(jsonObject.getString("sound").equals("1"))
				n.sound=Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.push_sound);
		} catch (Exception e) {
			n.sound=Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.push_default);
		}
        if(inten!=null){
        	// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification replace the
        	// extras of the previous pending intent.
        	PendingIntent pendIntent = PendingIntent.getActivity(context, 0, inten, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        n.setLatestEventInfo(context,"赢单", text,pendIntent);       
        }
        else
        	n.setLatestEventInfo(context,"赢单", text,null);
        // A fixed id of 1 means each push replaces the previous notification instead of adding
        // another.
        mn.notify(1, n);
	}
	/**
	 * "alert" holds a JSON string keyed "1".."n". An entry with key "1" is a group whose "m" texts
	 * are joined with no separator; otherwise the entry's own "m" is appended plus two spaces. For
	 * example, {"1":{"m":"a"},"2":{"1":{"m":"b"},"2":{"m":"c"}}} gives "a  bc".
	 */
	private String getStr(JSONObject jsonObject) throws JSONException{
		String mess="";
		JSONObject alert =new JSONObject(jsonObject.getString("alert"));
		for(int i=0;i<alert.length();i++){
			JSONObject json=new JSONObject(alert.getString(String.valueOf(i+1)));
			if(json.has("1"))
				for(int j=0;j<json.length();j++){
					JSONObject secJson=new JSONObject(json.getString(String.valueOf(j+1)));
					mess+=secJson.getString("m");
				}
			else{
				JSONObject secJson=new JSONObject(alert.getString(String.valueOf(i+1)));
				mess+=secJson.getString("m")+"  ";
			}
		}
		return mess;
	}
	/**
	 * The home activity is the fallback target, used when the payload is empty, when "url" is
	 * missing, or when "tp" is neither 7 nor 8.
	 */
	private Intent getIntent(Context context,JSONObject jsonObject){//通知跳转
		// 消息类型不认识时回首页
		Intent intent = new Intent(context, YingDanActivity.class);
		if(jsonObject.length()>0){
				
			int tp=0;
			
			JSONObject json;
			
			try {
				json = jsonObject;
				String str = json.getString("url");
	
				JSONObject jso =new JSONObject(str);
				tp=jso.getInt("tp");
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					// Stored user, com and pass are prepended to the "url" query. The whole string
					// is encoded with MD.strcode, stripped of newlines, URL-encoded, and appended
					// to the base URL and the "mx" property.
					String str = "user="+URLEncoder.encode(sp.getString("user", ""))+"&com="+URLEncoder.encode(sp.getString("com", ""))+"&pass="+URLEncoder.encode(sp.getString("pass", ""))+"&"+jsonObject.getString("url");
					String imgurl=BaseUtils.getLocalProperty("URL", context)+BaseUtils.getLocalProperty("mx", context)
				 	+ URLEncoder.encode(MD.strcode(str, "xtcrm", "ENCODE").replace("\n", "")); 
					intent.setClass(context, YingDanWebActivity.class);
					intent.putExtra("imgurl", goUrl(imgurl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (JSONException e1) {
					e1.printStackTrace();
					intent.setClass(context, YingDanActivity.class);
				}
			}
			// tp stays 0 whenever the catch path ran, so only a parsed type code can switch to the
			// task or trip screen.
			switch (tp) {
			case 7:
				intent=new Intent();
				intent.setClass(context, OutTaskActivity.class);
				break;
			case 8:
				intent=new Intent();
				intent.setClass(context, B_TripActivity.class);
				break;
			}
			if(intent!=null)
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
	/**
	 * Turns a full address into a relative one by removing the base URL, then every "/mx/" and
	 * "run/"; for a base B, "B/mx/run/page?q" becomes "page?q".
	 */
	private String goUrl(String str){
		String url=BaseUtils.getLocalProperty("URL", context);
		String find = "/mx/";
		String reg="run/";
		str=str.replace(url, "");
		str=str.replace(find, "");
		str=str.replace(reg, "");
		return str;
	}
	/**
	 * comuser, part and clientid are URL-encoded and appid is fixed at 5. The server's reply is
	 * returned, or "" when the request throws.
	 */
	public String upClientID( String url,String cm,String comuser,String part,String clientid,String md)  {
		String re = "";
		try {
			String param = "cmd=" + cm + "&comuser="
					+ URLEncoder.encode(comuser) + "&part="
					+ URLEncoder.encode(part) + "&clientid="
					+ URLEncoder.encode(clientid) + "&md="
					+ md+"&appid=5";
			 re = HttpUtil.Get(url, param);
			 Log.i("##debug", "upClientID: "+re);  
		} catch (Exception e) {
		e.printStackTrace();
		}
	
	return re;
	}

	/**
	 * Despite the parameter name, the caller passes part as user. The hash is MD.getMD5Str of
	 * cmd+ccn+part+clientid, cut to its first five characters.
	 */
	private static String getMD(String maxccn,String user,String clientid,String cmd){
			maxccn = cmd+maxccn+user+clientid;
			maxccn = MD.getMD5Str(maxccn);
			maxccn = maxccn.substring(0, 5);
	    return maxccn;
	}
}
