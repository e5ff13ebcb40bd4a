package stubs.server;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Caller-ID (SERVER.md M; the format is this stand-in's own): POST /inf2/cti.xt
 * - cmd=cti_down: {"ok":1,"data":[{"id","name","phone","cu_id","cu_name"}]}, the contacts of the
 *   user's company (table cti_contacts, field com);
 * - cmd=cti_up&data={"<n>":{"inout_flag","receive_time","isup"}}: keeps each event in table
 *   cti_events with the user's com and part; {"ok":1}.
 * Without a session: {"ok":0,"err":"NO LOGIN未登录"}.
 */
class CtiRoutes {
	static void register(CrmServer s) {
		s.route("/inf2/cti.xt", "cti_down", CrmServer.loggedIn((r, u) -> new JSONObject().put("ok", 1)
				.put("data", new JSONArray(CrmRoutes.mine(s.store(), "cti_contacts", u)))));
		s.route("/inf2/cti.xt", "cti_up", CrmServer.loggedIn((r, u) -> {
			JSONObject data = new JSONObject(r.s("data"));
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				JSONObject e = data.getJSONObject(it.next());
				e.put("com", u.optString("com")).put("part", u.optString("part"));
				s.store().table("cti_events").put(e);
			}
			return new JSONObject().put("ok", 1);
		}));
	}
}
