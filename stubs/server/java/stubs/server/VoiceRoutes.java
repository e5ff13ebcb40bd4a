package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. Day reports for the voice screens: getdayrep (report id, or with id 0 the company's reports by
 * others the user has not heard yet, then marked heard), saydayrep (a new report; answers the page
 * of it), and replydayrep on the upload path (a recorded MP3 reply in upfile, with its length).
 */
public class VoiceRoutes {
	static final String DAYREP = "/inf2/dayrep.xt";

	public static void register(CrmServer s) {
		Store store = s.store();
		s.route(DAYREP, "getdayrep", CrmServer.loggedIn((r, u) -> {
			int id = Integer.parseInt(r.s("id").isEmpty() ? "0" : r.s("id"));
			JSONArray data = new JSONArray();
			for (JSONObject d : store.rows("dayreps")) {
				if (!d.optString("com").equals(u.optString("com")))
					continue;
				JSONArray heard = d.getJSONArray("heard");
				boolean fresh = !heard.toString().contains("\"" + u.optString("part") + "\"")
						&& !d.optString("owner").equals(u.optString("part"));
				if (id == 0 ? fresh : d.optInt("id") == id) {
					data.put(new JSONObject().put("id", d.optInt("id")).put("title", d.optString("title"))
							.put("content", d.optString("content")));
					if (fresh)
						heard.put(u.optString("part"));
				}
			}
			return new JSONObject().put("ok", 1).put("data", data);
		}));
		s.route(DAYREP, "saydayrep", CrmServer.loggedIn((r, u) -> {
			if (r.s("content").trim().isEmpty())
				return new JSONObject().put("ok", 0).put("err", "内容不能为空");
			String kind = "week".equals(r.s("type")) ? "周报" : "month".equals(r.s("type")) ? "月报" : "日报";
			String day = CrmServer.today();
			JSONObject d = store.insert("dayreps", new JSONObject().put("com", u.optString("com"))
					.put("owner", u.optString("part")).put("type", r.s("type")).put("date", day)
					.put("title", u.optString("name") + "的" + kind + " " + day).put("content", r.s("content")).put("heard", new JSONArray()));
			return new JSONObject().put("ok", 1).put("url", "/mx/run/#!/c=view&a=dayrep&id=" + d.getInt("id"));
		}));
		s.route(SyncRoutes.U, "replydayrep", r -> SyncRoutes.login(r, u -> {
			byte[] mp3 = r.upfile();
			if (mp3 == null)
				return new JSONObject().put("ok", 0).put("err", "没有收到语音");
			store.insert("dayrep_replies", new JSONObject().put("dayrep_id", r.s("id"))
					.put("owner", u.optString("part")).put("time", r.s("time")).put("file", store.keep(mp3)));
			return new JSONObject().put("ok", 1);
		}));
	}
}
