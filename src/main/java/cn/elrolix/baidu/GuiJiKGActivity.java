package cn.elrolix.baidu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.elrolix.bean.User;
import cn.elrolix.db.TX_TimekeeperDB;
import cn.elrolix.db.UserDB;

import com.pelsazo.yingdan.R;

import java.util.ArrayList;

// 轨迹开关：位置上报参数、开关（user_info.location_flag）和已记录的轨迹点
public class GuiJiKGActivity extends Activity {
	private SharedPreferences sp;
	private TextView setting;
	private Button kg;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guijikg);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		setting = (TextView) findViewById(R.id.guijikg_setting);
		kg = (Button) findViewById(R.id.guijikg_kg);
		list = (ListView) findViewById(R.id.guijikg_list);
		findViewById(R.id.guijikg_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Flips location_flag between 0 (recording) and 1 (off). show() disables this button when
		// there are no settings, so u is set here.
		kg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User u = LBS_Service.settings(GuiJiKGActivity.this);
				UserDB userDB = new UserDB(GuiJiKGActivity.this);
				userDB.updateLocationFlag(u.getUsername(), u.getLocation_flag() == 0 ? 1 : 0);
				userDB.close();
				// Restarting the service makes it re-read the settings now rather than at its next
				// tick.
				LBS_Service.actionStart(getApplicationContext());
				show();
			}
		});
		show();
	}

	private void show() {
		User u = LBS_Service.settings(this);
		if (u == null) {
			setting.setText("没有位置上报参数，请重新登录");
			kg.setEnabled(false);
			return;
		}
		setting.setText("位置上报：" + ("1".equals(u.getOpen_flag()) ? "已启用" : "未启用") + "\n上报周期："
				+ LBS_Service.rate(u) + "分钟\n上传位置：" + ("1".equals(u.getLocation_upload()) ? "是" : "否") + "\n日期："
				+ u.getOpen_date() + " 至 " + u.getClose_date() + "\n当前：" + (LBS_Service.isOn(u) ? "正在记录轨迹" : "未记录轨迹"));
		// Flag 0 means recording, so the button offers to turn it off.
		kg.setText(u.getLocation_flag() == 0 ? "关闭轨迹" : "开启轨迹");
		ArrayList<String> rows = new ArrayList<String>();
		TX_TimekeeperDB txDb = new TX_TimekeeperDB(this);
		// Only this user's rows of type TYPE_LOCATE are listed.
		Cursor c = txDb.select(sp.getString("part", null), LBS_Service.TYPE_LOCATE);
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("sign_date")) + "  纬度:" + c.getString(c.getColumnIndex("latitude"))
					+ " 经度:" + c.getString(c.getColumnIndex("longitude")));
		}
		c.close();
		txDb.close();
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
