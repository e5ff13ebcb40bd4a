/*
 * Shows a two-level checklist built from a flat JSON array of tree nodes, lets the user tick
 * children or type free text into a "其它" entry, and hands the edited array back to the caller.
 * onCreate reads the extras, sets the category label, builds the tree in initData and only then
 * wires the list in createExpandaleView. The list rows and mapTmp hold the same QuickNoteItem
 * objects, so edits made in the list show up in getJsonArr. onClick either uploads that array
 * through doRecord_Suggest_Sync, which answers as message 0 on handler, or returns it directly
 * with result code 1.
 */
package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.ssx.db.Record_SuggestDB;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.action.doRecord_Suggest_Sync;
import com.pelsazo.ssx.bean.QuickNoteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuJiActivity extends Activity implements View.OnClickListener {
	private Handler handler;
	private JSONObject json;
	private String jsonStr;
	private String category;
	private String did;
	private Intent intent;
	ProgressDialog pd;
	private ImageView btnback;
	private Button btnsave;
	private TextView category_tv;
	private int db_did;
	private String dtname;
	private EditText etQiTa;

	private CharSequence[] items;

	private List<QuickNoteItem> groupArray;

	/**
	 * Every node keyed by id, including placeholder parents that were referenced by a child before
	 * their own row was read.
	 */
	private HashMap<String, QuickNoteItem> mapTmp;
	/**
	 * Only the top-level nodes (pId "1"); these become the list groups.
	 */
	private HashMap<String, QuickNoteItem> mapType = new HashMap<String, QuickNoteItem>();

	private ExpandableListView expandableList;
	ExpandableAdapter expandableAdapter;
	
	
	/**
	 * When true, initData appends one "其它" child under each top-level node.
	 */
	boolean addQiTa = false;
	public static String checkMark = "  √";
	
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.suji);
		
		btnsave = (Button)this.findViewById(R.id.suji_btn);	
		btnsave.setOnClickListener(this);
		btnback = (ImageView)this.findViewById(R.id.sujiback);
		btnback.setOnClickListener(this);
		
		category_tv = (TextView)findViewById(R.id.suji_category);
		title = (TextView)findViewById(R.id.suji_title);
		
		intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		
		try {
			db_did = bundle.getInt("db_did");
			dtname = bundle.getString("dtname");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A positive db_did with a dtname marks an existing stored record; onClick checks the same
		// condition to choose upload over a plain return.
		if (dtname!=null && db_did>0) {
			btnsave.setText("保存");
		}
		
		try {
			json = new JSONObject(bundle.getString("json"));
			jsonStr = bundle.getString("jsonStr");
			// An empty jsonStr extra falls back to the "data" string of entry "0" in the json
			// extra.
			if(jsonStr.length()==0) {
				jsonStr = json.getJSONObject("0").getJSONObject("row").getString("data");
			}
			try {
				addQiTa = bundle.getBoolean("addQiTa");
			} catch (Exception e) {
				e.printStackTrace();
			}
			did = bundle.getString("did");
			category = bundle.getString("category");
			
			// An explicit category extra wins. Otherwise "customer" scans json entries "0" to
			// "count-1" for a matching did, and "action" scans the local Record_SuggestDB rows.
			if (category.length()>0) {
				category_tv.setText(category+":");
			}
			else if (dtname.equals("customer")) {
				
				title.setText("要点记录");
				
				JSONObject json_i;
				for(int i=0; i<json.getInt("count"); i++) {
					json_i = json.getJSONObject(i + "");
					if (json_i.getInt("did")==Integer.parseInt(did)) {
						category_tv.setText(json_i.getJSONObject("row").getString("category")+":");
						break;
					}
				}
			}else if (dtname.equals("action")) {
				
				title.setText("行动速记");
				
				Record_SuggestDB recordDB = new Record_SuggestDB(this);
				
				try {
					Cursor cur = recordDB.queryRecord_Suggest();
					
					while (cur.moveToNext()) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("category", cur.getString(cur.getColumnIndex("category")));
						item.put("did", cur.getString(cur.getColumnIndex("did")));
						if (cur.getString(cur.getColumnIndex("did")).equals(did)) {
							category_tv.setText(cur.getString(cur.getColumnIndex("category"))+":");
							break;
						}
					}
					cur.close();
					recordDB.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed lookup only leaves the category unset; the handler and list are
					// still set up below.
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Message 0 carries the upload reply: close the progress dialog, take its "url" and return
		// it to the caller with result code 1.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						pd.dismiss();
						JSONObject res = new JSONObject((String) msg.obj);
    					Log.i("##debug" , res.toString());
    					String url = res.getString("url");
    					intent.putExtra("url", url);
    					setResult(1,intent);
    					finish();
    				} catch (JSONException e) {
    					e.printStackTrace();
    					
    				}
					break;
				}
			}
		};
		
		// initData must run first, because the child-click listener indexes groupArray.
		initData();
		createExpandaleView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sujiback:
			
			finish();
			break;
		case R.id.suji_btn:
			if (dtname!=null && db_did>0) {
				doRecord_Suggest_Sync dorss = doRecord_Suggest_Sync.doRecord_Suggest_Sync(getApplicationContext());
    			// Sends the whole serialized tree; the reply comes back as what 0 on handler.
    			dorss.up(handler, 0, db_did, did, dtname, getJsonArr().toString());
    			pd = new ProgressDialog(this);
    			pd.setMessage("正在进行数据上传...");
    			pd.setCancelable(true);
    			pd.show();
			} else {
				// With no stored record, the edited array, category and did go straight back to
				// the caller.
				intent.putExtra("jsonStr", getJsonArr().toString());
				intent.putExtra("category",category);
				intent.putExtra("did",did);
				setResult(1,intent);
				finish();
			}
			break;
		}
	}

	private void createExpandaleView() {

		
		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		
		expandableAdapter = new  ExpandableAdapter(this);
		
		expandableList.setAdapter(expandableAdapter);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index groupArray and each group's child list.
				final QuickNoteItem quickItem = groupArray.get(groupPosition).getArrChildItem().get(childPosition);
				// A "其它" child opens a text dialog instead of toggling. The dialog only sets the
				// item to "T", and clears the other children of a type "2" group, when its OK button
				// is pressed.
				if(quickItem.getName().indexOf("其它   ")!=-1) {
					LayoutInflater factory = LayoutInflater.from(SuJiActivity.this);
//and inflate the dialog
					View DialogView = factory.inflate(R.layout.sujiqitadialogview,null);
					etQiTa = (EditText)DialogView.findViewById(R.id.suji_qita);
					if(quickItem.getName().toString()!=null) {
						// Strips the five-character prefix "其它   " (two characters plus three
						// spaces), e.g. "其它   abc" becomes "abc".
						etQiTa.setText(quickItem.getName().substring(5, quickItem.getName().length()));
					}
					AlertDialog.Builder dlg = new AlertDialog.Builder(SuJiActivity.this);
//Title
					dlg.setTitle("请输入要填写的内容");
					dlg.setView(DialogView);
					dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							quickItem.setName("其它   "+etQiTa.getText().toString());
							quickItem.setSelected("T");
							if(quickItem.getType().equals("2")) {
								for(QuickNoteItem child : groupArray.get(groupPosition).getArrChildItem()) {
									if(child!=quickItem) child.setSelected("F");
								}
							}
							expandableAdapter.notifyDataSetChanged();
							
						}
					});
					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					dlg.create().show();
					return false;
				}
				else {
					// A null or non-"T" state becomes "T", and "T" becomes "F".
					if(quickItem.getSelected()!=null && quickItem.getSelected().equals("T")) {
						quickItem.setSelected("F");
					} else {
						quickItem.setSelected("T");
					}
				}
				
				// A type "2" group acts as a single choice. Every node read from JSON is typed
				// "2", so clicking child B while A is "T" leaves B "T" and A "F".
				if(quickItem.getType().equals("2")) {
					List<QuickNoteItem> childArray = groupArray.get(groupPosition).getArrChildItem();
					for(int i=0; i<childArray.size(); i++) {
						if(i!=childPosition) {
							childArray.get(i).setSelected("F");
						}
					}
				}
				
				expandableAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
	}

	/**
	 * 初始化数据，将数据放入数组
	 */
	private void initData() {
		mapType.clear();
		
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			mapTmp = new HashMap<String, QuickNoteItem>();
			JSONObject jsonObject;
			
			if(addQiTa) {
				// 添加其它字段
				for(int index=0;index<jsonArray.length();index++){  
					jsonObject = jsonArray.getJSONObject(index);
					// Each top-level node gets a new child, spliced in as text by dropping the
					// array's closing "]" and appending ",{...}]". The new id is the current
					// length plus one, so with 5 nodes the first insert gets id "6" and the next
					// gets "7". Its level is the parent's level plus one.
					if(jsonObject.get("pId").toString().equals("1")) {
						String json_id = jsonObject.getString("id");
						int level = jsonObject.getInt("level") + 1;
						
						StringBuffer SB = new StringBuffer();
						SB.append(",{\"id\":\"")
						.append(jsonArray.length()+1+"\"")
						.append(",\"pId\":").append("\""+json_id+"\",")
						.append("\"open\":").append("\"true\",")
						.append("\"isParent\":\"").append("\\false\"")
						.append(",\"level\":").append("\""+level+"\"")
						.append(",\"name\":").append("\"其它   \"}]");
						jsonArray = new JSONArray(jsonArray.toString().substring(0,jsonArray.toString().length()-1)+SB.toString());
					}
				}
			}
			
			// Builds the tree in one pass, so a child may appear before its parent.
			for(int index=0;index<jsonArray.length();index++){  
				jsonObject = jsonArray.getJSONObject(index);
				QuickNoteItem item = QuickNoteItem.fromJSON(jsonObject);
				
				QuickNoteItem itemTmp;
				// An id seen for the first time is stored as is. A known id is a placeholder or a
				// duplicate, so its fields are copied onto the stored object, and any children
				// already attached stay attached.
				if(mapTmp.get(item.getId())==null) {
					mapTmp.put(item.getId(), item);
					item.setType("2");
				} else {
					itemTmp = mapTmp.get(item.getId());
					itemTmp.setpId(item.getpId());
					itemTmp.setLevel(item.getLevel());
					itemTmp.setName(item.getName());
					itemTmp.setSelected(item.getSelected());
					itemTmp.setType("2");
					
					item = itemTmp;
				}
				
				// pId "1" is the root marker, so these nodes become groups rather than children.
				if(item.getpId().equals("1")) {
					// 最外层
					mapType.put(item.getId(), item);
				} else {
					QuickNoteItem pItem = mapTmp.get(item.getpId());
					// The parent's row has not been read yet, so an id-only placeholder takes the
					// child. The placeholder is filled in when that row arrives.
					if(pItem==null) {
						pItem = new QuickNoteItem();
						pItem.setId(item.getpId());
						mapTmp.put(pItem.getId(), pItem);
					}
					pItem.addChildItem(item);
				}
			}
		} catch (Exception e) {
			// A parse error ends the pass early; the groups already collected are still shown.
			e.printStackTrace();
		}
		
		
		// Groups follow the ordering QuickNoteItem defines through Comparable.
		groupArray = new ArrayList<QuickNoteItem>(mapType.values());
		Collections.sort(groupArray);
	}

	public List<QuickNoteItem> getGroupArray() {
		return groupArray;
	}

	/**
	 * Returns the groups; children are reached through each group's getArrChildItem.
	 */
	public List<QuickNoteItem> getChildArray() {
		return groupArray;
	}
	
	public JSONArray getJsonArr(){
		// Flattens every node in mapTmp back to a JSON array, in hash-map order, including
		// placeholders and added "其它" nodes. It relies on initData having created mapTmp.
		List<QuickNoteItem> value = new ArrayList<QuickNoteItem>(mapTmp.values());
		JSONArray jsonArray = new JSONArray();
		for(QuickNoteItem item:value){
			try {
				// A node whose text fails to parse is left out of the array rather than stopping
				// the export.
				JSONObject jobj = new JSONObject(QuickNoteItem.getJSON(item));
				jsonArray.put(jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
