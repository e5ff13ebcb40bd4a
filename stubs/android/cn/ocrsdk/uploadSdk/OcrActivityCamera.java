// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): its camera screen. The SDK
// opens it only for an authenticated account, and none is here (see OcrServer): it closes at once.
package cn.ocrsdk.uploadSdk;

import android.app.Activity;
import android.os.Bundle;

public class OcrActivityCamera extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
