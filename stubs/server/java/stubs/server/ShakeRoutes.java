package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Shake (摇一摇): POST /inf2/shake.xt, cmd=shake&sid&ssn&ccn. Answers the stored SMS, schedule and task
 * items of the user's com and part (tables shake_sms, shake_schedule, shake_task; the other fields are the client's table columns) as
 * {"ok":1,"data":{"sms":[…],"schedule":[…],"task":[…]}}, or {"ok":0,"err":"NO LOGIN未登录"}.
 */
public class ShakeRoutes {
	public static void register(final CrmServer server) {
		server.route("/inf2/shake.xt", "shake", CrmServer.loggedIn((r, u) -> {
			Store s = server.store();
			JSONObject data = new JSONObject();
			data.put("sms", mine(s.plain("shake_sms"), u));
			data.put("schedule", mine(s.plain("shake_schedule"), u));
			data.put("task", mine(s.plain("shake_task"), u));
			return new JSONObject().put("ok", 1).put("data", data);
		}));
	}

	/** The rows of the user's com and part, without those two fields. */
	static JSONArray mine(JSONArray rows, JSONObject u) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (u.optString("com").equals(row.remove("com")) && u.optString("part").equals(row.remove("part")))
				a.put(row);
		}
		return a;
	}
}
