/*
 * Shows a grid of template titles passed in through the "title" extra, each with an icon chosen by
 * matching its text against a fixed set of labels. Tapping a cell reads template JSON from the
 * "UserInfo" preferences and returns its data to the caller. The "buildcustomer_mb" entry is keyed
 * by the tapped position as a string. Category, template data and "did" go back with result code
 * 2, carried on the same intent that launched this activity.
 */
package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.pelsazo.yingdan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildCustomer_TemplateActivity extends Activity {
	private ImageView back;
	private GridView gView;
	private Intent intent;
	/**
	 * Icon resource ids; createAdapter maps the ten known titles to indices 0 to 9 in order, and
	 * index 0 also serves as the fallback icon for any other title.
	 */
	private int[] image_array={
			R.drawable.moban,R.drawable.moban01,R.drawable.moban02,
			R.drawable.yd_mb_nt_icon,R.drawable.yd_mb_ylqx_icon,R.drawable.yd_mb_xtjc_icon,R.drawable.yd_mb_yqsj_icon,R.drawable.yd_mb_jxsb_icon,R.drawable.yd_mb_kxp_icon,
			R.drawable.yd_mb_hq_icon};
	private String[] title_array;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buildcustomer_template);
		intent=getIntent();
		// The grid is built from this array in order, so grid position i always corresponds to
		// title_array[i] when a cell is tapped.
		title_array=intent.getStringArrayExtra("title");
		back=(ImageView) findViewById(R.id.buildcustomer_template_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gView=(GridView) findViewById(R.id.buildcustomer_template_gview);
		gView.setAdapter(createAdapter());
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					SharedPreferences sp=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					// With no stored entry the default "{}" makes the position lookup below throw
					// JSONException, which is only logged: nothing is returned and the activity
					// stays open.
					JSONObject buildcustomer_mb=new JSONObject(sp.getString("buildcustomer_mb", "{}"));
					// The launching intent is reused as the result, so any extras it arrived with,
					// such as "title", are sent back along with these.
					intent.putExtra("category", title_array[position]);
					// The stored object is keyed "0", "1", ... by grid position; for example,
					// tapping the third cell reads buildcustomer_mb["2"].row.data as a string.
					intent.putExtra("jsonStr", buildcustomer_mb.getJSONObject(position+"").getJSONObject("row").getString("data"));
					intent.putExtra("did", buildcustomer_mb.getJSONObject(position+"").getString("did"));
					// Result code 2 is the value the caller receives in onActivityResult together
					// with the extras set above.
					setResult(2, intent);
					finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds one map per title holding an "img" resource id and the "title" text. SimpleAdapter
	 * then binds these keys to the image and text views, pairing the from and to arrays by index.
	 */
	private SimpleAdapter createAdapter(){
		ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < title_array.length; i++){
			HashMap<String, Object> item=new HashMap<String, Object>();
			// Matching is exact string equality; a title not listed in this chain reaches the
			// final else and gets image_array[0].
			if (title_array[i].equals("首次沟通要点"))
			{
				item.put("img", image_array[0]);
			}
			else if (title_array[i].equals("4S店首次沟通要点"))
			{
				item.put("img", image_array[1]);
			}
			else if (title_array[i].equals("房产行业首次沟通要点"))
			{
				item.put("img", image_array[2]);
			}
			else if (title_array[i].equals("暖通行业"))
			{
				item.put("img", image_array[3]);
			}
			else if (title_array[i].equals("医疗器械行业"))
			{
				item.put("img", image_array[4]);
			}
			else if (title_array[i].equals("系统集成行业"))
			{
				item.put("img", image_array[5]);
			}
			else if (title_array[i].equals("仪器试剂行业"))
			{
				item.put("img", image_array[6]);
			}
			else if (title_array[i].equals("机械设备销售行业"))
			{
				item.put("img", image_array[7]);
			}
			else if (title_array[i].equals("快消品行业"))
			{
				item.put("img", image_array[8]);
			}
			else if (title_array[i].equals("婚庆行业"))
			{
				item.put("img", image_array[9]);
			}
			else
			{
				item.put("img", image_array[0]);
			}
			
			item.put("title", title_array[i]);
			data.add(item);
		}
		
		return new SimpleAdapter(BuildCustomer_TemplateActivity.this, data, R.layout.buildcustomer_gviewitem,new String[]{"img","title"}, new int[]{R.id.buildcustomer_gview_img,R.id.buildcustomer_gview_title});
	}

}
