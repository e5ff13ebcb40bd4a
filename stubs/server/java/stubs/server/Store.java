package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.MD;

/**
 * The stand-in CRM server's records, in memory: named tables of JSON rows, seeded from
 * seed/*.json, plus the files it serves (sync packages, uploaded attachments). Rows of synced
 * tables carry a "stamp"; {@link #touch} gives a row the next one, and sync replies send the rows
 * whose stamp is above the client's.
 */
public class Store {
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long stamp = System.currentTimeMillis() / 1000;

	public synchronized JSONArray table(String name) {
		JSONArray t = tables.get(name);
		if (t == null) {
			tables.put(name, t = new JSONArray());
		}
		return t;
	}

	/** Gzips the JSON text and keeps it for /system/mpinf_down.xt?&lt;filemd&gt;.gz. */
	public synchronized String publish(JSONObject content) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(content.toString().getBytes(StandardCharsets.UTF_8));
			gz.close();
			return keep(out.toByteArray());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps bytes under a fresh plain file name (hex) and returns the name. */
	public synchronized String keep(byte[] data) {
		String md = MD.getMD5Str(files.size() + ":" + stamp + ":" + data.length);
		files.put(md, data);
		return md;
	}

	public synchronized long stamp() {
		return stamp;
	}

	/** Marks a row as changed now, for the next sync. */
	public synchronized JSONObject touch(JSONObject row) {
		put(row, "stamp", ++stamp);
		return row;
	}

	/** Adds a row with the next id of its table, stamped. */
	public synchronized JSONObject insert(String table, JSONObject row) {
		int id = 0;
		for (JSONObject r : rows(table)) {
			id = Math.max(id, r.optInt("id"));
		}
		put(row, "id", id + 1);
		table(table).put(touch(row));
		return row;
	}

	public synchronized void delete(String table, JSONObject row) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			if (t.opt(i) == row) {
				t.remove(i);
				return;
			}
		}
	}

	/** The rows of a table as a list (a copy, safe to iterate while the table changes). */
	public synchronized java.util.List<JSONObject> rows(String table) {
		java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			l.add(t.optJSONObject(i));
		}
		return l;
	}

	/** The first row whose field equals the value (compared as text), or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (JSONObject r : rows(table)) {
			if (String.valueOf(value).equals(r.optString(field, null))) {
				return r;
			}
		}
		return null;
	}

	/** A table's rows as copies without the store's own "stamp". */
	public synchronized JSONArray plain(String table) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject row : rows(table)) {
			JSONObject c = new JSONObject(row.toString());
			c.remove("stamp");
			a.put(c);
		}
		return a;
	}

	/** Keeps an upload and returns the path /system/file.xt serves it at; "" for none. */
	public synchronized String served(byte[] data) {
		return data == null ? "" : "/system/file.xt?" + keep(data);
	}

	/** A value of the "settings" object of the seed. */
	public synchronized String setting(String key) {
		JSONObject s = table("settings").optJSONObject(0);
		return s == null ? "" : s.optString(key);
	}

	/**
	 * Adds a seed file's tables: {"table":[rows], ...}; an object value is one row. Text values
	 * "@day", "@day-3", "@time+1" become today's date (yyyy-MM-dd) or date and time, shifted by days,
	 * so the dashboard's "today" and "this month" figures have rows to count.
	 */
	synchronized void seed(JSONObject data) throws JSONException {
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String name = it.next();
			Object v = dates(data.get(name));
			JSONArray rows = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				put(row, "stamp", stamp);
				table(name).put(row);
			}
		}
	}

	private static final java.util.regex.Pattern DATE = java.util.regex.Pattern.compile("@(day|time)([+-]\\d+)?");

	private static Object dates(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, dates(o.get(k)));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, dates(a.get(i)));
			}
		} else if (v instanceof String && DATE.matcher((String) v).matches()) {
			java.util.regex.Matcher m = DATE.matcher((String) v);
			m.matches();
			long shift = m.group(2) == null ? 0 : Long.parseLong(m.group(2).replace("+", ""));
			return new SimpleDateFormat(m.group(1).equals("day") ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis() + shift * 86400000L));
		}
		return v;
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
