/*
 * Carries out the customer-building commands chosen by the Integer in parmobj[0]. Commands 0 and 4
 * download option and type data. Command 1 can save a picture before uploading a customer. Command
 * 2 fetches a gzipped bundle to external storage, and 3 and 5 unpack such a bundle into shared
 * preferences. Each case fills a {cmd, result} JSON into one Message, and that Message is sent
 * once at the end.
 */
package com.pelsazo.zzb.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.s.BuilsCustomerService;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;

public class doBuildCustomer extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		String result = null;
		Message msg = ctrler.handler.obtainMessage();
		JSONObject json_resutl = new JSONObject();
		Log.i("#####doBuildCustomer", "####");
		// parmobj[0] must be an Integer; another type throws ClassCastException.
		int cmd = (Integer) parmobj[0];
		switch (cmd) {
		case 0://获取建客选项数据库
			try {
				// result is whatever the service returns for the "URL" property plus
				// "/inf/sync/d.xt?sys=1".
				result = BuilsCustomerService.sync_d_rs1(ctrler.getSystemProperty("URL")+"/inf/sync/d.xt?sys=1",parmobj);
				Log.i("#####doBuildCustomer", result + "####");
				json_resutl.put("cmd", "sync_d_rs1");
				json_resutl.put("result", result);
				msg.obj = json_resutl;
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			break;
		case 1:// 上传客户、领取、认领、录入
			//判断是否需要保存图片
			try {
				// parmobj[5] is the image path and parmobj[6] the Drawable to save; an empty path
				// skips the picture.
				String Path=(String)parmobj[5];
				if(Path.length()>0)
				{
					//将图片转换为bitmap，继而转化为文件
					Bitmap bitmap = drawableToBitmap((Drawable)parmobj[6]);
					if (bitmap != null) { // 转换成功时
						FileOutputStream fileOutputStream = null;
						try {
							File file = new File(Path);
							if (!file.exists()) {
								file.createNewFile();
							}
							fileOutputStream = new FileOutputStream(Path);
							// The picture is written as JPEG at quality 100, overwriting the file.
							// Write errors are only logged, and the upload below still runs.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fileOutputStream);
							fileOutputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The upload runs whether or not an image was saved.
				result = BuilsCustomerService.sync_u_qcu(ctrler.getSystemProperty("URL")+"/inf/sync/u.xt?sys=1",parmobj);
				json_resutl.put("cmd", "sync_u_qcu");
				json_resutl.put("result", result);
				msg.obj = json_resutl;
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			break;
		case 2://下载建客数据合集
			if (FileUtil.isSD()) {
				try {
					// For parmobj[1] "abc", the request goes to URL +
					// "/system/mpinf_down.xt?abc.gz" and is saved as
					// .../belnetia/yingdan/buildcustomer/abc.gz.
					String URL2 = ctrler.getSystemProperty("URL") + "/system/mpinf_down.xt?" + (String) parmobj[1]+ ".gz";
					String Path = Environment.getExternalStorageDirectory()+ File.separator + "belnetia/yingdan"+ "/buildcustomer" + "/";
					File file = new File(Path);
					if (!file.exists()) {
						file.mkdirs();
					}
					json_resutl.put("cmd", "getFile");
					json_resutl.put("result", HttpUtil.sync_d_mp_file(URL2,Path + (String) parmobj[1] + ".gz"));
					msg.obj = json_resutl;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					json_resutl.put("cmd", "getFile");
					json_resutl.put("result", "请安装SD卡");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.obj = json_resutl;
			}
			break;
		case 3://解压并保存建客选项合集文档
			String Path = Environment.getExternalStorageDirectory()+ File.separator + "belnetia/yingdan" + "/buildcustomer/";
			String p1 = Path + (String) parmobj[1] + ".gz";
			String p2 = Path + (String) parmobj[1];
			try {
				// p2 is p1 without ".gz" and is read only when decompression reports success.
				if (GZIP.doUncompressFile(p1)) {
					BufferedReader br = new BufferedReader(new FileReader(p2));
					String line;
					StringBuffer buffer = new StringBuffer();
					// Lines are joined without separators, so the JSON must not rely on line
					// breaks.
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}
					br.close();
					BaseSP bSP=new BaseSP(ctrler);
					JSONObject newJson = new JSONObject(buffer.toString());
					// The text is parsed before saving, so invalid JSON stores nothing. This case
					// never sets msg.obj, so the Message goes out with a null obj.
					bSP.sp.edit().putString("buildcustomer_mb", newJson.toString()).commit();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4://获取客户类别
			try {
				result = BuilsCustomerService.sync_d_cu_type(ctrler.getSystemProperty("URL")+"/inf/sync/d.xt?sys=1",parmobj);
				json_resutl.put("cmd", "sync_d_cu_type");
				json_resutl.put("result", result);
				msg.obj = json_resutl;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 5:// 对下载下来的客户类别数据进行处理
			String Path1 = Environment.getExternalStorageDirectory()+ File.separator + "belnetia/yingdan" + "/buildcustomer/";
			String pt1 = Path1 + (String) parmobj[1] + ".gz";
			String pt2 = Path1 + (String) parmobj[1];
			try {
				if (GZIP.doUncompressFile(pt1)) {
					BufferedReader br_1 = new BufferedReader(new FileReader(pt2));
					String line;
					StringBuffer buffer = new StringBuffer();
					while ((line = br_1.readLine()) != null) {
						buffer.append(line);
					}
					br_1.close();
					// 保存解压之后都内容到SharedPreferences（型“键值对”）
					BaseSP bSP = new BaseSP(ctrler);
					JSONObject json = new JSONObject(buffer.toString());
					JSONObject buildcustomer_type = new JSONObject();
					// Only keys a0 to a125 are checked. Each one found is stored under the next
					// free index, so keys stay contiguous. Example: a3 and a7 give
					// {"0":{name,num:3},"1":{name,num:7}}.
					for (int i = 0; i <= 125; i++) {
						String key = "a" + i;
						if (json.has(key)) {
							JSONObject child = new JSONObject();
							child.put("name", json.getString(key));
							child.put("num", i);
							buildcustomer_type.put(buildcustomer_type.length() + "", child);
						}
					}
					bSP.sp.edit().putString("buildcustomer_type",buildcustomer_type + "").commit();
					// Both the archive and the unpacked file are removed only after the types are
					// saved.
					FileUtil.delectFile(pt1);
					FileUtil.delectFile(pt2);
					json_resutl.put("cmd", "refresh_type");
					json_resutl.put("result", "ok");
					msg.obj = json_resutl;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Sent on every path, even when a case failed or cmd matched no case; in those cases obj
		// is null.
		msg.sendToTarget();// 发送
	}

	//将drawable转化成bitmap
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Needs a positive intrinsic width and height, or createBitmap throws. Opaque drawables
		// use RGB_565 and all others use ARGB_8888, which keeps transparency.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the full bitmap before drawing, so the drawable fills it.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
