package stubs.server;

import static stubs.server.CrmRoutes.o;

import java.util.Base64;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Business trips, POST /inf2/b_trip.xt (SERVER.md F). Trip status codes are the client's
 * (B_Trip): 1 not applied, 2 awaiting approval, 3 approved, 4 on the trip, 5 over; confirm is the
 * approval flag (1 not submitted, 2 awaiting, 3 approved).
 */
class TripRoutes {
	static final String P = "/inf2/b_trip.xt";

	interface Cmd {
		JSONObject run(Request r, JSONObject user, JSONObject trip) throws Exception;
	}

	static void register(CrmServer s) {
		Store st = s.store();
		s.route(P, null, CrmServer.UNKNOWN);
		cmd(s, "all_list", false, (r, u, t) -> {
			long since = (long) Double.parseDouble(r.s("sync_time").isEmpty() ? "0" : r.s("sync_time"));
			JSONArray trips = new JSONArray(), logs = new JSONArray(), costs = new JSONArray();
			JSONObject deleted = o();
			for (JSONObject b : st.rows("b_trip")) {
				if (mine(b, u) && b.optLong("stamp") > since) {
					trips.put(out(st, b));
				}
			}
			for (JSONObject l : st.rows("b_log")) {
				if (mine(l, u) && l.optLong("stamp") > since) {
					JSONObject j = o("id", l.optInt("id"), "content", l.optString("content"), "b_trip_id", l.optInt("b_trip_id"),
							"date", l.optString("date"), "poi", l.optString("poi"));
					for (String k : new String[] { "pic", "mp3" }) {
						Store.put(j, k, l.optJSONObject(k) == null ? o() : l.optJSONObject(k));
					}
					logs.put(j);
				}
			}
			for (JSONObject c : st.rows("b_cost")) {
				if (mine(c, u) && c.optLong("stamp") > since) {
					costs.put(o("id", c.optInt("id"), "b_trip_id", c.optInt("b_trip_id"), "date", c.optString("date"),
							"money", c.optString("money"), "memo", c.optString("memo"), "status", c.optInt("status"), "type", c.optString("type")));
				}
			}
			for (JSONObject d : st.rows("b_trip_deleted")) {
				if (mine(d, u) && d.optLong("stamp") > since) {
					Store.put(deleted, String.valueOf(deleted.length()), d.optInt("b_trip_id"));
				}
			}
			JSONObject reply = o("ok", 1, "sync_time", String.valueOf(st.stamp()), "data", o("b_trip", trips, "b_log", logs, "b_cost", costs));
			return deleted.length() > 0 ? Store.put(reply, "deleted_b_trip", deleted) : reply;
		});
		cmd(s, "get_fvalue", false, (r, u, t) -> o("ok", 1, "data", o("b_trip", o("traffic", settings(st, "traffic")),
				"costdetail", o("type", settings(st, "cost_type")))));
		cmd(s, "aprv_trip", false, (r, u, t) -> o("ok", 1, "data", o("path", settings(st, "aprv_path"), "who", CrmRoutes.colleagues(st, u))));
		cmd(s, "insert_b_trip", false, (r, u, t) -> {
			JSONObject data = new JSONObject(r.s("data"));
			if (data.optString("title").trim().isEmpty()) {
				return o("ok", 0, "err", "请填写出差标题");
			}
			JSONObject b = o("com", u.optString("com"), "owner", u.optString("part"), "title", "", "des_address", "",
					"creatdate", CrmServer.now(), "traffic", "", "startdate", "", "enddate", "", "together", "", "bmoney", "",
					"cu_ids", new JSONArray(), "content", "", "record_log", "", "status", 1, "confirm", 1, "cfm_log", "",
					"tip_num", 0, "cu_id", 0, "op_id", 0, "prj_id", 0);
			merge(b, data);
			return o("ok", 1, "id", st.insert("b_trip", b).optInt("id"));
		});
		cmd(s, "aprv_sub", true, (r, u, t) -> {
			merge(t, new JSONObject(r.s("data")));
			JSONObject who = st.find("users", "part", r.s("who"));
			change(st, t, "status", 2, "confirm", 2, "aprv_path", r.s("path"), "aprv_who", r.s("who"),
					"cfm_log", "已提交审批" + (who == null ? "" : "，审批人：" + who.optString("name")));
			return approval(t);
		});
		cmd(s, "aprv_cancel", true, (r, u, t) -> {
			change(st, t, "status", 1, "confirm", 1, "cfm_log", "已撤回审批");
			return approval(t);
		});
		// starting a trip is sent as an update carrying "status":1; the trip is then under way
		cmd(s, "update", true, (r, u, t) -> {
			JSONObject data = new JSONObject(r.s("data"));
			merge(t, data);
			return data.optInt("status") == 1 ? change(st, t, "status", 4) : change(st, t);
		});
		cmd(s, "del", true, (r, u, t) -> {
			st.delete("b_trip", t);
			st.table("b_trip_deleted").put(st.touch(o("com", u.optString("com"), "owner", u.optString("part"), "b_trip_id", t.optInt("id"))));
			return o("ok", 1);
		});
		cmd(s, "end_trip", true, (r, u, t) -> {
			JSONObject costs = new JSONObject(r.s("costs").isEmpty() ? "{}" : r.s("costs"));
			StringBuilder ids = new StringBuilder();
			for (int i = 0; costs.has(String.valueOf(i)); i++) {
				JSONObject c = costs.getJSONObject(String.valueOf(i));
				ids.append(i > 0 ? "," : "").append(st.insert("b_cost", o("com", u.optString("com"), "owner", u.optString("part"), "b_trip_id", t.optInt("id"),
						"date", c.optString("date"), "money", c.optString("money"), "memo", c.optString("memo"), "status", 1,
						"type", c.optString("type"), "cu_name_id", c.optString("cu_name_id"))).optInt("id"));
			}
			change(st, t, "status", 5, "enddate", t.optString("enddate").isEmpty() ? CrmServer.today() : t.optString("enddate"));
			// the ids of the stored costs, in the order sent ("0", "1", …)
			return o("ok", 1, "id", ids.toString());
		});
		cmd(s, "sub_log", true, (r, u, t) -> change(st, t, "record_log", r.s("content"), "log_date", r.s("log_date")));
		cmd(s, "insert_b_log", true, (r, u, t) -> {
			JSONObject data = new JSONObject(r.s("data"));
			JSONObject l = o("com", u.optString("com"), "owner", u.optString("part"), "b_trip_id", t.optInt("id"),
					"content", data.optString("content"), "x", data.optString("x"), "y", data.optString("y"),
					"poi", data.optString("poi"), "date", data.optString("date"), "pic", files(st, data.optJSONObject("pic")),
					"mp3", files(st, data.optJSONObject("mp3")));
			return o("ok", 1, "id", st.insert("b_log", l).optInt("id"));
		});
		cmd(s, "look_trip", true, (r, u, t) -> change(st, t, "tip_num", 0));
	}

	/** A b_trip.xt command; with needTrip, param id must be one of the user's trips. */
	private static void cmd(CrmServer s, String cmd, boolean needTrip, Cmd c) {
		s.route(P, cmd, CrmServer.loggedIn((r, u) -> {
			JSONObject t = null;
			if (needTrip) {
				t = s.store().find("b_trip", "id", r.s("id"));
				if (t == null || !mine(t, u)) {
					return o("ok", 0, "err", "出差单不存在");
				}
			}
			return c.run(r, u, t);
		}));
	}

	private static boolean mine(JSONObject row, JSONObject u) {
		return row.optString("owner").equals(u.optString("part")) && row.optString("com", u.optString("com")).equals(u.optString("com"));
	}

	private static JSONObject change(Store st, JSONObject trip, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			Store.put(trip, (String) kv[i], kv[i + 1]);
		}
		st.touch(trip);
		return o("ok", 1);
	}

	/** An approval reply: ok with the trip's new status, confirm and cfm_log, named as all_list names them. */
	private static JSONObject approval(JSONObject t) {
		return o("ok", 1, "status", t.optInt("status"), "confirm", t.optInt("confirm"), "cfm_log", t.optString("cfm_log"));
	}

	private static void merge(JSONObject trip, JSONObject data) {
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("status") && !k.equals("id")) {
				Store.put(trip, k, data.opt(k));
			}
		}
	}

	/**
	 * A trip as all_list sends it. cu_ids goes out as the {id:name} object the client keeps in its
	 * cu_name field (it rebuilds the id array from that object's keys), cu_ids_name as the names.
	 */
	private static JSONObject out(Store st, JSONObject b) {
		JSONObject cus = o();
		StringBuilder names = new StringBuilder();
		JSONArray ids = b.optJSONArray("cu_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = st.find("customers", "id", ids.opt(i));
			String name = c == null ? "" : c.optString("cu_name");
			Store.put(cus, ids.optString(i), name);
			names.append(names.length() > 0 ? "," : "").append(name);
		}
		JSONObject j = o("cu_ids", cus.toString(), "cu_ids_name", names.toString());
		for (String k : new String[] { "id", "status", "confirm", "tip_num", "cu_id", "op_id", "prj_id" }) {
			Store.put(j, k, b.optInt(k));
		}
		for (String k : new String[] { "title", "des_address", "creatdate", "traffic", "startdate", "enddate", "together", "bmoney",
				"content", "record_log", "cfm_log" }) {
			Store.put(j, k, b.optString(k));
		}
		return j;
	}

	/** Keeps a diary entry's attachments, {"i":"{\"data\":Base64,\"name\":…}"} → {name: path}. */
	private static JSONObject files(Store st, JSONObject in) throws Exception {
		JSONObject out = o();
		for (Iterator<String> it = in == null ? new JSONObject().keys() : in.keys(); it.hasNext();) {
			JSONObject f = new JSONObject(in.getString(it.next()));
			Store.put(out, f.optString("name"), st.served(Base64.getMimeDecoder().decode(f.optString("data"))));
		}
		return out;
	}

	private static JSONObject settings(Store st, String key) {
		return st.table("settings").optJSONObject(0).optJSONObject(key);
	}
}
