package stubs.server;

import static stubs.server.CrmRoutes.o;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Field work orders (SERVER.md G), POST /inf2/outtask.xt as OutTaskActivity sends them:
 * get_task (the user's open tasks), get_infos (collection fields and products),
 * up_task (id, data: the result of a task; marks it done, keeps photos as files).
 */
class OutTaskRoutes {
	static void register(CrmServer s) {
		Store st = s.store();
		String path = "/inf2/outtask.xt";
		s.route(path, null, CrmServer.UNKNOWN);
		s.route(path, "get_task", CrmServer.loggedIn((r, u) -> {
			JSONArray tasks = new JSONArray();
			for (JSONObject t : st.rows("outtask")) {
				if (t.optString("part").equals(u.optString("part")) && t.optInt("done") == 0) {
					tasks.put(t);
				}
			}
			return o("ok", 1, "time", String.valueOf(st.stamp()), "task", tasks);
		}));
		s.route(path, "get_infos", CrmServer.loggedIn((r, u) -> {
			JSONObject i = st.table("outtask_infos").optJSONObject(0);
			return o("ok", 1, "field", i.optString("field"), "product", i.optString("product"));
		}));
		s.route(path, "up_task", CrmServer.loggedIn((r, u) -> {
			JSONObject t = st.find("outtask", "id", r.s("id"));
			if (t == null || !t.optString("part").equals(u.optString("part"))) {
				return o("ok", 0, "err", "任务不存在");
			}
			JSONObject data = new JSONObject(r.s("data"));
			JSONArray files = data.optJSONArray("file");
			for (int i = 0; files != null && i < files.length(); i++) {
				JSONObject f = files.getJSONObject(i);
				f.put("data", st.keep(Base64.getMimeDecoder().decode(f.optString("data"))));
			}
			Store.put(t, "result", data);
			Store.put(t, "done", 1);
			st.touch(t);
			return o("ok", 1);
		}));
	}
}
