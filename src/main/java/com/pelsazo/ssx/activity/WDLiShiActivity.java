package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.KuaiPaiBaseAdapter;
import com.pelsazo.ssx.util.SuLiListBaseAdapter;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 我的历史: my notes, and on its buttons my recordings (速录) and quick photos (快拍).
 */
public class WDLiShiActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code of the camera intent.
	 */
	private static final int TAKE_PHOTO = 1;
	private SharedPreferences sp;
	private ListView listView;
	private TextView title;
	private Button takePhoto;
	/**
	 * Shared by the notes adapter and its click listener; showNotes clears and refills it.
	 */
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_wdlishi);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Both folder paths are set for the user before the lists and the camera use them.
		FileManager.getPath(sp.getString("user", ""));
		FileManager.getPathKuaiPai(sp.getString("user", ""));
		title = (TextView) findViewById(R.id.wdlishi_title);
		listView = (ListView) findViewById(R.id.wdlishi_listview);
		takePhoto = (Button) findViewById(R.id.wdlishi_paizhao);
		takePhoto.setOnClickListener(this);
		findViewById(R.id.wdlishi_back).setOnClickListener(this);
		findViewById(R.id.wdlishi_suji).setOnClickListener(this);
		findViewById(R.id.wdlishi_sulu).setOnClickListener(this);
		findViewById(R.id.wdlishi_kuaipai).setOnClickListener(this);
		showNotes();
		// Coming from a recording, the recordings list replaces the notes list.
		if (getIntent().hasExtra("sulu")) {
			// Calling onClick directly runs the wdlishi_sulu branch as if it were tapped.
			onClick(findViewById(R.id.wdlishi_sulu));
		}
	}

	private void showNotes() {
		title.setText("我的历史");
		takePhoto.setVisibility(View.GONE);
		listitems.clear();
		QuickDB quickDB = new QuickDB(this);
		Cursor cursor = quickDB.queryQuick_recordByType(0, sp.getString("part", null));
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", cursor.getString(cursor.getColumnIndex("title")));
			map.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			// Status 2 shows as synced; every other value shows as not synced.
			map.put("sync_status", cursor.getInt(cursor.getColumnIndex("sync_status")) == 2 ? "已同步" : "未同步");
			map.put("suji_img", R.drawable.ssx_jiantou);
			listitems.add(map);
		}
		cursor.close();
		quickDB.close();
		listView.setAdapter(new SimpleAdapter(this, listitems, R.layout.ssx_suji_list2,
				new String[] { "title", "create_time", "sync_status", "suji_img" },
				new int[] { R.id.title, R.id.create_time, R.id.upflag, R.id.suji_img }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WDLiShiActivity.this, SuJiLookActivity.class);
				intent.putExtra("title", listitems.get(position).get("title").toString());
				intent.putExtra("id", (Integer) listitems.get(position).get("id"));
				intent.putExtra("wdlishi", "wdlishi");
				startActivity(intent);
				finish();
			}
		});
	}

	private void showPhotos() {
		title.setText("快拍");
		takePhoto.setText("拍照");
		takePhoto.setVisibility(View.VISIBLE);
		// Cleared so that taps on this list do not open notes by positions in listitems.
		listView.setOnItemClickListener(null);
		listView.setAdapter(new KuaiPaiBaseAdapter(this, sp));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wdlishi_back:
			finish();
			break;
		case R.id.wdlishi_suji:
			showNotes();
			break;
		case R.id.wdlishi_sulu:
			title.setText("速录");
			takePhoto.setText("录音");
			takePhoto.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(null);
			// Recordings are read for the user's part.
			listView.setAdapter(new SuLiListBaseAdapter(this, sp.getString("part", null), new QuickDB(this)));
			break;
		case R.id.wdlishi_kuaipai:
			showPhotos();
			break;
		case R.id.wdlishi_paizhao:
			// The title tells which list is showing. Under 速录 the button records; otherwise it
			// takes a photo.
			if (title.getText().toString().equals("速录")) {
				startActivity(new Intent(this, SuLuActivity.class));
				finish();
				break;
			}
			// Without EXTRA_OUTPUT, the camera returns only a small bitmap in "data".
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			// the camera hands back the picture in "data"; it is kept in the quick-photo folder
			FileManager.createDir(FileManager.kpPath);
			String photoName = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".jpg";
			File f = new File(FileManager.kpPath + photoName);
			try {
				FileOutputStream out = new FileOutputStream(f);
				((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write stores no record, and the list is left as it was.
				return;
			}
			Date now = new Date();
			Quick quick = new Quick();
			quick.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			quick.setLast_Modify(now.getTime());
			quick.setOwner(sp.getString("part", null));
			quick.setType(2);
			quick.setTitle(photoName);
			// Photos keep the full path in fileName, while recordings keep only the name.
			quick.setFileName(f.getPath());
			quick.setFileSize((int) f.length());
			quick.setComName(sp.getString("comname", ""));
			new KuaiPaiDB(this).save(quick);
		}
		// Any camera return, cancelled included, and request code 2 redisplay the photo list.
		if (requestCode == TAKE_PHOTO || requestCode == 2) {
			showPhotos();
		}
	}
}
