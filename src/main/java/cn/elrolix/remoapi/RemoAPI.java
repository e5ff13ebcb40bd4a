package cn.elrolix.remoapi;

import com.pelsazo.zzb.util.HttpUtil;

import java.net.URLEncoder;

/** 出差、外勤任务的远程接口：每个方法把参数串 POST 到给定地址，返回原始回复 */
public class RemoAPI {

	public String getB_Trip(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String getAprv_Trip(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String get_Fvalue(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String upTip_num(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String insert_b_trip(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String insert_b_log(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String aprv_sub(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String aprv_cancel(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String start_trip(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String del_trip(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String end_trip(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String sub_log(String url, String param) {
		return HttpUtil.httpPost(url, param);
	}

	public String getOutTask(String host, String key) {
		// key is sent as the whole POST body.
		return HttpUtil.httpPost(host, key);
	}

	public String getInfos(String host, String key) {
		return HttpUtil.httpPost(host, key);
	}

	/** data 是任务执行结果的 JSON，编码后作为 data 参数 */
	public String upOutTask(String host, String key, String data) {
		// key must already be an encoded parameter string, because it is sent as is.
		// URLEncoder.encode without a charset uses the platform default encoding.
		return HttpUtil.httpPost(host, key + "&data=" + URLEncoder.encode(data));
	}
}
