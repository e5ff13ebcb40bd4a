package cn.elrolix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// 请假：在网页模块中打开请假页面
public class QingJiaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), "com.pelsazo.yingdan.YingDanWebActivity");
		intent.putExtra("imgurl", "#!/c=list&a=leave");
		intent.putExtra("title", "请假");
		startActivity(intent);
		finish();
	}
}
