package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import xt.crm.mobi.o.util.MD;

/**
 * Stands in for the CRM server the app talks to (SERVER.md): an HTTP server on 127.0.0.1 that
 * decodes each request's {@code action} field with the app's own MD encoding, answers from its
 * {@link Store} (seeded from seed/*.json on the classpath) and keeps what the app uploads.
 * Each module's routes are registered with one line in {@link #start}.
 */
public class CrmServer {
	public interface Handler {
		/** Returns a String, an org.json object/array, or byte[]; null answers 404. */
		Object handle(Request r) throws Exception;
	}

	/** The encoding keys the app's code uses (placeholders in its source, kept as they are). */
	static final String[] KEYS = { "YOUR_HTTP_KEY", "YOUR_ENCODE_KEY", "xtcrm", "YOUR_STRCODE_KEY" };
	static final String NO_LOGIN = "NO LOGIN未登录";

	/** A handler for a logged-in user. */
	interface UserHandler {
		Object handle(Request r, JSONObject user) throws Exception;
	}

	/** Runs h for the user of the request's sid; without a session answers {"ok":0,"err":"NO LOGIN未登录"}. */
	static Handler loggedIn(UserHandler h) {
		return r -> {
			JSONObject u = r.user();
			return u == null ? new JSONObject().put("ok", 0).put("err", NO_LOGIN) : h.handle(r, u);
		};
	}

	/** The reply to a cmd a path does not have. */
	static final Handler UNKNOWN = loggedIn((r, u) -> new JSONObject().put("ok", 0).put("err", "未知命令"));

	private final HttpServer http;
	private final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	final Properties config = config();

	private CrmServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public static CrmServer start(int port) {
		try {
			CrmServer s = new CrmServer(port);
			s.seed();
			s.route("/system/mpinf_down.xt", null, r -> s.store.files.get(r.query.replaceAll("\\.gz$", "")));
			s.route("/system/file.xt", null, r -> s.store.files.get(r.query));
			CrmRoutes.register(s);
			SyncRoutes.register(s);
			TripRoutes.register(s);
			OutTaskRoutes.register(s);
			WebRoutes.register(s);
			ShakeRoutes.register(s);
			CardRoutes.register(s);
			VoiceRoutes.register(s);
			CtiRoutes.register(s);
			LocationRoutes.register(s);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("CRM server stand-in on port " + port + ": " + e, e);
		}
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public Store store() {
		return store;
	}

	/** Registers a handler for a path and cmd; cmd null takes any cmd on that path. A path ending in
	 * "/" also takes every path below it that has no route of its own. */
	public void route(String path, String cmd, Handler h) {
		routes.put(path + "|" + cmd, h);
	}

	public static void main(String[] args) throws Exception {
		String url = config().getProperty("URL", "http://127.0.0.1:18080");
		int port = new URL(url).getPort();
		start(port);
		System.out.println("CRM server stand-in on " + url + " (Ctrl-C to stop)");
	}

	/** src/main/assets/config.properties, the settings the app reads. */
	static Properties config() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			// defaults below
		}
		return p;
	}

	/** The password hash the app sends: MD5(appkey + MD5(lower(password))). */
	String passHash(String pwd) {
		return MD.getMD5Str(config.getProperty("appkey", "") + MD.getMD5Str(pwd.toLowerCase()));
	}

	private void seed() throws Exception {
		URL dir = getClass().getClassLoader().getResource("seed");
		File d = dir != null && "file".equals(dir.getProtocol()) ? new File(dir.toURI()) : new File("stubs/server/data/seed");
		File[] fs = d.listFiles((f, n) -> n.endsWith(".json"));
		Arrays.sort(fs);
		for (File f : fs) {
			store.seed(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		}
		for (JSONObject u : store.rows("users")) {
			if (u.has("pwd")) {
				Store.put(u, "pass", passHash(u.getString("pwd")));
			}
		}
	}

	/** Opens a session for a user row: random sid/ssn, company code ccn, user code part. */
	static JSONObject login(Store store, JSONObject u) {
		JSONObject s = new JSONObject();
		Store.put(s, "sid", UUID.randomUUID().toString().replace("-", ""));
		Store.put(s, "ssn", Long.toHexString(Double.doubleToLongBits(Math.random())));
		Store.put(s, "ccn", u.optString("com"));
		Store.put(s, "part", u.optString("part"));
		store.table("sessions").put(s);
		return s;
	}

	static JSONObject userOf(Store store, String sid) {
		JSONObject s = sid == null ? null : store.find("sessions", "sid", sid);
		if (s == null) {
			return null;
		}
		for (JSONObject u : store.rows("users")) {
			if (u.optString("part").equals(s.optString("part")) && u.optString("com").equals(s.optString("ccn"))) {
				return u;
			}
		}
		return null;
	}

	static String today() {
		return now().substring(0, 10);
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Decodes an encoded request string with whichever of the code's keys gives text with '='. */
	static String decode(String enc) {
		for (String k : KEYS) {
			try {
				String s = MD.strcode(enc.replace(' ', '+'), k, "DECODE");
				if (s.indexOf('=') > 0 && !s.chars().anyMatch(c -> c < 0x20 || c == 0xFFFD)) {
					return s;
				}
			} catch (RuntimeException e) {
				// not Base64: try the next key
			}
		}
		return null;
	}

	/** Parses "a=b&c=d", URL-decoding values (a value that is not URL-encoded text stays as sent). */
	static Map<String, String> parse(String plain, Map<String, String> into) {
		for (String pair : plain.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String v = pair.substring(eq + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception e) {
					// kept raw
				}
				into.put(pair.substring(0, eq), v);
			}
		}
		return into;
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		Object out;
		Request r = new Request();
		r.ex = ex;
		r.store = store;
		try {
			r.path = ex.getRequestURI().getPath();
			r.query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
			parse(r.query, r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 0) {
				parse(new String(body, StandardCharsets.UTF_8), r.p);
			}
			String action = r.p.get("action");
			String plain = action == null ? null : decode(action);
			if (plain != null) {
				parse(plain, r.p);
			}
			Handler h = find(r.path, r.p.get("cmd"));
			out = h == null ? null : h.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			out = e;
		}
		int status = r.location != null ? 302 : out == null ? 404 : out instanceof Exception ? 500 : 200;
		byte[] bytes;
		String type = "text/plain; charset=utf-8";
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			type = "application/octet-stream";
		} else {
			String text = out == null ? "not found" : String.valueOf(out);
			if (out instanceof JSONObject || out instanceof JSONArray) {
				type = "application/json; charset=utf-8";
			} else if (text.startsWith("<")) {
				type = "text/html; charset=utf-8";
			}
			bytes = text.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (r.location != null) {
			ex.getResponseHeaders().set("Location", r.location);
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private Handler find(String path, String cmd) {
		for (String p = path; p != null; p = p.length() > 1 ? p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1) : null) {
			Handler h = routes.get(p + "|" + cmd);
			if (h == null) {
				h = routes.get(p + "|null");
			}
			if (h != null && (p.equals(path) || p.endsWith("/"))) {
				return h;
			}
		}
		return null;
	}
}
