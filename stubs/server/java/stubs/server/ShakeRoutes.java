package stubs.server;

import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Shake (摇一摇): POST /inf2/shake.xt, cmd=shake&sid&ssn&ccn. Answers the stored SMS, schedule and task
 * items (tables shake_sms, shake_schedule, shake_task; the fields are the client's table columns) as
 * {"ok":1,"data":{"sms":[…],"schedule":[…],"task":[…]}}, or {"ok":-1,"err":"NO LOGIN未登录"}.
 */
public class ShakeRoutes {
	public static void register(final CrmServer server) {
		server.route("/inf2/shake.xt", "shake", new CrmServer.Handler() {
			public Object handle(Request r) throws Exception {
				if (r.user() == null)
					return new JSONObject().put("ok", -1).put("err", "NO LOGIN未登录");
				Store s = server.store();
				JSONObject data = new JSONObject();
				data.put("sms", s.plain("shake_sms"));
				data.put("schedule", s.plain("shake_schedule"));
				data.put("task", s.plain("shake_task"));
				return new JSONObject().put("ok", 1).put("data", data);
			}
		});
	}
}
