package cn.elrolix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrolix.bean.TX_Timekeeper;
import cn.elrolix.db.TX_OfficeDB;
import cn.elrolix.db.TX_TimekeeperDB;
import cn.elrolix.util.FileManager;

import com.pelsazo.yingdan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// 考勤签到：考勤地点（登录时下发）和拍照签到记录
public class KaoQinQDActivity extends Activity {
	private SharedPreferences sp;
	private ListView officeList, recordList;
	private ArrayList<String> offices = new ArrayList<String>();
	/**
	 * Each record is {photo file, office, poi, time, upload flag}, in showSign's argument order.
	 */
	private ArrayList<String[]> records = new ArrayList<String[]>();
	private String signOffice, photoFile, photoTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoqinqd);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// 照片存放在该用户的快拍目录（原图在同级的 _yt 目录）
		FileManager.getPathKuaiPai(sp.getString("user", null));
		((ImageView) findViewById(R.id.kaoqinqd_btn_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		officeList = (ListView) findViewById(R.id.kaoqinqd_office);
		recordList = (ListView) findViewById(R.id.kaoqinqd_record);
		ArrayList<String> rows = new ArrayList<String>();
		TX_OfficeDB officeDB = new TX_OfficeDB(this);
		Cursor c = officeDB.select(sp.getString("part", null));
		while (c.moveToNext()) {
			offices.add(c.getString(c.getColumnIndex("name")));
			rows.add(c.getString(c.getColumnIndex("name")) + "\n" + c.getString(c.getColumnIndex("addr")) + "  上班:"
					+ c.getString(c.getColumnIndex("work_start")) + " 下班:" + c.getString(c.getColumnIndex("work_end"))
					+ " 范围:" + c.getString(c.getColumnIndex("range")) + "米");
		}
		c.close();
		officeDB.close();
		// The empty notice shows only when no office is stored for this user.
		findViewById(R.id.kaoqinqd_empty).setVisibility(offices.isEmpty() ? View.VISIBLE : View.GONE);
		officeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		officeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// offices and rows are filled together, so position indexes both.
				takePhoto(offices.get(position));
			}
		});
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] r = records.get(position);
				showSign(r[0], r[1], r[2], r[3], r[4]);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so a new sign shows after returning from the photo screen.
		loadRecords();
	}

	private void loadRecords() {
		records.clear();
		ArrayList<String> rows = new ArrayList<String>();
		TX_TimekeeperDB txDb = new TX_TimekeeperDB(this);
		// Type 7 is the photo sign record, the same value onActivityResult saves.
		Cursor c = txDb.select(sp.getString("part", null), 7);
		while (c.moveToNext()) {
			// 记录名为 "<照片文件>_<考勤地点>"
			String name = c.getString(c.getColumnIndex("name"));
			String poi = c.getString(c.getColumnIndex("poi"));
			String time = c.getString(c.getColumnIndex("preset_date"));
			boolean uploaded = c.getInt(c.getColumnIndex("upload_flag")) == 1;
			// The name is split at the first "_". For example, "A.jpg_B_C" gives file "A.jpg" and
			// office "B_C", since the generated file name has no underscore.
			records.add(new String[] { name.substring(0, name.indexOf("_")), name.substring(name.indexOf("_") + 1), poi,
					time, uploaded ? "upload" : "" });
			rows.add(name.substring(name.indexOf("_") + 1) + "  " + time + "  " + (uploaded ? "已上传" : "未上传")
					+ (poi == null ? "" : "\n" + poi));
		}
		c.close();
		txDb.close();
		recordList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void takePhoto(String office) {
		if (!FileManager.isSD()) {
			Toast.makeText(this, "未插入SD卡，无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		signOffice = office;
		photoTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		photoFile = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the "data" extra.
		startActivityForResult(intent, 1);
	}

	private String originalDir() {
		// Drops the last path segment and appends "_yt"; for example, "/a/b/c" gives "/a/b_yt" and
		// "/a/b/" gives "/a/b_yt".
		return FileManager.kpPath.substring(0, FileManager.kpPath.lastIndexOf("/")) + "_yt";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// photoFile is null when no photo was started from this screen.
		if (requestCode != 1 || resultCode != RESULT_OK || photoFile == null)
			return;
		Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 原图存入 _yt 目录，上传用的是长边不超过480像素的 "480_" 副本
		float scale = Math.min(1f, 480f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, ...) keeps each side at least 1 pixel for very narrow images.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		// Both files must be written before the record is saved. If either fails, nothing is
		// recorded.
		if (!saveJpeg(bitmap, originalDir(), photoFile) || !saveJpeg(small, FileManager.kpPath, "480_" + photoFile))
			return;
		TX_Timekeeper tx = new TX_Timekeeper();
		tx.setOwner(sp.getString("part", null));
		tx.setType(7);
		tx.setPreset_date(photoTime);
		tx.setUpload_date(photoTime);
		tx.setName(photoFile + "_" + signOffice);
		tx.setUpload_flag(0);
		TX_TimekeeperDB txDb = new TX_TimekeeperDB(this);
		txDb.save(tx);
		txDb.close();
		// A new sign has no poi and an empty upload flag.
		showSign(photoFile, signOffice, null, photoTime, "");
	}

	/**
	 * Writes JPEG at quality 90 and creates the folder if needed. Any exception gives false.
	 */
	private boolean saveJpeg(Bitmap bitmap, String dir, String name) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showSign(String file, String office, String poi, String time, String uploadFlag) {
		Intent intent = new Intent(this, WaiQinPZPhotoActivity.class);
		Bundle b = new Bundle();
		b.putString("filename", file);
		b.putString("comname", office);
		b.putString("poi", poi);
		b.putString("time", time);
		// uploadtime is given the same value as time.
		b.putString("uploadtime", time);
		b.putString("upload_flag", uploadFlag);
		intent.putExtras(b);
		startActivity(intent);
	}
}
