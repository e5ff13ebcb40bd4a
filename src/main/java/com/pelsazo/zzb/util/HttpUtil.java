/*
 * Static HTTP helpers: a file download, form POSTs whose payload string is sent as the "action"
 * field after passing through MD.strcode with a key and "ENCODE", a PUT of a file's bytes, and a
 * multipart POST. Failure is reported differently by each: sync_d_mp_file and doPut return false,
 * httpPost returns an "err" JSON string, postBase64 returns an "err" JSON string on a non-200
 * reply and an empty string on an exception, and multpost throws RuntimeException.
 */
package com.pelsazo.zzb.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Base64;
import xt.crm.mobi.o.util.Debuger;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.httpClientUtil;

public class HttpUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * Copies the response byte by byte to saveto with 10 s connect and 20 s read timeouts; returns
	 * true only after the whole body is written and flushed.
	 */
	public static boolean sync_d_mp_file(String url, String saveto) {
		boolean rest = false;
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					is = conn.getInputStream();
					fos = new FileOutputStream(saveto);
					bos = new BufferedOutputStream(fos);
					int ch;
					while ((ch = is.read()) != -1) {
						bos.write(ch);
					}
					bos.flush();
					rest = true;
				} finally {

					// Closing the buffered stream also closes fos, so the second close has no
					// further effect.
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rest;
	}

	private static final String key = "YOUR_HTTP_KEY";
	private static final String action = "ENCODE";

	public static String httpPostBase64(String server_domain, String uppath,
		String plain) {
		// Appends the fixed upload path to the given domain.
		return postBase64(server_domain + "/inf/sync/u.xt", uppath, plain);
	}

	/** Posts plain as action and the file at uppath, Base64, as upfile to url. */
	public static String postBase64(String url, String uppath, String plain) {
		// Newlines are removed so the encoded value is a single line before being form-encoded.
		String act = MD.strcode(plain, key, action).replace("\n", "");

		HttpClient httpClient = null;
		HttpPost httpRequest = null;
		HttpResponse httpResponse = null;
		String strResult="";
		try {
			File f = new File(uppath);
			FileInputStream is = new FileInputStream(f);
			// The whole file is loaded into memory; the int cast limits this to files under 2 GB,
			// and readFully throws if fewer bytes arrive.
			byte[] buf = new byte[(int) f.length()];
			new DataInputStream(is).readFully(buf);
			String upfile = Base64.encode(buf);
			
			is.close();
			// 建立http连接
			httpRequest = new HttpPost(url);
			httpClient = new DefaultHttpClient();
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("action", act));
			params.add(new BasicNameValuePair("upfile", upfile));
			
			httpRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			httpResponse = httpClient.execute(httpRequest);
			// Only status 200 returns the body text.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				strResult = EntityUtils.toString(httpResponse.getEntity(),
						CHARSET);
			} else {
				strResult = "{\"err\":\"网络异常！\"}";
			}

		} catch (Exception e) {
			e.printStackTrace();
			strResult = "";
		}
		return strResult;
	}

	public static String httpPost(String url, String plain) {
		String act = MD.strcode(plain, key, action).replace("\n", "");

		HttpClient httpClient = null;
		HttpPost httpRequest = null;
		HttpResponse httpResponse = null;
		String strResult;
		try {
			// 建立http连接
			httpRequest = new HttpPost(url);
			httpClient = new DefaultHttpClient();
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("action", act));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				strResult = EntityUtils.toString(httpResponse.getEntity(),
						CHARSET);
			} else {
				// The status code is appended to the message, e.g. a 500 reply gives an "err"
				// value ending in 500.
				strResult = "{\"err\":\"网络异常！" + httpResponse.getStatusLine().getStatusCode()
						+ "\"}";
			}

		} catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"err\":\"网络异常！\"}";
		}
		return strResult;
	}

	public static boolean doPut(String url, String uppath) {
		boolean ok = false;

		try {
			File f = new File(uppath);
			HttpPut request = new HttpPut(url);

			request.setHeader("Content-Type", "audio/mpeg");
			request.setHeader("CacheControl", "no-cache");

			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("Date", new Date().toGMTString()));
			params.add(new BasicNameValuePair("Content-Encoding", "utf-8"));
			params.add(new BasicNameValuePair("Content-Length", f.length() + ""));

			request.setEntity(new UrlEncodedFormEntity(params, CHARSET));

			// 获取文件字节数组
			InputStream in = new FileInputStream(f);
			// Reads the file in 1024-byte chunks into memory, and this byte entity becomes the
			// request body.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			byte[] bytes = new byte[1024];
			int n;
			while ((n = in.read(bytes)) != -1) {
				baos.write(bytes, 0, n);
			}
			in.close();
			byte[] data = baos.toByteArray();
			baos.close();

			request.setEntity(new ByteArrayEntity(data));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			// Only status 200 counts as success; an IOException, including a missing file, returns
			// false.
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					ok = true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return ok;

	}

	/**
	 * Fetched once when the class loads; multpost takes its key from this Ctrler's "httpkey"
	 * property instead of the constant key.
	 */
	private static Ctrler ctrler = Ctrler.getInstance(null);

	public static String multpost(String url, String plain, String fild, File f,
			int waitTimeout, int connectTimeout, int readTimeout) throws Exception {
		Debuger.e("parmstr", plain);
		String act = MD.strcode(plain, ctrler.getSystemProperty("httpkey"),
				"ENCODE").replace("\n", "");
		Debuger.e("action", act);

		try {
			HttpPost httpPost = new HttpPost(url);

			MultipartEntity mpEntity = new MultipartEntity();
			// The file part is added only when the file is non-empty; a missing file has length 0
			// and is also skipped.
			if (f.length() > 0) {
				mpEntity.addPart(fild, new FileBody(f));
			}
			mpEntity.addPart("action", new StringBody(act));

			httpPost.setEntity(mpEntity);

			HttpClient httpClient = httpClientUtil.getHttpClient(waitTimeout, connectTimeout, readTimeout);
			HttpResponse response = httpClient.execute(httpPost);
			// Any non-200 status throws; a 200 reply with no entity returns null.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException("请求失败");

			} else {
				HttpEntity resEntity = response.getEntity();
				String RESULT = resEntity == null ? null : EntityUtils
						.toString(resEntity, CHARSET);
				Debuger.e("return RESULT", RESULT);
				return RESULT;
			}
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException("连接失败", e1);
		} catch (ClientProtocolException e) {
			throw new RuntimeException("连接失败", e);
		} catch (ConnectTimeoutException e) {
			throw new RuntimeException("连接失败", e);
		}

	}
}
