package xt.crm.mobi.o.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** An HTTP client with the given timeouts (ms): waiting for a connection, connecting, reading. */
public class httpClientUtil {
	/**
	 * For all three timeouts, 0 means wait without limit.
	 */
	public static HttpClient getHttpClient(int waitTimeout, int connectTimeout, int readTimeout) {
		HttpParams params = new BasicHttpParams();
		// This is the wait for a free connection from the manager, not the wait for the socket to
		// connect.
		ConnManagerParams.setTimeout(params, waitTimeout);
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		// This is the time allowed between data packets while reading, not a limit on the whole
		// response.
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		return new DefaultHttpClient(params);
	}
}
