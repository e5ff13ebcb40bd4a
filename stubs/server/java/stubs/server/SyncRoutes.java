package stubs.server;

import static stubs.server.CrmRoutes.mine;
import static stubs.server.CrmRoutes.o;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Sync downloads (/inf/sync/d.xt: reply {filemd,new_stamp}, the file from Store.publish) and
 * uploads (/inf/sync/u.xt) of SERVER.md H, I and J. A one-key reply means an error or nothing new.
 */
class SyncRoutes {
	static final String D = "/inf/sync/d.xt", U = "/inf/sync/u.xt";

	interface Sync {
		Object of(Request r, JSONObject user, long lsStamp) throws Exception;
	}

	static void register(CrmServer s) {
		Store st = s.store();
		for (String t : new String[] { "cu_tpl", "record_suggest", "quick_record", "tpl_data" }) {
			for (JSONObject row : st.rows(t)) {
				if (row.opt("data") instanceof JSONObject) {
					Store.put(row, "data", nodes(row.optJSONObject("data")).toString());
				}
			}
		}
		s.route(D, null, r -> o("err", r.user() == null ? CrmServer.NO_LOGIN : "未知命令"));
		s.route(U, null, r -> o("err", r.user() == null ? CrmServer.NO_LOGIN : "未知命令"));

		// I1: org chart {"pr":{part:name},"su":{superior part:phone}}
		sync(s, D, "sync_d_su", (r, u, ls) -> ls >= st.stamp() ? null : file(st, org(st, u)));

		// I2: org chart plus quick notes (type 0; recordings and photos stay) and note templates changed since
		// ls_stamp; the client reads entries "0" … "count-4", so count = entries + 3
		sync(s, D, "sync_d_mp", (r, u, ls) -> {
			if (ls >= st.stamp()) {
				return null;
			}
			JSONObject f = org(st, u);
			int n = 0;
			for (JSONObject q : mine(st, "quick_record", u)) {
				if (q.optLong("stamp") > ls && q.optString("owner").equals(u.optString("part")) && q.optInt("type") == 0) {
					Store.put(f, String.valueOf(n++), o("dtname", "quick_record", "dflag", q.optInt("deleted"), "did", q.optInt("id"),
							"row", o("last_modify", q.optLong("last_modify"), "title", q.optString("title"),
									"data", q.optString("data"), "com_name", q.optString("com_name"))));
				}
			}
			for (JSONObject t : mine(st, "record_suggest", u)) {
				if (t.optLong("stamp") > ls) {
					Store.put(f, String.valueOf(n++), o("dtname", "record_suggest", "did", t.optInt("id"), "dflag", 0,
							"row", o("status", t.optInt("status"), "category", t.optString("category"), "data", t.optString("data"),
									"create_date", t.optString("create_date"), "last_modify", t.optString("last_modify"), "owner", u.optString("part"))));
				}
			}
			return file(st, Store.put(f, "count", n + 3));
		});

		// H1: customers within r metres of (y latitude, x longitude); micro-degrees are accepted too
		sync(s, D, "sync_near_cu", (r, u, ls) -> {
			double lat = deg(r.s("y")), lng = deg(r.s("x")), range = Double.parseDouble(r.s("r"));
			JSONObject f = o();
			int n = 0;
			for (JSONObject c : mine(st, "customers", u)) {
				if (c.has("x") && c.has("y") && metres(lat, lng, c.optDouble("y"), c.optDouble("x")) <= range) {
					Store.put(f, String.valueOf(n++), o("row", o("id", c.optString("id"), "cu_name", c.optString("cu_name"),
							"m_name", c.optString("m_name"), "address", c.optString("address"), "tel", c.optString("tel"),
							"x", digits(c.optDouble("x")), "y", digits(c.optDouble("y")))));
				}
			}
			if (n == 0) {
				Store.put(f, String.valueOf(n++), o("row", o("id", "0", "cu_name", "没有符合条件的客户", "m_name", "", "address", "", "x", "0", "y", "0", "tel", "")));
			}
			return file(st, Store.put(f, "count", n));
		});

		// I3: a record's template data, {"data":"<node array>"}
		s.route(D, "yd_d_tpl_data", r -> login(r, u -> {
			JSONObject d = tplData(st, u, r.s("dtname"), r.s("did"));
			if (d == null) {
				List<JSONObject> tpls = mine(st, r.s("dtname").equals("customer") ? "cu_tpl" : "record_suggest", u);
				d = tpls.isEmpty() ? o("data", "[]") : tpls.get(0);
			}
			return o("filemd", st.publish(o("data", d.optString("data"))));
		}));

		// J: customer types {"a<num>":name} and customer templates {"count":N,"i":{did,row}}; no templates, nothing to sync
		sync(s, D, "sync_d_cu_type", (r, u, ls) -> {
			if (ls >= st.stamp()) {
				return null;
			}
			JSONObject f = o();
			for (JSONObject t : mine(st, "cu_types", u)) {
				Store.put(f, "a" + t.optInt("num"), t.optString("name"));
			}
			return file(st, f);
		});
		sync(s, D, "sync_d_rs1", (r, u, ls) -> {
			JSONObject f = o();
			for (JSONObject t : mine(st, "cu_tpl", u)) {
				Store.put(f, String.valueOf(f.length()), o("did", t.optInt("id"), "row", o("category", t.optString("category"), "data", t.optString("data"))));
			}
			return f.length() == 0 ? null : file(st, Store.put(f, "count", f.length()));
		});

		// H2: photo sign-in, and LBS_Service's track points (sign_type 0, no photo, kept with their own time);
		// success is exactly three keys with did and sign_date
		s.route(U, "tx_sign", r -> login(r, u -> {
			JSONObject row = new JSONObject(r.s("data")).getJSONObject("row");
			Store.put(row, "com", u.optString("com"));
			Store.put(row, "owner", u.optString("part"));
			Store.put(row, "sign_date", row.optString("sign_type").equals("0") ? row.optString("sign_date") : CrmServer.now());
			Store.put(row, "photo", st.served(r.upfile()));
			st.insert("signins", row);
			return o("ok", 1, "did", row.optString("id"), "sign_date", row.optString("sign_date"));
		}));

		// I4: a filled-in record template; the web page then loads URL + url
		s.route(U, "yd_u_tpl_data", r -> login(r, u -> {
			new JSONArray(r.s("data"));
			JSONObject d = tplData(st, u, r.s("dtname"), r.s("did"));
			if (d == null) {
				d = st.insert("tpl_data", o("com", u.optString("com"), "dtname", r.s("dtname"), "did", r.s("did")));
			}
			Store.put(d, "tpl_id", r.s("tpl_id"));
			Store.put(d, "data", r.s("data"));
			return o("url", "/mx/run/#!/c=view&a=" + r.s("dtname") + "&id=" + r.s("did"));
		}));

		// I6: a quick note, recording or photo from the phone ({id,dtname,did,dflag,row}, the file as upfile);
		// did 0 adds the row, another did rewrites that one, its last_modify now in seconds; the reply gives
		// the phone's id its did
		s.route(U, "sync_u_mp", r -> login(r, u -> {
			JSONObject d = new JSONObject(r.s("data")), row = d.getJSONObject("row");
			JSONObject q = st.find("quick_record", "id", d.optInt("did"));
			q = q == null ? st.insert("quick_record", o("com", u.optString("com"), "deleted", 0)) : st.touch(q);
			for (java.util.Iterator<String> it = row.keys(); it.hasNext();) {
				String k = it.next();
				Store.put(q, k, row.get(k));
			}
			Store.put(q, "last_modify", System.currentTimeMillis() / 1000);
			byte[] file = r.upfile();
			if (file != null) {
				Store.put(q, "file", st.served(file));
			}
			return o(d.getString("id"), o("did", q.optInt("id")));
		}));

		// J: quick-create customer with contact, template notes and photo
		s.route(U, "sync_u_qcu", r -> login(r, u -> {
			if (r.s("cu_name").trim().isEmpty()) {
				return o("err", "客户名称不能为空");
			}
			JSONObject cu = st.insert("customers", o("com", u.optString("com"), "owner", u.optString("part"), "cu_name", r.s("cu_name"),
					"m_name", r.s("m_name"), "type", r.s("type"), "address", "", "tel", r.s("tel"),
					"photo", st.served(r.upfile())));
			st.insert("contacts", o("com", u.optString("com"), "cu_id", cu.optInt("id"), "name", r.s("name"), "mphone", r.s("mphone"),
					"tel", r.s("tel"), "email", r.s("email"), "qq", ""));
			st.insert("tpl_data", o("com", u.optString("com"), "dtname", "customer", "did", cu.optString("id"), "tpl_id", r.s("tpl_id"),
					"data", r.s("cu_remark")));
			return o("url", "/mx/run/#!/c=view&a=customer&id=" + cu.optInt("id"));
		}));
	}

	/** A sync command: not logged in → NO LOGIN; a null file → nothing to sync. */
	private static void sync(CrmServer s, String path, String cmd, Sync sync) {
		s.route(path, cmd, q -> login(q, u -> {
			long ls;
			try {
				ls = (long) Double.parseDouble(q.s("ls_stamp"));
			} catch (NumberFormatException e) {
				ls = 0;
			}
			Object reply = sync.of(q, u, ls);
			return reply == null ? o("err", "NO DATA NEED SYNC|没有数据可同步") : reply;
		}));
	}

	static Object login(Request r, CrmRoutes.Data d) throws Exception {
		JSONObject u = r.user();
		return u == null ? o("err", CrmServer.NO_LOGIN) : d.of(u);
	}

	private static JSONObject file(Store st, JSONObject content) {
		return o("filemd", st.publish(content), "new_stamp", st.stamp());
	}

	private static JSONObject org(Store st, JSONObject u) {
		JSONObject su = o();
		for (JSONObject c : mine(st, "users", u)) {
			if (c.optString("part").equals(u.optString("sup"))) {
				Store.put(su, c.optString("part"), c.optString("phone"));
			}
		}
		return o("pr", CrmRoutes.colleagues(st, u), "su", su);
	}

	private static JSONObject tplData(Store st, JSONObject u, String dtname, String did) {
		for (JSONObject d : mine(st, "tpl_data", u)) {
			if (d.optString("dtname").equals(dtname) && d.optString("did").equals(did)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The template node array (I5) of a seed's {"group":["choice","*chosen",…],…}: groups have pId
	 * "1", their choices the group's id; a leading "*" marks a chosen one. Ids start at 100, above the
	 * ids (array length + 1, …) that the client gives the choices it adds.
	 */
	private static JSONArray nodes(JSONObject groups) {
		JSONArray a = new JSONArray();
		int g = 100;
		for (java.util.Iterator<String> it = groups.keys(); it.hasNext(); g++) {
			String name = it.next();
			a.put(node(g + "", "1", "true", "1", name, false));
			JSONArray cs = groups.optJSONArray(name);
			for (int i = 0; i < cs.length(); i++) {
				String c = cs.optString(i);
				a.put(node(g + "" + (i + 1), g + "", "false", "2", c.replaceFirst("^\\*", ""), c.startsWith("*")));
			}
		}
		return a;
	}

	private static JSONObject node(String id, String pId, String isParent, String level, String name, boolean selected) {
		return o("id", id, "pId", pId, "open", "true", "isParent", isParent, "level", level, "name", name, "selected", selected ? "T" : "F", "type", "2");
	}

	/** A coordinate as the client keeps it: the digits of its decimal text (116.4041 → "1164041"). */
	private static String digits(double d) {
		return String.valueOf(d).replace(".", "");
	}

	private static double deg(String v) {
		double d = Double.parseDouble(v);
		return Math.abs(d) > 1000 ? d / 1e6 : d;
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
