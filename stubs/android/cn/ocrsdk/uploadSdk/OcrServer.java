// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): the SDK's account check,
// upload and recognition service. Its server accepts only the app keys its vendor has issued; none
// is issued here, so auth answers every key (the placeholder one too) as the server answers an
// unknown key, and the SDK stays unauthenticated: uploads fail and recognition answers 未验证.
package cn.ocrsdk.uploadSdk;

import android.app.Application;

public class OcrServer {
	private static OcrServer server;
	private OcrBackUpload uploadListener;

	public static synchronized OcrServer getServer(Application app) {
		if (server == null)
			server = new OcrServer();
		return server;
	}

	public boolean isAuth() {
		return false;
	}

	public void auth(String appKey, String signature, String name, OcrBackAuth back) {
		back.onBack(1, "验证失败：无效的AppKey或签名");
	}

	/** The SDK keeps its shots in this folder; with no account it takes none. */
	public void setSdcardPath(String folder) {
	}

	public void setUploadListener(OcrBackUpload listener) {
		uploadListener = listener;
	}

	public void uploadImage(String uuid) {
		if (uploadListener != null)
			uploadListener.onBack(1, "上传失败", uuid, 2);
	}

	public void getDataWithUUID(String[] uuids, OcrBackCards back) {
		back.onBack(1, "未验证", null);
	}
}
