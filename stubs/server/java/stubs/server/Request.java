package stubs.server;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request to the stand-in CRM server: its path, raw query, and the parameters of the query,
 * the form body and the decoded {@code action} field (these last win).
 */
public class Request {
	public String path;
	public String query;
	public Map<String, String> p = new HashMap<String, String>();
	/** The exchange, for headers and cookies. */
	public HttpExchange ex;
	/** Set by a handler (see {@link #redirect}) to answer with a 302. */
	String location;
	Store store;

	public String param(String k) {
		return p.get(k);
	}

	/** The param, or "" when absent. */
	public String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** The logged-in user row for the sid sent, or null (session unknown or expired). */
	public JSONObject user() {
		return CrmServer.userOf(store, param("sid"));
	}

	/** The Base64 field {@code upfile} decoded, or null. */
	public byte[] upfile() {
		String f = p.get("upfile");
		return f == null || f.isEmpty() ? null : Base64.getMimeDecoder().decode(f.replace(' ', '+'));
	}

	/** Answers with a redirect to the given URL. */
	public String redirect(String url) {
		location = url;
		return "";
	}
}
