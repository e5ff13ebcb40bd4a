package xt.crm.mobi.o.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** An HTTP client with the given timeouts (ms): waiting for a connection, connecting, reading. */
public class httpClientUtil {
	public static HttpClient getHttpClient(int sti, int cti, int dti) {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setTimeout(params, sti);
		HttpConnectionParams.setConnectionTimeout(params, cti);
		HttpConnectionParams.setSoTimeout(params, dti);
		return new DefaultHttpClient(params);
	}
}
