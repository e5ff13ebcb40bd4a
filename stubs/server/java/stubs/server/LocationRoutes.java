package stubs.server;

import static stubs.server.CrmRoutes.mine;
import static stubs.server.CrmRoutes.o;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Leave requests (请假, QingJiaActivity): /inf/sync/u.xt cmd=tx_leave&sid&ssn&ccn[&days&reason]. A request
 * becomes an approval for the user's superior (sup); the reply lists the user's requests
 * {"list":[{date,days,reason,status}]}.
 */
class LocationRoutes {
	static void register(CrmServer s) {
		Store st = s.store();
		s.route(SyncRoutes.U, "tx_leave", r -> SyncRoutes.login(r, u -> {
			if (!r.s("reason").isEmpty()) {
				st.insert("approvals", o("com", u.optString("com"), "approver", u.optString("sup"), "applicant", u.optString("part"),
						"title", u.optString("name") + "的请假申请", "days", r.s("days"), "reason", r.s("reason"), "date", CrmServer.now(),
						"status", 0));
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : mine(st, "approvals", u)) {
				if (a.optString("applicant").equals(u.optString("part"))) {
					list.put(a);
				}
			}
			return o("list", list);
		}));
	}
}
