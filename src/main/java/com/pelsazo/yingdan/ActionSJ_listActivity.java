/*
 * Lists the suggestion records stored in the local database and hands the one the user taps back
 * to the calling screen. onCreate reads the "UserInfo" preferences and fills the list through
 * Record_SuggestTypeList. Tapping an item packs its category, did and raw data into result code 2
 * and finishes. The refresh button shows a spinner and runs sync_d_mp on a background thread,
 * which then posts message 0 to the handler; the handler closes the spinner, empties the list and
 * reloads it from the database. The "suji_SyncStamp" preference carries the last sync point from
 * one sync to the next.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.ssx.db.Record_SuggestDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;
import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.ssx.util.JsonUtil;
import com.pelsazo.yingdan.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionSJ_listActivity extends Activity {
	private ListView listView; 
	private ImageView back;
	private Button refresh;
	/**
	 * Backs the adapter row for row. Each map holds category, did, jsonStr and the arrow icon, and
	 * the click listener reads it by position, so its order must match the rows shown.
	 */
	private ArrayList<HashMap<String, Object>> listitems=new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	private Intent intent;
	private SharedPreferences sp;
	public ProgressDialog pBar;
	
	/**
	 * Folder on external storage where sync_d_mp saves and unpacks the downloaded file.
	 */
	private String SDpath;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actionsj_edit);
		//取shaderpreferences
		sp=getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		SDpath = FileManager.rootPaht + "/belnetia/yingdan/sync/";
		
		//取控件
		listView=(ListView) findViewById(R.id.actionsj_edit_listview);
		refresh=(Button) findViewById(R.id.actionsj_edit_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pBar = new ProgressDialog(ActionSJ_listActivity.this);
				pBar.setTitle("正在进行数据同步...");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.show();
				// The network work runs off the main thread, and the handler is what brings
				// control back to the UI.
				Thread t = new Thread(){
					public void run() {
						sync_d_mp();
						// Message 0 is sent however the sync ended, including when nothing was
						// new, so the spinner always closes and the list always reloads.
						handler.sendEmptyMessage(0);
					}

				};
				t.start();
			}
		});
		back=(ImageView) findViewById(R.id.actionsj_edit_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		getIntent().getExtras();
		
		inint();
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pBar.cancel();
					Toast.makeText(ActionSJ_listActivity.this, "数据已同步", Toast.LENGTH_SHORT).show();
					// Record_SuggestTypeList appends to listitems, so clearing first keeps each
					// row from appearing twice after a refresh.
					listitems.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					Record_SuggestTypeList();
					break;
				default:
					break;
				}
			};
		};
		
		// The database name comes from the "ccn" preference. For example, "abc" gives
		// "abc_xtcrm.db", and a missing value gives "null_xtcrm.db".
		String ccn = sp.getString("ccn", null);
		DBHelper.DB_NAME = ccn + "_xtcrm.db";
	}
	/**
	 * Walks every row from queryRecord_Suggest into a map and then builds a new SimpleAdapter over
	 * listitems. With zero rows it only shows a toast and leaves the current adapter in place. Any
	 * exception is printed and swallowed.
	 */
	private void Record_SuggestTypeList() {
		Record_SuggestDB record_SuggestDB = new Record_SuggestDB(
				ActionSJ_listActivity.this);
		try {
			Cursor cursor = record_SuggestDB.queryRecord_Suggest();
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					HashMap<String , Object> item = new HashMap<String, Object>();
					item.put("category", cursor.getString(cursor
							.getColumnIndex("category")));
					item.put("did", cursor.getString(cursor
							.getColumnIndex("did")));
					item.put("jsonStr", cursor.getString(cursor
							.getColumnIndex("data")));
					item.put("suji_img", R.drawable.ssx_jiantou);
					
					listitems.add(item);
				}

				// Only "category" and "suji_img" are bound to views. "did" and "jsonStr" stay in
				// the map so the click listener can return them.
				adapter = new SimpleAdapter(ActionSJ_listActivity.this,
						listitems, R.layout.ssx_suji_list,
						new String[] { "category","suji_img" },
						new int[] { R.id.category, R.id.suji_img});
				
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(ActionSJ_listActivity.this, "没有数据！",
						Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			record_SuggestDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void inint(){
		Record_SuggestTypeList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					
					intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("category", listitems.get(position).get("category").toString());
					bundle.putString("jsonStr", listitems.get(position).get("jsonStr").toString());
					bundle.putString("did", listitems.get(position).get("did").toString());
		
					intent.putExtras(bundle);
					// The caller receives result code 2 along with the three string extras.
					setResult(2, intent);
					finish();
				
			}
		});
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs on the refresh thread. It sends the stored stamp with sid, ssn and ccn. If the reply
	 * carries a stamp that differs from the stored one, it downloads filemd.gz into SDpath,
	 * unpacks it, passes it to JsonUtil.jsonFile with the "part" preference, saves the new stamp
	 * and deletes both files.
	 */
	public void sync_d_mp() {
		// The stamp is stored as a string and parsed as a double. For example, "1500" becomes
		// 1500.0 and goes into the query as "ls_stamp=1500.0".
		double ls_stamp = Double.parseDouble(sp.getString("suji_SyncStamp", "0"));
		String st = "cmd=sync_d_mp&sid="+sp.getString("sid", null)+"&ssn="+sp.getString("ssn", null)+"&ccn="+sp.getString("ccn", null)+"&ls_stamp="+ls_stamp;
		String result = HttpUtil.sync_d_mp(sp.getString("server_domain", null),st);

		try {
			JSONObject json = new JSONObject(result);
			// A reply with exactly one key is treated as having nothing to sync. A reply that is
			// not JSON ends in the catch, and nothing changes.
			if (json.length() != 1) {

				String filemd = json.getString("filemd");
				// new_stamp is read as a long and widened to a double so it can be compared with
				// ls_stamp.
				double lastSyncStamp = json.getLong("new_stamp");
				// For example, a stored 1500.0 and a new 1500 differ by 0, so no download happens.
				if (Math.abs(lastSyncStamp - ls_stamp) > 0.0) {
					if (FileManager.isSD()) {
						FileManager.createDir(SDpath);

						// The unpacked file is expected at the same path without ".gz", which is
						// the path JsonUtil.jsonFile reads.
						String savepath = SDpath + filemd + ".gz";
						if (HttpUtil.sync_d_mp_file(sp.getString("server_domain", null),
								filemd, savepath)) {
							if (GZIP.doUncompressFile(savepath)) {
								String path = SDpath + filemd;
								JsonUtil.jsonFile(path,ActionSJ_listActivity.this,sp.getString("part", null));
								// The new stamp is stored only once the records are in, so a failed
								// download is fetched again on the next sync.
								sp.edit().putString("suji_SyncStamp", lastSyncStamp + "")
										.commit();
								FileUtil.deleteSDFile(savepath);
								FileUtil.deleteSDFile(path);
							}
						}
					} else {
						// This method runs on the background thread, so the toast is shown on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ActionSJ_listActivity.this, "请检查SD卡", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

}
