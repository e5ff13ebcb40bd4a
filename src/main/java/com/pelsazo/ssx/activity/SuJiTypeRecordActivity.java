/*
 * Shows the user's quick notes either as a list of saved notes or as a grid of suggestion
 * categories, and syncs notes with the server. The two buttons mark the mode: the disabled one is
 * the mode shown. Both modes fill the shared listitems, which the click handlers index by
 * position, so it is cleared before each refill. sync_d_mp runs on a worker thread at start and on
 * refresh, then posts to handler, which rebuilds the view on the UI thread: message 1 after start
 * shows the grid, and message 0 after refresh redraws the current mode.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Record_SuggestDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;
import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.ssx.util.JsonUtil;
import com.pelsazo.ssx.util.Sync_logUtil;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.db.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuJiTypeRecordActivity extends Activity implements OnClickListener {

	private TextView title;
	private TextView textView;
	private Button sujilist;
	private Button sujitype;
	private ImageView refresh;
	private ImageView back;
	private ListView listView;
	private Intent intent;
	GridView gridView;
	private SimpleAdapter adapter;
	/**
	 * Rows of whichever mode is showing: title, create_time, id and sync_status for notes, or
	 * category and did for categories.
	 */
	private ArrayList<HashMap<String, Object>> listitems=new ArrayList<HashMap<String,Object>>();
	private SharedPreferences sp;
	public ProgressDialog pBar;
	private Handler handler;
	/**
	 * Category names in cursor order, sized to the query's row count; createAdapter builds the
	 * grid from it, so grid position i matches listitems entry i.
	 */
	private String[] title_array;
	
	/**
	 * Icons picked by createAdapter; index 0 also serves any category name it does not know.
	 */
	private int[] image_array={ R.drawable.yd_mb_ccbf_icon,
			R.drawable.yd_mb_ckbf_icon, R.drawable.yd_mb_fzxs_icon,
			R.drawable.yd_mb_ksxs_icon, R.drawable.yd_mb_gjgcgj_icon,
			R.drawable.yd_mb_qdhjgj_icon, R.drawable.yd_mb_lkhwhgj_icon };
	private String SDpath;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sujityperecord);
		sp=getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Directory where downloaded change sets are saved and unpacked; it ends with a separator,
		// so file names are appended directly.
		SDpath=FileManager.rootPaht+"/belnetia/yingdan/sync/";
		textView=(TextView)super.findViewById(R.id.sujityperecord_text);
		title=(TextView)super.findViewById(R.id.ssx_sujityperecord_title);
		sujilist=(Button)super.findViewById(R.id.sujilist);
		sujilist.setOnClickListener(this);
		sujitype=(Button)super.findViewById(R.id.sujitype);
		sujitype.setOnClickListener(this);
		refresh=(ImageView)super.findViewById(R.id.ssx_sujityperecord_refresh);
		refresh.setOnClickListener(this);
		back=(ImageView)super.findViewById(R.id.ssx_sujityperecord_back);
		back.setOnClickListener(this);
		listView=(ListView)super.findViewById(R.id.sjlistview);
		gridView=(GridView)super.findViewById(R.id.ssx_sujityperecord_gview);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent=new Intent();
				intent.setClass(SuJiTypeRecordActivity.this, SuJiActivity.class);
				Bundle bundle=new Bundle();
				// Grid positions line up with listitems because Record_SuggestTypeList fills both
				// from the same cursor after listitems is cleared.
				bundle.putString("category", listitems.get(position).get("category").toString());
				bundle.putString("did", listitems.get(position).get("did").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		Bundle bundle=this.getIntent().getExtras();
		// SuJiLookActivity's delete sends "sujilist", which opens list mode; with neither extra
		// nothing is built until the startup sync message arrives.
		if(bundle.getString("sujilist")!=null){
			title.setText(R.string.ssx_sujilist);
			inintList();
		}else if(bundle.getString("sujitype")!=null){
			title.setText(R.string.ssx_sujitype);
			inint();
		}
		// handler is assigned before the thread below starts, because that thread posts to it when
		// the sync ends.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					try{
			            pBar.cancel();
			        }catch(Exception e){}
			        Toast.makeText(SuJiTypeRecordActivity.this, "数据已同步", Toast.LENGTH_SHORT).show();
			        listitems.clear();
		        	if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
		        	// The disabled button tells which mode was showing: type disabled means the
		        	// grid, list disabled means the notes.
		        	if(!sujitype.isEnabled()){
		        		inint();
		        	}else if(!sujilist.isEnabled()){
		        		RecordList(0);
		        	}
		        	break;
				// Startup sync finished: rebuild the category grid from the database.
				case 1:
					listitems.clear();
					inint();
		        	break;
				default:
					
				}
			};
		};
		String ccn = sp.getString("ccn", null);
        // Names the database file after the company code, e.g. ccn "abc" gives "abc_xtcrm.db", and
        // a missing ccn gives "null_xtcrm.db"; it is assigned before the sync thread starts.
        DBHelper.DB_NAME = ccn + "_" + "xtcrm.db";
        new Thread(){
        	public void run() {
        		sync_d_mp();
                handler.sendEmptyMessage(1);
        	}
        }.start();
	}

	/**
	 * Switches to list mode, showing notes of type 0 for the stored "part", with clicks opening
	 * SuJiLookActivity.
	 */
	private void inintList() {
		sujitype.setEnabled(true);
		sujilist.setEnabled(false);
		RecordList(0);
		listView.setOnItemClickListener(new SetOnItemClickListener());
	}
	private void Record_SuggestTypeList(){
		Record_SuggestDB record_SuggestDB=new Record_SuggestDB(this);
		try {
			Cursor cursor=record_SuggestDB.queryRecord_Suggest();
			title_array=new String[cursor.getCount()];
			// An empty result leaves title_array at length 0, so the grid built from it is empty,
			// and the list button is disabled.
			if(cursor.getCount()!=0){
				while (cursor.moveToNext()) {
					HashMap<String, Object> map=new HashMap<String, Object>();
					String category=cursor.getString(cursor.getColumnIndex("category"));
					map.put("category", category);
					// getPosition gives 0, 1, 2 … as rows are read, so the names land in row
					// order.
					title_array[cursor.getPosition()]= category;
					map.put("did", cursor.getString(cursor.getColumnIndex("did")));
					map.put("suji_img", R.drawable.ssx_jiantou);
					listitems.add(map);
				}
				// Two or fewer categories switch the header text to the ssx_sujityperecord_text
				// string.
				if(listitems.size()<=2){
					textView.setText(R.string.ssx_sujityperecord_text);
				}
			} else {
				sujilist.setEnabled(false);
				Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			record_SuggestDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends notes of the given type, limited by the stored "part" value, to listitems and binds
	 * a new adapter over them. Status 0 is labelled unsynced and 2 synced; any other value leaves
	 * the label key out. When no rows come back, a toast is shown and the previous adapter stays
	 * in place.
	 */
	private void RecordList(int type){
		QuickDB quickDB=new QuickDB(this);
		try {
			Cursor cursor=quickDB.queryQuick_recordByType(type, sp.getString("part", null));
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
					map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
					if(cursor.getInt(cursor.getColumnIndex("sync_status"))==0){
						map.put("sync_status","未同步");
					}else if(cursor.getInt(cursor.getColumnIndex("sync_status"))==2){
						map.put("sync_status","已同步");
					}
					map.put("suji_img", R.drawable.ssx_jiantou);
					listitems.add(map);
				}
				adapter = new SimpleAdapter(this, listitems,
						R.layout.ssx_suji_list2, new String[] { "title", "create_time", "sync_status", "suji_img" },
						new int[] { R.id.title, R.id.create_time, R.id.upflag, R.id.suji_img });
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			quickDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches to grid mode: hides the note list, loads the categories into listitems and
	 * title_array, then builds the grid from title_array.
	 */
	private void inint() {
		sujitype.setEnabled(false);
		sujilist.setEnabled(true);
		listView.setVisibility(View.GONE);
		Record_SuggestTypeList();
		gridView.setAdapter(createAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ssx_sujityperecord_back:
			this.finish();
			break;
		case R.id.ssx_sujityperecord_refresh:
			// The dialog is kept in pBar so that handler message 0 can cancel it once the sync
			// thread finishes.
			pBar = new ProgressDialog(SuJiTypeRecordActivity.this);
	        pBar.setTitle("正在进行数据同步...");
	        pBar.setMessage("请稍候...");
	        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pBar.show();
	        new Thread() {
	        	public void run() {
	        		sync_d_mp();
	                handler.sendEmptyMessage(0);
	        	}
	        }.start();
	        break;
		case R.id.sujitype:
			title.setText(R.string.ssx_sujitype);
			// Cleared first so that category rows replace the note rows instead of being appended
			// after them.
			listitems.clear();
        	if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Record_SuggestTypeList();
			gridView.setAdapter(createAdapter());
			if(sujitype.isClickable()){
				sujitype.setEnabled(false);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				sujilist.setEnabled(true);
			}
			break;
		case R.id.sujilist:
			title.setText(R.string.ssx_sujilist);
			listitems.clear();
        	if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			RecordList(0);
			if(sujilist.isClickable()){
				sujitype.setEnabled(true);
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				sujilist.setEnabled(false);
			}
			// Clicks open the tapped note; its id was stored as an Integer and is parsed back from
			// its string form.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					intent=new Intent();
					intent.setClass(SuJiTypeRecordActivity.this, SuJiLookActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("title", listitems.get(position).get("title").toString());
					bundle.putInt("id", Integer.parseInt(listitems.get(position).get("id").toString()));
					try{
						bundle.putString("did", listitems.get(position).get("did").toString());
					}catch(Exception e){
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					startActivity(intent);
					adapter.notifyDataSetChanged();
				}
				
			});
			break;
		}
	}
	
	/**
	 * Opens SuJiLookActivity for the tapped note with its title and database id; SuJiLookActivity
	 * reloads everything else by that id.
	 */
	private class SetOnItemClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent=new Intent();
			intent.setClass(SuJiTypeRecordActivity.this, SuJiLookActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", listitems.get(position).get("title").toString());
			bundle.putInt("id", Integer.parseInt(listitems.get(position).get("id").toString()));
			// 列表项可能没有 did
			try{
				bundle.putString("did", listitems.get(position).get("did").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			startActivity(intent);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must follow Record_SuggestTypeList, which sets title_array. Each known category name gets
	 * its own icon, e.g. "催款拜访" maps to image_array[1], and any unlisted name to image_array[0].
	 */
	private SimpleAdapter createAdapter() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < title_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (title_array[i].equals("初次拜访记录")) {
				map.put("img", image_array[0]);
			} else if (title_array[i].equals("催款拜访")) {
				map.put("img", image_array[1]);
			} else if (title_array[i].equals("复杂销售通用")) {
				map.put("img", image_array[2]);
			} else if (title_array[i].equals("快速销售通用")) {
				map.put("img", image_array[3]);
			} else if (title_array[i].equals("关键过程跟进")) {
				map.put("img", image_array[4]);
			} else if (title_array[i].equals("签单环节跟进")) {
				map.put("img", image_array[5]);
			} else if (title_array[i].equals("老客户维护跟进")) {
				map.put("img", image_array[6]);
			} else {
				map.put("img", image_array[0]);
			}
			map.put("title", title_array[i]);
			data.add(map);
		}

		return new SimpleAdapter(this, data,
				R.layout.buildcustomer_gviewitem, new String[] { "img",
						"title" }, new int[] { R.id.buildcustomer_gview_img,
						R.id.buildcustomer_gview_title });
	}
	
	/**
	 * Blocks on network and file work, so this class only starts it on worker threads. It asks the
	 * server for changes made since the stored suji_SyncStamp, and a newer change set is
	 * downloaded as a gzip file, unpacked under SDpath and imported for the stored part.
	 */
	public void sync_d_mp() {
		// my notes not yet synced go up first, so the download below finds them by their did
		FileManager.upload(this, new QuickDB(this).select(0, sp.getString("part", null)));
		// Example: with no stored stamp this is 0.0, so the first request asks for every change.
		double ls_stamp = Double.parseDouble(sp.getString("suji_SyncStamp", "0"));
        String st = "cmd=sync_d_mp&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
        		+ "&ccn=" + sp.getString("ccn", null) + "&ls_stamp=" + ls_stamp ;
        new Date().getTime();
        Sync_logUtil.gettime();
        // The reply text is parsed as a JSON object below; a reply that is not JSON ends the sync
        // in the JSONException handler.
        String s = HttpUtil.sync_d_mp(sp.getString("server_domain", null), st);
        try {
	        JSONObject json = new JSONObject(s);
	        // A reply with exactly one key is treated as an error reply and ignored. Any other
	        // reply moves the stored stamp forward once its file is imported.
	        if (json.length() == 1) {
	        } else {
	        	String filemd = json.getString("filemd");
	        	// The stamp is saved only after the import below, so a failed download or import
	        	// asks for that change set again.
	        	double lastSyncStamp = json.getLong("new_stamp");
	        	if (json.length() == 1) {
	    			json.getString("err");
	    		}
	        	// Any difference counts: a stored 0 and a reply of 1500 start a download, while
	        	// equal stamps skip it.
	        	if (Math.abs(lastSyncStamp - ls_stamp) > 0 ) {
	        		if (FileManager.isSD()){
		            	FileManager.createDir(SDpath);
		            	// filemd comes from the server and is used as a file name, so both the
		            	// plain and the .gz name must resolve inside SDpath.
		            	if (isInSyncDir(filemd) && isInSyncDir(filemd + ".gz")) {
			            	String savepath = SDpath + filemd + ".gz";
			            	boolean res = HttpUtil.sync_d_mp_file(sp.getString("server_domain", null), filemd, savepath);
			            	if(res == true){
			            		boolean uncompressRes = GZIP.doUncompressFile(savepath);
				            	if (uncompressRes == true) {
				            		// The import reads SDpath + filemd, the archive's name without
				            		// its .gz suffix.
				            		String path = SDpath + filemd;
				            		JsonUtil.jsonFile(path,this,sp.getString("part", null));
				            		sp.edit().putString("suji_SyncStamp", lastSyncStamp + "").commit();
				            		// Only the archive is deleted; the unpacked file stays in
				            		// SDpath.
				            		FileUtil.deleteSDFile(savepath);
				            	}
			            	}
		            	}
		            } else {
		        		// This runs on a worker thread, so the Toast is made on the UI thread.
		        		runOnUiThread(new Runnable() {
		        			public void run() {
		        				Toast.makeText(SuJiTypeRecordActivity.this, "请检查SD卡", Toast.LENGTH_SHORT).show();
		        			}
		        		});
			        }
	            }
	        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Resolves both paths canonically, so ".." and links are followed, then requires the target to
	 * lie strictly below the sync directory. Example: "a.json" gives …/sync/a.json and passes,
	 * "../a.json" gives …/yingdan/a.json and fails, and an empty name gives the directory itself
	 * and fails. An error resolving either path counts as outside.
	 */
	private boolean isInSyncDir(String name) {
		try {
			String base = new File(SDpath).getCanonicalPath();
			String target = new File(SDpath, name).getCanonicalPath();
			// The separator is added because the canonical form drops the trailing slash; without
			// it a sibling such as …/sync2/x would pass.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
