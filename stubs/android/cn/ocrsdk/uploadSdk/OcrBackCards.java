// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): recognised cards callback;
// state 0 is success.
package cn.ocrsdk.uploadSdk;

public interface OcrBackCards {
	void onBack(int state, String info, OcrCard[] cards);
}
