package stubs.server;

import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. A contact read by a card-scanner app becomes a customer (SERVER.md K3), on the vcfapi path with
 * cmd contacts2cu: contact JSON (name, phone_mobile, company, email_work, address_work_street,
 * website), type "cust" for a company customer, otherwise personal, and the card image as upfile,
 * kept as the customer's photo. Answers the new cu_id.
 */
public class CardRoutes {
	public static void register(CrmServer s) {
		Store store = s.store();
		s.route(s.config.getProperty("vcfapi", "/inf2/vcf.xt"), "contacts2cu", r -> {
			JSONObject u = r.user();
			if (u == null)
				return new JSONObject().put("ok", -1).put("err", CrmServer.NO_LOGIN);
			JSONObject c = new JSONObject(r.s("contact"));
			String name = c.optString("name"), cname = c.optString("company");
			if (name.trim().isEmpty())
				return new JSONObject().put("ok", 0).put("errmsg", "姓名不能为空");
			// a company customer is named after the company (the person becomes its contact)
			boolean company = "cust".equals(r.s("type"));
			int id = store.insert("customers", new JSONObject().put("com", u.optString("com")).put("owner", u.optString("part"))
					.put("cu_name", company && !cname.isEmpty() ? cname : name).put("type", company ? "1" : "2")
					.put("address", c.optString("address_work_street")).put("tel", "").put("website", c.optString("website"))
					.put("photo", store.served(r.upfile()))).getInt("id");
			store.insert("contacts", new JSONObject().put("com", u.optString("com")).put("cu_id", id).put("name", name)
					.put("duty", "").put("mphone", c.optString("phone_mobile")).put("tel", "").put("email", c.optString("email_work")));
			return new JSONObject().put("ok", 1).put("cu_id", id);
		});
	}
}
