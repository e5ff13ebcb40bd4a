// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): the SDK's account check,
// image store, upload and recognition service. Its server accepts only the app keys its vendor has
// issued; none is issued here, so auth answers every key (the placeholder one too) as the server
// answers an unknown key, and stays unauthenticated. Recognition reads the card's QR code (vCard
// or MECARD, through zxing); a card without a readable one comes back as "模糊或不是名片".
package cn.ocrsdk.uploadSdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class OcrServer {
	private static OcrServer server;
	private boolean auth;
	private String folder = "ocrsdk";
	private OcrBackUpload uploadListener;

	public static synchronized OcrServer getServer(Application app) {
		if (server == null)
			server = new OcrServer();
		return server;
	}

	public boolean isAuth() {
		return auth;
	}

	public void auth(String appKey, String signature, String name, OcrBackAuth back) {
		auth = false;
		back.onBack(1, "验证失败：无效的AppKey或签名");
	}

	public void setSdcardPath(String folder) {
		this.folder = folder;
	}

	public void setUploadListener(OcrBackUpload listener) {
		uploadListener = listener;
	}

	File image(String uuid) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		return new File(dir, uuid + ".jpg");
	}

	void taken(String uuid) {
		if (uploadListener != null)
			uploadListener.onBack(0, "拍摄成功", uuid, 0);
		uploadImage(uuid);
	}

	public void uploadImage(String uuid) {
		if (uploadListener == null)
			return;
		if (auth && image(uuid).isFile())
			uploadListener.onBack(0, "上传成功，名片识别中", uuid, 1);
		else
			uploadListener.onBack(1, "上传失败", uuid, 2);
	}

	public void getDataWithUUID(String[] uuids, OcrBackCards back) {
		if (!auth) {
			back.onBack(1, "未验证", null);
			return;
		}
		OcrCard[] cards = new OcrCard[uuids.length];
		for (int i = 0; i < uuids.length; i++)
			cards[i] = recognise(uuids[i]);
		back.onBack(0, "成功", cards);
	}

	private OcrCard recognise(String uuid) {
		OcrCard card = new OcrCard();
		card.carduuid = uuid;
		card.fields = "100";
		card.createtime = card.updatetime = String.valueOf(System.currentTimeMillis() / 1000);
		card.cname = "模糊或不是名片";
		card.name = "无法识别";
		try {
			Bitmap bm = BitmapFactory.decodeFile(image(uuid).getPath());
			int w = bm.getWidth(), h = bm.getHeight();
			int[] px = new int[w * h];
			bm.getPixels(px, 0, w, 0, 0, w, h);
			Result r = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, px))));
			ParsedResult p = ResultParser.parseResult(r);
			if (p instanceof AddressBookParsedResult) {
				AddressBookParsedResult a = (AddressBookParsedResult) p;
				card.name = first(a.getNames());
				card.cname = a.getOrg();
				card.duty = a.getTitle();
				card.address = first(a.getAddresses());
				card.email = first(a.getEmails());
				card.website = first(a.getURLs());
				String[] tel = a.getPhoneNumbers();
				card.mobile1 = first(tel);
				card.mobile2 = tel != null && tel.length > 1 ? tel[1] : null;
			}
		} catch (Exception e) {
			// no readable code: the card stays unrecognised
		}
		return card;
	}

	private static String first(String[] s) {
		return s != null && s.length > 0 ? s[0] : null;
	}
}
