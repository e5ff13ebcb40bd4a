// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): image callback; index 0 = a
// new image was taken, 1 = uploaded (recognition pending), 2 = upload failed.
package cn.ocrsdk.uploadSdk;

public interface OcrBackUpload {
	void onBack(int state, String info, String uuid, int index);
}
