/*
 * Shows one saved quick note read-only: onCreate takes the note id and labels from the intent,
 * loads the stored record, wires the buttons, then turns the record's JSON item array into a flat
 * list. getDataFromDB must run first, since createButton reads sync_status and initData parses
 * jsonStr; buildListView then reads the roots that initData leaves in arrRoot. Edit hands the raw
 * record to SuJiActivity, and delete removes it by id and returns to the screen given by wdlishi.
 * The QuickDB opened on load stays open until onDestroy closes it.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.bean.QuickNoteItem;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.zzb.activity.QuickNodeAdapter;
import com.pelsazo.yingdan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 速记查看类
 */
public class SuJiLookActivity extends Activity{
	private String title;
	private String jsonStr;
	private int sync_status;
	private Quick quick;
	private QuickDB quickDB;
	/**
	 * When this extra is non-null, back and delete go to WDLiShiActivity instead of just closing
	 * or returning to SuJiTypeRecordActivity.
	 */
	private String wdlishi;
	private String com_name;
	private TextView titleView;
	private List<QuickNoteItem> arrRoot;
	private ImageView back;
	private ListView listView;
	private Button edit,del;
	private String createtime;
	/**
	 * Top-level items keyed by id, meaning the entries whose parent id is "1".
	 */
	private HashMap<String, QuickNoteItem> mapType;
	/**
	 * Every item met while parsing, keyed by id, including placeholder parents created before
	 * their own entry arrives.
	 */
	private HashMap<String, QuickNoteItem> mapTmp;
	private String did;
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sujilook);
		listView=(ListView)super.findViewById(R.id.sjlook);
		titleView=(TextView)super.findViewById(R.id.ssx_sujilook_title);
		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		wdlishi = bundle.getString("wdlishi");
		id = bundle.getInt("id");
		try{
			did = bundle.getString("did");
		}catch(Exception e){
			e.printStackTrace();
		}
		titleView.setText(title);
		getDataFromDB();
		createButton();
		initData();
		buildListView();
	}
	
	
	/**
	 * 按钮
	 */
	private void createButton() {
		edit=(Button)super.findViewById(R.id.sujiedit);
		del = (Button)super.findViewById(R.id.sujidel);
		// Status 2 marks a synced note (the list screen labels it 已同步), so it is shown read-only
		// with edit and delete hidden.
		if (sync_status == 2) {
			TextView v = (TextView) findViewById(R.id.upover);
			v.setText("已同步");
			v.setVisibility(View.VISIBLE);
			edit.setVisibility(View.INVISIBLE);
			del.setVisibility(View.INVISIBLE);
		}
		edit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SuJiLookActivity.this, SuJiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonStr);
				bundle.putString("title", title);
				bundle.putString("com_name", com_name);
				bundle.putString("did", did);
				bundle.putInt("id", id);
				bundle.putString("wdlishi", wdlishi);
				bundle.putString("createtime", createtime);
				intent.putExtras(bundle);
				startActivity(intent);
				// The edit screen receives the raw jsonStr, and the tree is discarded because this
				// activity finishes. mapTmp is unset when the note's data did not parse.
				if (mapTmp != null) mapTmp.clear();
				SuJiLookActivity.this.finish();
			}
			
		});
		del.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(SuJiLookActivity.this)
	        	.setTitle("提示")
	        	.setMessage("您确定要删除该速记吗？")
	        	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion goes by the note's own id, so notes sharing its title stay.
						quickDB.deleteSuJi(id);							//删除选中的行
						Intent intent = new Intent();
						// With no wdlishi the note was opened from the list; the "sujilist" extra
						// makes SuJiTypeRecordActivity open in list mode.
						if(wdlishi==null){
							intent.setClass(SuJiLookActivity.this, SuJiTypeRecordActivity.class);
						}else{
							intent.setClass(SuJiLookActivity.this, WDLiShiActivity.class);
						}
						Bundle bundle=new Bundle();
						bundle.putString("sujilist", "sujilist");
						intent.putExtras(bundle);
						startActivity(intent);
						SuJiLookActivity.this.finish();
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
	        	dialog.show();
			}
			
		});
		back=(ImageView)super.findViewById(R.id.ssx_sujilook_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without wdlishi the screen only closes, returning to whatever started it.
				if(wdlishi!=null){
					Intent intent=new Intent();
					intent.setClass(SuJiLookActivity.this, WDLiShiActivity.class);
					startActivity(intent);
				}
				SuJiLookActivity.this.finish();
			}
		});

	}
	
	private void getDataFromDB(){
		quick = new Quick();
		quickDB = new QuickDB(this);
		try {
			quick = quickDB.queryQuick_recordById(id);
			jsonStr = quick.getData();
			com_name = quick.getComName();
			sync_status = quick.getSync_status();
			createtime = quick.getCreate_time();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData(){
		// Parses only once; a later call reuses mapType and just rebuilds arrRoot.
		if (mapType==null){
			mapType=new HashMap<String, QuickNoteItem>();
			try{
				JSONArray arr=new JSONArray(jsonStr);
				QuickNoteItem item;
				JSONObject obj;
				QuickNoteItem itemTmp;
				QuickNoteItem itemParent;
				mapTmp=new HashMap<String, QuickNoteItem>();
				for (int i=0; i<arr.length();i++){
					obj=arr.getJSONObject(i);
					item=QuickNoteItem.fromJSON(obj);
					if (mapTmp.get(item.getId())==null){
						mapTmp.put(item.getId(),item);
					}else{
						itemTmp = mapTmp.get(item.getId());
						itemTmp.setpId(item.getpId());
						itemTmp.setLevel(item.getLevel());
						itemTmp.setName(item.getName());
						itemTmp.setSelected(item.getSelected());
						item = itemTmp;
					}
					// Example: entries [A with pId 1, B with pId A] put A in mapType and B among
					// A's children; if B comes first, a placeholder A holds B until A's own entry
					// fills it.
					if (item.getpId().equals("1")){
						mapType.put(item.getId(), item);
					}else{
						itemParent = mapTmp.get(item.getpId());
						// A parent id that never appears as its own entry stays a bare placeholder
						// outside mapType, so its children are never listed.
						if (itemParent==null){
							itemParent = new QuickNoteItem();
							itemParent.setId(item.getpId());
							mapTmp.put(itemParent.getId(), itemParent);
						}
						itemParent.addChildItem(item);
					}
				}
				
			}catch(Exception e){
				// On a parse error mapType keeps whatever roots were added before it, possibly
				// none, so the list may be partial or empty.
				e.printStackTrace();
			}
		}
		arrRoot = new ArrayList<QuickNoteItem>(mapType.values());
	}
	
	private void buildListView(){
		List<QuickNoteItem> arr = new ArrayList<QuickNoteItem>();
		// Flattens one level: each root, then those of its children whose selected flag is "T";
		// deeper descendants and unselected children are left out.
		for (QuickNoteItem obj:arrRoot){
			arr.add(obj);
			if (obj.getArrChildItem()!=null){
				for (QuickNoteItem objChild:obj.getArrChildItem()){
					if (objChild.getSelected().equals("T"))
						arr.add(objChild);
				}
			}
		}
		listView.setAdapter(new QuickNodeAdapter(this,R.layout.ssx_list_row,arr));
	}
	
	@Override
	protected void onDestroy() {
		// quickDB is created before the load's try block, so it exists here even when the query
		// failed.
		quickDB.close();
		super.onDestroy();
		
	}
	/*
	 * 重写物理返回按钮事件
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   
    {   
        if (keyCode == KeyEvent.KEYCODE_BACK)   
        {
        	// From the history screen, back reopens WDLiShiActivity and finishes; the key is still
        	// passed on to the default handling afterward.
        	if(wdlishi!=null){
				Intent intent=new Intent();
				intent.setClass(SuJiLookActivity.this, WDLiShiActivity.class);
				startActivity(intent);
				this.finish();
			}
        }   
        return super.onKeyDown(keyCode, event);   
    } 
}
