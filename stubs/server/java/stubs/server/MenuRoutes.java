package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The web shell's menu and page-title tables (SERVER.md C4): POST /inf2/menu.xt with cmd
 * getMenuList, getWebTitle or getWebTitleCFlag, answered from the tables menu, web_title and
 * web_title_c of the store (seed/menu.json).
 */
class MenuRoutes {
	static void register(CrmServer s) {
		s.route("/inf2/menu.xt", "getMenuList", r -> reply(r, "menu", "menu"));
		s.route("/inf2/menu.xt", "getWebTitle", r -> reply(r, "title", "web_title"));
		s.route("/inf2/menu.xt", "getWebTitleCFlag", r -> reply(r, "title", "web_title_c"));
	}

	private static JSONObject reply(Request r, String key, String table) throws Exception {
		if (r.user() == null) {
			return new JSONObject().put("err", CrmServer.NO_LOGIN);
		}
		JSONArray rows = new JSONArray();
		for (JSONObject row : r.store.rows(table)) {
			JSONObject o = new JSONObject(row.toString());
			o.remove("stamp");
			rows.put(o);
		}
		return new JSONObject().put(key, rows);
	}
}
