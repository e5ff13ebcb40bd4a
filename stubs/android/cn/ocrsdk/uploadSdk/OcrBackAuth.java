// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): account check callback;
// state 0 is success.
package cn.ocrsdk.uploadSdk;

public interface OcrBackAuth {
	void onBack(int state, String info);
}
