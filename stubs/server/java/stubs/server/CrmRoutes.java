package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import xt.crm.mobi.o.util.MD;

/**
 * Part of the CRM server stand-in. Login, update check, home dashboard, search, scan-to-login, push client ids, menus and the
 * business-card upload (SERVER.md A, B, C4, D, E2, K1).
 */
class CrmRoutes {

	static void register(CrmServer s) {
		Store st = s.store();
		String login = s.config.getProperty("login", "/inf/login.xt");
		s.route(login, null, r -> login(s, r));
		s.route(path(s.config.getProperty("checkVersionUrl", "/update/ver.json")), null,
				r -> new JSONArray().put(o("verCode", st.setting("verCode"), "verName", st.setting("verName"))));
		s.route(path(s.config.getProperty("downloadNewVersion", "/update/yingdan.apk")), null, r -> apk(st));

		s.route("/inf/yingdan.xt", null, CrmServer.UNKNOWN);
		s.route("/inf/yingdan.xt", "NEW_TIP_INFO", r -> home(r, u -> {
			int sp = 0, gg = 0;
			for (JSONObject a : mine(st, "approvals", u)) {
				sp += a.optString("approver").equals(u.optString("part")) && a.optInt("status") == 0 ? 1 : 0;
			}
			for (JSONObject b : mine(st, "bulletins", u)) {
				gg += b.optJSONArray("read").toString().contains("\"" + u.optString("part") + "\"") ? 0 : 1;
			}
			return o("SP", sp, "GG", gg);
		}));
		s.route("/inf/yingdan.xt", "CON_SORT", r -> home(r, u -> {
			String today = CrmServer.today(), month = today.substring(0, 7);
			return o("amt_0", sum(st, "contracts", u, month), "amt_1", sum(st, "gatherings", u, month),
					"amt_2", sum(st, "contracts", u, today), "amt_3", sum(st, "gatherings", u, today));
		}));
		s.route("/inf/yingdan.xt", "TODO_LIST", r -> home(r, u -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : mine(st, "actions", u)) {
				if (a.optString("owner").equals(u.optString("part")) && a.optInt("status") == 0) {
					l.add(o("id", a.optInt("id"), "title", a.optString("title"), "stdate", a.optString("stdate")));
				}
			}
			l.sort((a, b) -> a.optString("stdate").compareTo(b.optString("stdate")));
			return new JSONArray(l);
		}));
		s.route("/inf/yingdan.xt", "CUS_CON_SEARCH", r -> home(r, u -> {
			String k = r.s("key");
			JSONObject con = o(), cus = o(), cti = o(), email = o(), qq = o();
			for (JSONObject c : mine(st, "customers", u)) {
				hit(cus, c.optString("cu_name").contains(k) || c.optString("m_name").contains(k), c, c.optString("cu_name"));
				hit(cti, c.optString("tel").contains(k), c, c.optString("cu_name") + " " + c.optString("tel"));
			}
			for (JSONObject c : mine(st, "contacts", u)) {
				hit(con, c.optString("name").contains(k) || c.optString("mphone").contains(k), c, c.optString("name") + " " + c.optString("mphone"));
				hit(email, c.optString("email").contains(k), c, c.optString("name") + " " + c.optString("email"));
				hit(qq, c.optString("qq").contains(k), c, c.optString("name") + " QQ:" + c.optString("qq"));
			}
			return o("con", con, "cus", cus, "cti", cti, "email", email, "qq", qq);
		}));
		s.route("/inf/yingdan.xt", "ACC_INFO", r -> home(r, u -> {
			double in = 0, out = 0, tin = 0, tout = 0;
			for (JSONObject f : mine(st, "finance", u)) {
				boolean isIn = f.optString("kind").equals("in"), today = f.optString("date").startsWith(CrmServer.today());
				double m = f.optDouble("amount", 0);
				in += isIn ? m : 0;
				out += isIn ? 0 : m;
				tin += isIn && today ? m : 0;
				tout += !isIn && today ? m : 0;
			}
			double balance = Double.parseDouble(st.setting("acc_balance").isEmpty() ? "0" : st.setting("acc_balance"));
			return o("crm_in", money(in), "crm_out", money(out), "tmi2", money(tin), "tmo2", money(tout),
					"tmoney", money(balance + in - out), "tmy1", money(in - out));
		}));

		s.route("/inf/yingdan_qrcode.xt", null, r -> {
			JSONObject u = r.user();
			JSONObject q = st.find("qrcodes", "uuid", r.s("uuid"));
			if (u == null) {
				return o("ok", -1, "err", CrmServer.NO_LOGIN);
			} else if (q == null || !q.optString("status").equals("new")) {
				return o("ok", -1, "err", "二维码已失效，请刷新网页后重新扫码");
			} else if (r.s("cmd").equals("VERIFY")) {
				return o("ok", 0);
			} else if (!r.s("cmd").equals("LOGIN")) {
				return o("ok", -1, "err", "未知命令");
			} else if (!r.s("user").equalsIgnoreCase(u.optString("user")) || !r.s("cominput").equalsIgnoreCase(u.optString("com"))
					|| !r.s("pass").equals(u.optString("pass"))) {
				return o("ok", -1, "err", "用户名或密码错误");
			}
			Store.put(q, "status", "login");
			Store.put(q, "part", u.optString("part"));
			Store.put(q, "com", u.optString("com"));
			Store.put(q, "tm", r.s("tm"));
			return o("ok", 0);
		});

		s.route("/inf2/cuseach.xt", null, r -> {
			JSONObject u = r.user();
			if (u == null) {
				return o("ok", 0, "err", CrmServer.NO_LOGIN);
			}
			String k = r.s("key");
			JSONObject cus = o(), same = o(), like = o();
			int n = 0;
			for (JSONObject c : mine(st, "customers", u)) {
				hit(cus, c.optString("cu_name").contains(k), c, c.optString("cu_name"));
				if (c.optString("tel").equals(k)) {
					Store.put(same, c.optString("id"), c.optString("cu_name"));
					n++;
				} else if (!k.isEmpty() && c.optString("tel").contains(k)) {
					Store.put(like, String.valueOf(like.length()), c.optString("cu_name"));
					n++;
				}
			}
			return o("ok", 1, "data", o("cus", cus, "cti", o("num", n, "res", o("same", same, "like", like))));
		});

		s.route("/inf2/index.xt", "reflushMSG", r -> {
			String md = MD.getMD5Str("reflushMSG" + r.s("comuser") + r.s("part") + r.s("clientid")).substring(0, 5);
			if (!md.equals(r.s("md"))) {
				return o("ok", 0, "err", "校验失败");
			}
			JSONObject c = st.find("clients", "clientid", r.s("clientid"));
			if (c == null) {
				st.table("clients").put(c = o("clientid", r.s("clientid")));
			}
			Store.put(c, "com", r.s("comuser"));
			Store.put(c, "part", r.s("part"));
			Store.put(c, "appid", r.s("appid"));
			return o("ok", 1);
		});
		// the push stand-in fetches here the payloads held for its client id's com and part, each once
		s.route("/push/pull.xt", null, r -> {
			JSONObject c = st.find("clients", "clientid", r.s("clientid"));
			JSONArray out = new JSONArray();
			for (JSONObject m : st.rows("messages")) {
				if (c != null && m.optString("com").equals(c.optString("com")) && m.optString("part").equals(c.optString("part"))) {
					out.put(m.get("payload"));
					st.delete("messages", m);
				}
			}
			return out;
		});

		s.route("/inf2/menu.xt", null, r -> {
			JSONObject u = r.user();
			if (u == null) {
				return o("ok", 0, "errmsg", CrmServer.NO_LOGIN);
			}
			String cmd = r.s("cmd");
			return cmd.equals("getMenuList") ? o("menu", st.plain("menu"))
					: cmd.equals("getWebTitle") ? o("title", st.plain("web_title"))
					: cmd.equals("getWebTitleCFlag") ? o("title", st.plain("web_title_c"))
					: o("ok", 0, "errmsg", "未知命令");
		});

		s.route(s.config.getProperty("vcfapi", "/inf2/vcf.xt"), null, r -> {
			JSONObject u = r.user();
			if (u == null) {
				return o("ok", "-1", "errmsg", "内部错误，编号:M00001，" + CrmServer.NO_LOGIN);
			} else if (!r.s("cmd").equals(s.config.getProperty("vcfcmd", "vcf2cu"))) {
				return o("ok", "0", "errmsg", "未知命令");
			}
			JSONObject card = new JSONObject(r.s("vcardinfo"));
			if (card.optString("name").isEmpty()) {
				return o("ok", "0", "errmsg", "名片上没有姓名");
			}
			String cname = card.optString("cname");
			JSONObject cu = st.insert("customers", o("com", u.optString("com"), "owner", u.optString("part"),
					"cu_name", cname.isEmpty() || !r.s("type").equals("cust") ? card.optString("name") : cname, "m_name", cname,
					"type", "0", "address", card.optString("address"), "tel", card.optString("tel1"), "website", card.optString("website")));
			st.insert("contacts", o("com", u.optString("com"), "cu_id", cu.optInt("id"), "name", card.optString("name"),
					"duty", card.optString("duty"), "mphone", card.optString("mobile1"), "tel", card.optString("tel1"),
					"email", card.optString("email"), "fax", card.optString("fax"), "carduuid", card.optString("carduuid")));
			return o("ok", "1", "cu_id", cu.optString("id"));
		});
	}

	/** A3/A4: user, cominput, pass (the hash) → a session, or ok "0" with err. */
	private static JSONObject login(CrmServer s, Request r) {
		String user = r.s("user").trim().toLowerCase(), com = r.s("cominput").trim().toLowerCase();
		if (user.isEmpty() || com.isEmpty()) {
			return o("ok", "0", "err", "请输入公司代码和用户名");
		}
		JSONObject c = s.store().find("companies", "com", com);
		if (c == null) {
			return o("ok", "0", "err", "公司代码不存在");
		}
		for (JSONObject u : s.store().rows("users")) {
			if (u.optString("com").equals(com) && u.optString("user").equals(user) && u.optString("pass").equals(r.s("pass"))) {
				JSONObject ses = CrmServer.login(s.store(), u), offices = o();
				for (JSONObject f : mine(s.store(), "offices", u)) {
					Store.put(offices, f.optString("key"), o("name", f.optString("name"), "addr", f.optString("addr"),
							"longitude", f.optString("longitude"), "latitude", f.optString("latitude"), "range", f.optString("range"),
							"work_start", f.optString("work_start"), "work_end", f.optString("work_end"), "note", f.optString("note")));
				}
				return o("ok", "1", "data", o("sid", ses.optString("sid"), "ssn", ses.optString("ssn"), "ccn", com,
						"part", u.optString("part"), "type", u.optInt("type"), "cti_caiji", u.optInt("cti_caiji"),
						"cti_luyin", u.optInt("cti_luyin"), "comname", c.optString("comname"), "username", u.optString("name"),
						"open_flag", c.optString("open_flag"), "tx_param", s.store().table("settings").optJSONObject(0).optJSONObject("tx_param"),
						"tx_locate_name", offices));
			}
		}
		return o("ok", "0", "err", "用户名或密码错误");
	}

	/** A2: the update package, a small archive that names the version it carries. */
	private static byte[] apk(Store st) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("versionCode=" + st.setting("verCode") + "\nversionName=" + st.setting("verName") + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	interface Data {
		Object of(JSONObject user) throws Exception;
	}

	/** The /inf/yingdan.xt reply: {"ok":1,"data":…}, or ok 0 with err when not logged in. */
	private static JSONObject home(Request r, Data d) throws Exception {
		JSONObject u = r.user();
		return u == null ? o("ok", 0, "err", CrmServer.NO_LOGIN) : o("ok", 1, "data", d.of(u));
	}

	/** Adds a search hit to a {"num":n,"res":{id:text}} group; res holds at most 10. */
	private static void hit(JSONObject group, boolean match, JSONObject row, String text) {
		if (!group.has("res")) {
			Store.put(group, "num", 0);
			Store.put(group, "res", o());
		}
		if (match) {
			Store.put(group, "num", group.optInt("num") + 1);
			if (group.optJSONObject("res").length() < 10) {
				Store.put(group.optJSONObject("res"), row.optString("id"), text);
			}
		}
	}

	private static String sum(Store st, String table, JSONObject u, String datePrefix) {
		double t = 0;
		for (JSONObject c : mine(st, table, u)) {
			t += c.optString("owner").equals(u.optString("part")) && c.optString("date").startsWith(datePrefix) ? c.optDouble("amount", 0) : 0;
		}
		return money(t);
	}

	static String money(double m) {
		return String.format("%.2f", m);
	}

	/** The other users of the user's company, {part: name}. */
	static JSONObject colleagues(Store st, JSONObject u) {
		JSONObject who = o();
		for (JSONObject c : mine(st, "users", u)) {
			if (!c.optString("part").equals(u.optString("part"))) {
				Store.put(who, c.optString("part"), c.optString("name"));
			}
		}
		return who;
	}

	/** The rows of a table that belong to the user's company. */
	static List<JSONObject> mine(Store st, String table, JSONObject u) {
		List<JSONObject> l = st.rows(table);
		l.removeIf(row -> !row.optString("com", u.optString("com")).equals(u.optString("com")));
		return l;
	}

	/** A JSON object from key, value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			Store.put(j, (String) kv[i], kv[i + 1]);
		}
		return j;
	}

	private static String path(String url) {
		return url.replaceFirst("^https?://[^/]*", "");
	}
}
