/*
 * Runs one of six customer-building jobs chosen by the integer in args[0], then always posts one
 * handler Message carrying a cmd/result JSON, or no payload. Jobs 0, 1 and 4 call the sync service
 * against the URL property, and job 1 first writes a drawable to a JPEG. Job 2 downloads a gzip
 * file named by args[1] into a fixed external-storage folder. Jobs 3 and 5 need that download
 * first, with the same args[1], to unpack the file, store its JSON in shared preferences and
 * delete both copies.
 */
package com.pelsazo.yingdan.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    public void actionRun(Object... args) {
        // One message per call. Paths that never set obj leave it null, and the final sendToTarget
        // still sends it.
        Message msg = this.ctrler.handler.obtainMessage();
        JSONObject json_resutl = new JSONObject();
        // args[0] must be an Integer. A value outside 0 to 5 matches no case and posts a message
        // with no payload.
        int cmd = (Integer) args[0];
        Log.i("#####doBuildCustomer", "####" + cmd);
        switch (cmd) {
            case 0:
                try {
                    json_resutl.put("cmd", "sync_d_rs1").put("result", BuilsCustomerService.sync_d_rs1(this.ctrler.getSystemProperty("URL") + "/inf/sync/d.xt?sys=1", args));
                    msg.obj = json_resutl;
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            case 1:
                try {
                    // args[5] holds the image path and args[6] the Drawable. An empty path skips
                    // the file write, but the upload below still runs.
                    String img_path = (String) args[5];
                    if (img_path.length() > 0) {
                        Bitmap photo = drawableToBitmap((Drawable) args[6]);
                        if (photo != null) {
                            try {
                                File photo_file = new File(img_path);
                                if (!photo_file.exists()) {
                                    photo_file.createNewFile();
                                }
                                // Quality 100 is the highest JPEG setting; an image write failure
                                // does not stop the upload that follows.
                                FileOutputStream out = new FileOutputStream(img_path);
                                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String url = this.ctrler.getSystemProperty("URL") + "/inf/sync/u.xt?sys=1";
                    Log.i("##debug", "url: " + url);
                    json_resutl.put("cmd", "sync_u_qcu").put("result", BuilsCustomerService.sync_u_qcu(url, args));
                    msg.obj = json_resutl;
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            case 2:
                // Without external storage, control falls past this block to the fallback reply.
                // With storage, the inner breaks leave the switch, so the fallback never follows a
                // download attempt.
                if (FileUtil.isSD()) {
                    try {
                        // The name in args[1] plus ".gz" serves both as the query string of the
                        // download URL and as the local file name that cases 3 and 5 open.
                        String url = this.ctrler.getSystemProperty("URL") + "/system/mpinf_down.xt?" + ((String) args[1]) + ".gz";
                        String disk = Environment.getExternalStorageDirectory() + File.separator + "belnetia/yingdan/buildcustomer/";
                        File file = new File(disk);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        json_resutl.put("cmd", "getFile").put("result", HttpUtil.sync_d_mp_file(url, disk + ((String) args[1]) + ".gz"));
                        msg.obj = json_resutl;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                try {
                    json_resutl.put("cmd", "getFile");
                    json_resutl.put("result", "请安装SD卡");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.obj = json_resutl;
                break;
            case 3:
                String path = Environment.getExternalStorageDirectory() + File.separator + "belnetia/yingdan/buildcustomer/";
                String f1 = path + ((String) args[1]) + ".gz";
                String f2 = path + ((String) args[1]);
                try {
                    // The plain file named args[1] is read only when unpacking name.gz reports
                    // success. Otherwise nothing is stored and both files stay.
                    if (GZIP.doUncompressFile(f1)) {
                        BufferedReader br = new BufferedReader(new FileReader(f2));
                        StringBuffer buffer = new StringBuffer();
                        while (true) {
                            // readLine drops the line breaks, so the lines are joined directly.
                            // Valid JSON still parses, since line breaks between tokens are only
                            // whitespace.
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            buffer.append(line);
                        }
                        br.close();
                        // Parsing and re-serialising checks that the text is a JSON object.
                        // Invalid text throws before anything is stored or deleted.
                        new BaseSP(this.ctrler).sp.edit().putString("buildcustomer_mb", new JSONObject(buffer.toString()).toString()).commit();
                        // The files are deleted only after the store succeeds. This case sets no
                        // obj, so the handler receives an empty message.
                        FileUtil.delectFile(f1);
                        FileUtil.delectFile(f2);
                        break;
                    }
                    break;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 4:
                try {
                    // Uses the same download endpoint as case 0, and args is passed through whole.
                    // Only the service method differs, and its return value becomes result.
                    json_resutl.put("cmd", "sync_d_cu_type").put("result", BuilsCustomerService.sync_d_cu_type(this.ctrler.getSystemProperty("URL") + "/inf/sync/d.xt?sys=1", args));
                    msg.obj = json_resutl;
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            case 5:
                String path1 = Environment.getExternalStorageDirectory() + File.separator + "belnetia/yingdan/buildcustomer/";
                String f11 = path1 + ((String) args[1]) + ".gz";
                String f22 = path1 + ((String) args[1]);
                try {
                    if (GZIP.doUncompressFile(f11)) {
                        BufferedReader br2 = new BufferedReader(new FileReader(f22));
                        StringBuffer buffer2 = new StringBuffer();
                        while (true) {
                            String line2 = br2.readLine();
                            if (line2 == null) {
                                break;
                            }
                            buffer2.append(line2);
                        }
                        br2.close();
                        BaseSP bSP = new BaseSP(this.ctrler);
                        JSONObject json_new = new JSONObject(buffer2.toString());
                        JSONObject json_tmp = new JSONObject();
                        // collect the present keys a0..a125 into an entry list indexed "0", "1", ...
                        for (int i = 0; i <= 125; i++) {
                            String t = "a" + i;
                            if (json_new.has(t)) {
                                JSONObject json_c = new JSONObject();
                                json_c.put("name", json_new.getString(t));
                                json_c.put("num", i);
                                // Keying by json_tmp.length() keeps the keys gap-free. With only
                                // a0 and a3 present, the entries land under "0" with num 0 and "1"
                                // with num 3, so num keeps the original suffix.
                                json_tmp.put(String.valueOf(json_tmp.length()), json_c);
                            }
                        }
                        // Overwrites any earlier list. Unlike case 3, this case replies
                        // refresh_type/ok.
                        bSP.sp.edit().putString("buildcustomer_type", json_tmp.toString()).commit();
                        FileUtil.delectFile(f11);
                        FileUtil.delectFile(f22);
                        json_resutl.put("cmd", "refresh_type");
                        json_resutl.put("result", "ok");
                        msg.obj = json_resutl;
                        break;
                    }
                    break;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
        }
        msg.sendToTarget();
    }

    /**
     * Paints the drawable at its intrinsic size onto a new bitmap. It needs a positive intrinsic
     * width and height, because createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Any opacity other than -1 gets ARGB_8888, which keeps an alpha channel. -1 gets the
        // 16-bit RGB_565.
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // draw paints only inside the bounds, so they must cover the whole bitmap. This also
        // changes the caller's drawable bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
