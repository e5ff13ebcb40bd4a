package xt.crm.mobi.o.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import xt.crm.mobi.c.base.Ctrler;

/** Posts a plain "a=b&..." string, encoded with the setting httpkey, as the field action. */
public class HttpUtil {
	public static String post(String url, String params, int waitTimeout, int connectTimeout, int readTimeout) throws Exception {
		String act = MD.strcode(params, Ctrler.getInstance(null).getSystemProperty("httpkey"), "ENCODE")
				.replace("\n", "");
		HttpPost post = new HttpPost(url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("action", act));
		post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		HttpResponse response = httpClientUtil.getHttpClient(waitTimeout, connectTimeout, readTimeout).execute(post);
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new RuntimeException("请求失败" + response.getStatusLine().getStatusCode());
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
