/*
 * Handles an Android client's startup and background server work. It checks the app version,
 * downloads a file while posting progress, installs the downloaded package, logs in again with
 * saved credentials, syncs server data into local storage, and fetches several kinds of server
 * data. The "UserInfo" preferences are shared by all methods: they supply the session values sid,
 * ssn and ccn to every sync and request, and they also hold the last sync stamp. checkVersion runs
 * its HTTP request on the calling thread. The download, sync and request methods start their own
 * threads and report results to a Handler.
 */
package com.pelsazo.yingdan.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.elrolix.util.FileManager;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;
import com.pelsazo.ssx.util.HttpUtil;
import cn.elrolix.util.JsonUtil;

import com.belnetia.base.utils.BaseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class doWelcome {
	
	/**
	 * Private "UserInfo" preferences; besides the session values they hold user, com and pass for
	 * autoLogin and dtx_ls_stamp for sync_d_su.
	 */
	private SharedPreferences sp;
	private Context context;
	
	/**
	 * Returns a new instance on every call; the synchronized keyword locks the class only while it
	 * is being built.
	 */
	public static synchronized doWelcome doWelcome(Context context) {
		return new doWelcome(context);
	}
	
	public doWelcome(Context context) {
		this.sp=context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.context=context;
	}

	/**
	 * Written by getNewVerCode and read by checkVersion on the same instance; it stays "" if the
	 * server returned no entry, and otherwise keeps the last name fetched.
	 */
	String newVerName="";
	/**
	 * Sends what=1 with the new version name when the remote code is higher than the installed
	 * one, otherwise what=0 with no obj. For example, remote 12 and installed 11 give 1. If both
	 * lookups fail, 0 against -1 also gives 1 with obj "".
	 */
	public void checkVersion(Handler handler) {
		// Must run before newVerName is read below, because this call is what fills that field.
		int newVerCode = this.getNewVerCode();
		int verCode = this.getVerCode(context);
		int what=1;
		if(newVerCode<=verCode){
			what=0;
		}
		Message msg=handler.obtainMessage();
		msg.what=what;
		if(what==1){
			msg.obj=newVerName;
		}
		msg.sendToTarget();
    }
	
	/**
	 * Looks up the fixed package name given here, not the context's own package, and returns -1 if
	 * the lookup throws.
	 */
	private int getVerCode(Context context) {
        int verCode = -1;
        try {
                verCode = context.getPackageManager().getPackageInfo("com.pelsazo.yingdan", 0).versionCode;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return verCode;
	}
	
	/**
	 * Expects a JSON array whose first object has a numeric string verCode and a verName. Any
	 * network, parse or number error is only printed and leaves 0.
	 */
	private int getNewVerCode() {
        int newVerCode = 0;
         
        String url=BaseUtils.getLocalProperty("checkVersionUrl",context);
        try {
                String result=updateGetContent(url);
                JSONArray ja=new JSONArray(result);
                if(ja.length()>0){
                	JSONObject jo=ja.getJSONObject(0);
                	newVerCode=Integer.parseInt(jo.getString("verCode"));
                	newVerName=jo.getString("verName");
                }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return newVerCode;
    }
	
	/**
	 * Runs a GET with a 3 s connect timeout and a 5 s read timeout, decodes the body as UTF-8 and
	 * adds "\n" after each line. For example, "a\r\nb" returns "a\nb\n". It returns "" when there
	 * is no entity and throws on network errors.
	 */
	public String updateGetContent(String url) throws Exception{
		StringBuilder sb = new StringBuilder();
		
		//创建HTTP客户端
		DefaultHttpClient httpClient = new DefaultHttpClient();
		//设置参数
		HttpParams httpParams = httpClient.getParams();
		//请求超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		//访问的链接
		HttpGet httpGet = new HttpGet(url);
		//获得返回的http请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		//获得返回结果中的资源
		HttpEntity entity = httpResponse.getEntity();
		//存在并非虚假的资源
		if (null != entity) {
			//获得输入流
			InputStream inputStream = entity.getContent();
			
			//创建读缓存
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream,"UTF-8"),
					8192);
			
			String line = null;
			//读取
			while (null != (line = bufferedReader.readLine())) {
				sb.append(line + "\n");
			}
			
			//关闭
			bufferedReader.close();
		}
		
		return sb.toString();
	}
	
	/**
	 * 从服务器下载文件到指定路径，通过handler发送下载进度
	 */
	public void downFile(final String url,final String savepath,final String filename,final Handler handler,final int what) {
		// Every report goes to the handler with the given what and a JSONObject whose keys are
		// type "df", err, stat and jd (percent).
		new Thread(){
			public void run(){
				try {
					Message mdf=handler.obtainMessage();
					mdf.what=what;
					// Without an SD card the only message sent is an error, with no begin or end.
					if(FileUtil.isSD()){
						URL serverUrl = new URL(url);
						URLConnection connection = serverUrl.openConnection();//建立连接
						if(connection.getReadTimeout()!=5){
							File sd=new File(savepath);
							if(!sd.exists()){
								if(!sd.mkdirs()){
									Message mdfx=handler.obtainMessage();
									mdfx.what=what;
									mdfx.obj=new JSONObject("{\"type\":\"df\",\"err\":\"创建下载目录失败，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
									mdfx.sendToTarget();
								}
							}
							// Joins savepath and filename directly, so savepath must end with a
							// separator.
							File myFile = new File(savepath+filename);//创建用于保存文件的文件对象
							myFile.createNewFile();
							// "begin" is sent before the remote input stream is opened.
							Message mdfb=handler.obtainMessage();
							mdfb.what=what;
							mdfb.obj=new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"begin\",\"jd\":\"\"}");
							mdfb.sendToTarget();
							InputStream is = connection.getInputStream();//获取远程文件的InputStream，该文件将传给Android客户端
							OutputStream os = new FileOutputStream(myFile);//用创建的文件对象，创建一个OutputStream对象，用来将文件保存到SD卡中
							byte[] bytes = new byte[1024];
							int c;
							int DownedFileLength =0 ;// 已经下载的文件长度
							// getContentLength returns -1 when the server sends no length.
							int FileLength = connection.getContentLength();
							while ((c = is.read(bytes)) != -1) {
								DownedFileLength += c;
								os.write(bytes, 0, c);
								Message mdfing=handler.obtainMessage();
								mdfing.what=what;
								// One message is sent per read of up to 1024 bytes. The percent is
								// downloaded bytes over total times 100, cut to int; for example,
								// 512 of 2048 gives 25.
								mdfing.obj=new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"downloading\",\"jd\":\""+(int)((double)DownedFileLength / FileLength*100)+"\"}");
								mdfing.sendToTarget();
							}
							os.close();
							is.close();
						}else{
							mdf.obj=new JSONObject("{\"type\":\"df\",\"err\":\"远端连接有误，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
							mdf.sendToTarget();
						}
						// "end" follows both the finished download and the remote-connection error
						// branch.
						Message mdff=handler.obtainMessage();
						mdff.what=what;
						mdff.obj=new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"end\",\"jd\":\"\"}");
						mdff.sendToTarget();
					}else{
						mdf.obj=new JSONObject("{\"type\":\"df\",\"err\":\"SD卡有误，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
						mdf.sendToTarget();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					downFail(handler, what);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					downFail(handler, what);
				} catch (IOException e) {
					e.printStackTrace();
					downFail(handler, what);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/** 下载失败时告知handler */
	private void downFail(Handler handler, int what) {
		// obtainMessage(what) sets the what code directly; if building the JSON fails, the message
		// is still sent with a null obj.
		Message m = handler.obtainMessage(what);
		try {
			m.obj = new JSONObject("{\"type\":\"df\",\"err\":\"下载失败，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m.sendToTarget();
	}
	
	/**
	 * 更新	-->	安装已下载的更新包
	 */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the file named by the update_apkname local property under the belnetia folder on
        // external storage, using the package-archive MIME type so the system installer handles
        // it.
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+File.separator+"belnetia", BaseUtils.getLocalProperty("update_apkname",context))),
              "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

	/**
	 * 自动登陆	-->	用保存的用户信息登陆
	 * @param handler
	 */
	public void autoLogin(Handler handler) {
		// Passes empty strings for any value that was never saved and leaves the result handling
		// to doLogin.
		doLogin.doLogin(context.getApplicationContext()).login(sp.getString("user", ""), sp.getString("com", ""), sp.getString("pass", ""), handler);
    }
	
	/**
	 * 同步服务器数据到本地数据库,如果有更新的话
	 */
	public void sync_d_su(){
		new Thread(new Runnable() {
            public void run() {
            	//代码v更新号同步
            	String SDpath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/yingdan/sync/";
				// ls_stamp defaults to "0" when no sync has been recorded yet.
				String postString="cmd="+"sync_d_su"+"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "")+"&ls_stamp="+sp.getString("dtx_ls_stamp", "0");
				String url=BaseUtils.getLocalProperty("URL",context);
				String result=HttpUtil.sync_d_mp(url, postString);
				try {
					JSONObject json=new JSONObject(result);
					// A response with exactly one key is taken to mean there is nothing new.
					if(json.length()!=1){
						//如果有代码更新
						String filemd=json.getString("filemd");
						
						// Both server-named paths must resolve inside the sync folder. For
						// example, a filemd of "../x" resolves to the parent folder and is
						// refused, so nothing is downloaded.
						if(FileManager.isSD() && isInsideDir(SDpath, SDpath+filemd+".gz") && isInsideDir(SDpath, SDpath+filemd)){
							FileManager.createDir(SDpath);
							String savepath=SDpath+filemd+".gz";
							//下载同步包
							if(HttpUtil.sync_d_mp_file(url, filemd, savepath)){
								try {
									//解压同步包
									if(GZIP.doUncompressFile(savepath)){
										// The unpacked file is expected at the archive path
										// without ".gz".
										String path=SDpath+filemd;
										//更新数据库，便于基类处理
										JsonUtil.jsonFile(path, context, sp.getString("part", ""));
										//导入后才记下新的同步号，失败的更新下次重取
										sp.edit().putString("dtx_ls_stamp", json.getString("new_stamp")).commit();
										//删除文件
										FileUtil.deleteFile(path);
									}
								} catch (Exception e) {
									// Any failure in unpacking or importing is printed, and the
									// stored stamp stays unchanged.
									e.printStackTrace();
								}
							}
							//删除文件
							FileUtil.deleteFile(savepath);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }).start();
	}
	
	/**
	 * Canonical paths resolve ".." and links. Adding the separator keeps sibling prefixes out:
	 * /a/sync2/x does not start with "/a/sync/". The folder itself and any IOException both return
	 * false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 新订单提醒
	 */
	public void newTipInfo(final Handler handler,final int what){
		new Thread(new Runnable() {
            public void run() {
				// All the request methods below post to this endpoint with the same session values
				// and differ only in cmd and extra fields.
				String url=BaseUtils.getLocalProperty("URL",context)+"/inf/yingdan.xt";
				String postString="cmd="+"NEW_TIP_INFO"+"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "");
				String result=com.pelsazo.zzb.util.HttpUtil.httpPost(url, postString);
				Message msg=handler.obtainMessage();
				msg.what=what;
				try {
					// If the body is not valid JSON, obj stays null and the message is still sent,
					// so the handler must accept a null obj.
					msg.obj=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
            }
        }).start();
	}
	
	/**
	 * 待办事项提醒
	 */
	public void todoList(final Handler handler,final int what){
		new Thread(new Runnable() {
            public void run() {
				String url=BaseUtils.getLocalProperty("URL",context)+"/inf/yingdan.xt";
				String postString="cmd="+"TODO_LIST"+"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "");
				// Works like newTipInfo; the result arrives on the handler's thread, not the
				// caller's.
				String result=com.pelsazo.zzb.util.HttpUtil.httpPost(url, postString);
				Message msg=handler.obtainMessage();
				msg.what=what;
				try {
					msg.obj=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
            }
        }).start();
	}
	
	/**
	 * 今日客户	-->	联系人搜索列表
	 * @param key
	 */
	public void cus_con_SEARCH(final Handler handler,final int what,final String key){
		new Thread(new Runnable() {
            public void run() {
				String url=BaseUtils.getLocalProperty("URL",context)+"/inf/yingdan.xt";
				String postString="cmd="+"CUS_CON_SEARCH"+"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")
				+"&ccn="+sp.getString("ccn", "")
				+"&key="+URLEncoder.encode(key);
				String result=com.pelsazo.zzb.util.HttpUtil.httpPost(url, postString);
				Message msg=handler.obtainMessage();
				msg.what=what;
				try {
					msg.obj=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
            }
        }).start();
	}
	
	/**
	 * 账户信息
	 */
	public void acc_Info(final Handler handler,final int what){
		new Thread(new Runnable() {
            public void run() {
				String url=BaseUtils.getLocalProperty("URL",context)+"/inf/yingdan.xt";
				String postString="cmd="+"ACC_INFO"+"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "");
				// Sends the account-info command with the same handling as the other requests:
				// null obj on a parse failure.
				String result=com.pelsazo.zzb.util.HttpUtil.httpPost(url, postString);
				Message msg=handler.obtainMessage();
				msg.what=what;
				try {
					msg.obj=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
            }
        }).start();
	}
	
	
	/**
	 * 客户排序
	 */
	public void conSort(final Handler handler,final int what){
		new Thread(new Runnable() {
            public void run() {
            	String url=BaseUtils.getLocalProperty("URL",context)+"/inf/yingdan.xt";
				String postString="cmd="+"CON_SORT"+"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "");
				// Works like the other requests with cmd CON_SORT; handler messages from separate
				// calls may arrive in any order.
				String result=com.pelsazo.zzb.util.HttpUtil.httpPost(url, postString);
				Message msg=handler.obtainMessage();
				msg.what=what;
				try {
					msg.obj=new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
            }
        }).start();
	}
}
