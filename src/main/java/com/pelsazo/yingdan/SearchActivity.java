/*
 * Lets the user search contacts and customers by keyword and open a hit. A typed keyword, or one
 * passed in the start intent, shows a progress dialog and is saved to a short history in the
 * UserInfo preferences. It is then handed to doWelcome together with the handler and code 0. The
 * handler's case 0 parses the JSON reply into list_data through getData and switches the screen
 * between the result list and the history list. Both lists read their rows from the same
 * list_data, so its contents decide what a tap on either list opens.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.yingdan.action.doWelcome;
import com.pelsazo.zzb.DrawerMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener{
	
	private ImageView back;
	private EditText key;
	private Button search;
	private TextView search_text;
	private TextView search_text_ls;
	private TextView search_hint;
	private ListView listView;
	private ListView listView_ls;
	private SimpleAdapter adapter;
	private ProgressDialog pBar;
	private Handler handler;
	
	/**
	 * Rows shared by both list views: history rows carry only "key", while result rows carry
	 * "type", "key" and "value". A tap on either list indexes into this list by position.
	 */
	ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		back = (ImageView) findViewById(R.id.search_btn_back);
		back.setOnClickListener(this);
		search = (Button) findViewById(R.id.search_ss);
		search.setOnClickListener(this);
		key = (EditText) findViewById(R.id.search_key);
		search_text = (TextView) findViewById(R.id.search_text);
		search_text_ls = (TextView) findViewById(R.id.search_text_ls);
		search_hint = (TextView) findViewById(R.id.search_hint);
		listView_ls = (ListView) findViewById(R.id.search_listview_ls);
		// Tapping a history row runs that keyword again without saving it, since this path calls
		// the search directly and skips onClick and saveSearchKey.
		listView_ls.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				createpBar();
				String k = list_data.get(position).get("key").toString();
				key.setText(k);
				doWelcome.doWelcome(getApplicationContext()).cus_con_SEARCH(handler, 0, k);
			}
		});
		listView = (ListView) findViewById(R.id.search_listview);
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String type = list_data.get(position).get("type").toString();
				String key = list_data.get(position).get("key").toString();
				String url = "";
				// The row type picks the detail route: con, email and qq hits open a contact, and
				// cus and cti hits open a customer, both keyed by the row's id. Any other type
				// leaves url empty. For example, type cus with key 42 gives
				// "#!/c=view&a=customer&id=42".
				if(type.equals("con") || type.equals("email") || type.equals("qq")){
					url = "#!/c=view" + "&a=" + "contact"+ "&id="+key;
				}
				if(type.equals("cus") || type.equals("cti")){
					url = "#!/c=view" + "&a=" + "customer" + "&id="+key;
				}

				// The route is passed to DrawerMenuActivity as the imgurl extra.
				Intent intent = new Intent(getApplicationContext(), DrawerMenuActivity.class);
				intent.putExtra("imgurl", url);
				startActivity(intent);
				
			}
		});
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 0:{
						// The dialog that createpBar showed before the request is closed first,
						// whatever the reply holds.
						pBar.dismiss();
						JSONObject result=(JSONObject) msg.obj;
						try {
							// A reply whose ok is 1 fills list_data from its data object; any
							// other value empties the list and shows the reply's err text. A
							// JSONException here leaves list_data as it was.
							if(result.getInt("ok") == 1){
								getData(result.getJSONObject("data"));
							}else{
								list_data.clear();
								Toast.makeText(getApplicationContext(),result.getString("err"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(list_data.size()>0){
							// With hits, the soft keyboard is hidden (only if the decor view
							// exists), and the result list replaces the history views, bound to a
							// fresh adapter over type, key and value.
							View view = getWindow().peekDecorView();
							if (view != null) {
								InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}
							listView.setVisibility(View.VISIBLE);
							search_text.setVisibility(View.GONE);
							search_text_ls.setVisibility(View.GONE);
							listView_ls.setVisibility(View.GONE);
							adapter = new SimpleAdapter(getApplicationContext(),list_data, R.layout.search_listitem,new String[] {"type","key","value" }, new int[] {R.id.search_listtem_type,R.id.search_listtem_key,R.id.search_listtem_value});
							listView.setAdapter(adapter);
						}else{
							// With no hits, the history views return: initSearchHistory appends
							// the saved keywords to list_data and rebinds the history list before
							// the not-found toast.
							search_text.setVisibility(View.VISIBLE);
							initSearchHistory();
							search_text_ls.setVisibility(View.VISIBLE);
							listView_ls.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							if(adapter != null){adapter.notifyDataSetChanged();}
							Toast.makeText(getApplicationContext(),"没有搜索到", Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
			}
		};
		// Fills the history list before any search, so the screen opens on the recent keywords.
		initSearchHistory();
		// A search handed over with the start (the home screen's voice search) runs at once.
		if (getIntent().getStringExtra("key") != null) {
			key.setText(getIntent().getStringExtra("key"));
			onClick(search);
		}
	}
	
	/**
	 * History is a JSON object in the UserInfo preferences whose keys are the strings "0", "1" and
	 * so on up to length minus one. An absent preference parses as {} and adds nothing.
	 */
	private void initSearchHistory(){
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		JSONObject search_key;
		try {
			search_key = new JSONObject(sp.getString("search_key", "{}"));
			if(search_key.length()>0){
				// Entries are read by index key in order and appended to list_data without
				// clearing it. A missing index throws, and the catch below stops the loop but
				// keeps the rows already read.
				for(int i=0;i<search_key.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("key", search_key.getString(i+""));
					list_data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 显示最近搜索历史
		if(list_data.size()>0){
			search_text_ls.setVisibility(View.VISIBLE);
			adapter = new SimpleAdapter(getApplicationContext(),list_data, R.layout.search_listitem_ls,new String[] {"key"}, new int[] {R.id.search_listtem_key});
			listView_ls.setAdapter(adapter);
		}
	}
	
	/**
	 * Rebuilds list_data from a search reply's data object, which must hold con, cus, cti, email
	 * and qq sections. Each section has a num count and a res object that maps ids to display
	 * text. Rows come out grouped in that section order, one per res entry, with the id as key and
	 * the text as value.
	 */
	protected void getData(JSONObject data) {
		Log.i("##debug",data.toString());
		list_data.clear();
		try {
			// A missing section or field throws JSONException, which ends parsing at that point;
			// rows from earlier sections are kept and the hint is left unchanged.
			JSONObject con = data.getJSONObject("con");
			if(con.getInt("num")>0){
				JSONObject res = con.getJSONObject("res");
				JSONArray names = res.names();
				for(int i=0;i<names.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("type", "con");
					item.put("key", names.getString(i));
					item.put("value", res.getString(names.getString(i)));
					list_data.add(item);
				}
			}
			JSONObject cus = data.getJSONObject("cus");
			if(cus.getInt("num")>0){
				JSONObject res = cus.getJSONObject("res");
				JSONArray names = res.names();
				for(int i=0;i<names.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("type", "cus");
					item.put("key", names.getString(i));
					item.put("value", res.getString(names.getString(i)));
					list_data.add(item);
				}
			}
			JSONObject cti = data.getJSONObject("cti");
			if(cti.getInt("num")>0){
				JSONObject res = cti.getJSONObject("res");
				JSONArray names = res.names();
				for(int i=0;i<names.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("type", "cti");
					item.put("key", names.getString(i));
					item.put("value", res.getString(names.getString(i)));
					list_data.add(item);
				}
			}
			JSONObject email = data.getJSONObject("email");
			if(email.getInt("num")>0){
				JSONObject res = email.getJSONObject("res");
				JSONArray names = res.names();
				for(int i=0;i<names.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("type", "email");
					item.put("key", names.getString(i));
					item.put("value", res.getString(names.getString(i)));
					list_data.add(item);
				}
			}
			JSONObject qq = data.getJSONObject("qq");
			if(qq.getInt("num")>0){
				JSONObject res = qq.getJSONObject("res");
				JSONArray names = res.names();
				for(int i=0;i<names.length();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("type", "qq");
					item.put("key", names.getString(i));
					item.put("value", res.getString(names.getString(i)));
					list_data.add(item);
				}
			}
			// The hint shows when con has 11 or more hits, or when cus or cti has more than 11.
			// For example, counts 10, 11, 11 hide it, while 11, 0, 0 shows it. The email and qq
			// counts play no part.
			if(con.getInt("num")<11 && cus.getInt("num")<=11 && cti.getInt("num")<=11){
				search_hint.setVisibility(View.GONE);
			}else{
				search_hint.setVisibility(View.VISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.search_btn_back:
				finish();
			break;
			// The progress dialog opens before the empty check, so empty input closes it straight
			// away and shows a prompt instead of searching.
			case R.id.search_ss:
				createpBar();
				if(key.getText().toString().length()>0){
					// The keyword is stored in history before the request is sent, whether or not
					// it later finds anything.
					saveSearchKey(key.getText().toString());
					doWelcome.doWelcome(getApplicationContext()).cus_con_SEARCH(handler, 0, key.getText().toString());
				}else{
					pBar.dismiss();
					Toast.makeText(getApplicationContext(),"请输入要查询的内容", Toast.LENGTH_LONG).show();
				}
				
			break;
		}
	}
	
	/**
	 * Adds a keyword to the history in UserInfo and returns early if any stored entry already
	 * equals it.
	 */
	private void saveSearchKey(String key){
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		JSONObject search_key;
		try {
			search_key = new JSONObject(sp.getString("search_key", "{}"));
			for(int i=0;i<search_key.length();i++){
				if(search_key.getString(i+"").equals(key))return;
			}
			// Below five entries the keyword is appended at the next index, so the newest goes
			// last; for example, with entries "0" to "2" it becomes "3".
			if(search_key.length()<5){
				if(search_key.length()==0){
					search_key.put("0", key);
				}else{
					search_key.put(search_key.length()+"", key);
				}
				sp.edit().putString("search_key", search_key.toString()).commit();
			}else{
				// At five or more entries the keyword goes to "0" and old entries 0 to 4 shift up
				// to 1 to 5, so the stored history then holds six entries, newest first. Anything
				// at index 5 or beyond is dropped.
				JSONObject new_key = new JSONObject();
				new_key.put("0", key);
				for(int i=0;i<search_key.length() && i<=4;i++){
					new_key.put((i+1)+"", search_key.getString(i+""));
				}
				sp.edit().putString("search_key", new_key.toString()).commit();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call creates and shows a new dialog and replaces the pBar reference that the handler's
	 * case 0 dismisses.
	 */
	public void createpBar() {
		pBar = new ProgressDialog(this);
		pBar.setMessage("搜索中...");
		pBar.show();
	}
}
