package stubs.server;

import static stubs.server.CrmRoutes.mine;
import static stubs.server.CrmRoutes.o;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. The mobile web pages the WebViews show (SERVER.md C): the auto-login token, login pages, and
 * one plain page for every other /mx/ path that lists the user's records and links their company's attachments; its script
 * shows the part the "#!/c=…&a=…&id=…" route names. The attachments download at /system/download/indexmx.xt?id=…
 */
class WebRoutes {
	/** Route name (a=) → table and the fields shown. */
	private static final String[][] LISTS = { { "customer", "customers", "客户", "cu_name", "tel", "address" },
			{ "contact", "contacts", "联系人", "name", "mphone", "email" }, { "action", "actions", "跟单行动", "title", "stdate" },
			{ "contract", "contracts", "合同订单", "title", "amount", "date" }, { "gathering_note", "gatherings", "回款", "amount", "date" },
			{ "bulletin", "bulletins", "公告", "title", "date" }, { "approval", "approvals", "审批", "title" } };

	static void register(CrmServer s) {
		Store st = s.store();
		s.route("/mx/autologin.xt", null, r -> {
			String plain = CrmServer.decode(r.s("t"));
			Map<String, String> p = CrmServer.parse(plain == null ? "" : plain, new HashMap<String, String>());
			for (JSONObject u : st.rows("users")) {
				if (u.optString("user").equals(p.get("user")) && u.optString("com").equals(p.get("com"))
						&& u.optString("pass").equals(p.get("pass"))) {
					JSONObject ses = CrmServer.login(st, u);
					r.ex.getResponseHeaders().add("Set-Cookie", "crm_sid=" + ses.optString("sid") + "; Path=/mx");
					String url = p.get("url");
					if (url == null || url.isEmpty()) {
						return page(st, u, "");
					}
					return r.redirect(url.startsWith("http") || url.startsWith("/") ? url : "/mx/run/" + url);
				}
			}
			return login(st, "自动登录失败，请重新登录");
		});
		s.route("/mx/login.xt", null, r -> login(st, ""));
		s.route("/mx/run/login.xt", null, r -> login(st, ""));
		s.route("/mx/", null, r -> {
			String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
			String sid = cookie == null ? null : cookie.replaceAll(".*crm_sid=([0-9a-f]+).*", "$1");
			JSONObject u = CrmServer.userOf(st, sid);
			return u == null ? r.redirect("/mx/login.xt") : page(st, u, r.s("code"));
		});
		s.route("/system/download/indexmx.xt", null, r -> {
			JSONObject f = st.find("attachments", "id", r.s("id"));
			if (f == null) {
				return null;
			}
			r.ex.getResponseHeaders().add("Content-Disposition",
					"attachment; filename*=UTF-8''" + URLEncoder.encode(f.optString("name"), "UTF-8").replace("+", "%20"));
			return f.optString("text").getBytes(StandardCharsets.UTF_8);
		});
	}

	/** The web login page; it offers a fresh code for scan-to-login (D3). */
	private static String login(Store st, String msg) {
		String uuid = "QR-" + UUID.randomUUID().toString().substring(0, 8);
		st.table("qrcodes").put(o("uuid", uuid, "status", "new"));
		return html("登录", "<p>" + msg + "</p><p>请用手机扫码登录，二维码内容：<b id=qr>" + uuid + "</b></p>");
	}

	private static String page(Store st, JSONObject u, String code) {
		StringBuilder b = new StringBuilder("<p>" + esc(u.optString("name")) + "，欢迎使用</p>");
		if (!code.isEmpty()) {
			b.append("<p>二维码：").append(esc(code)).append("</p>");
		}
		b.append("<div class=s id=home><ul>");
		for (String[] l : LISTS) {
			b.append("<li><a href='#!/c=list&a=").append(l[0]).append("'>").append(l[2]).append("</a></li>");
		}
		for (JSONObject f : mine(st, "attachments", u)) {
			b.append("<li><a href='/system/download/indexmx.xt?id=").append(f.optString("id")).append("&amp;type=1'>")
					.append(esc(f.optString("name"))).append("</a></li>");
		}
		b.append("</ul></div>");
		for (String[] l : LISTS) {
			b.append("<div class=s id='").append(l[0]).append("'><h3>").append(l[2]).append("</h3><ul>");
			for (JSONObject row : mine(st, l[1], u)) {
				b.append("<li id='").append(l[0]).append('-').append(row.optString("id")).append("'>");
				for (int i = 3; i < l.length; i++) {
					b.append(esc(row.optString(l[i]))).append(' ');
				}
				b.append("</li>");
			}
			b.append("</ul></div>");
		}
		return html("营单", b + "<script>function show(){var h=location.hash,a=(h.match(/a=(\\w+)/)||[])[1],"
				+ "id=(h.match(/id=(\\d+)/)||[])[1];document.querySelectorAll('.s,.s li').forEach(function(e){"
				+ "e.style.display=(e.id==(a||'home')||e.tagName=='LI'&&(!id||e.id==a+'-'+id)||e.parentNode.parentNode.id=='home')?'':'none'})}"
				+ "onhashchange=show;show()</script>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content='width=device-width'><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
