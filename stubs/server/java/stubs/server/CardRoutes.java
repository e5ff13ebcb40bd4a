package stubs.server;

import org.json.JSONObject;

/**
 * Part of the CRM server stand-in. A contact read by a card-scanner app becomes a customer (SERVER.md K3), on the vcfapi path with
 * cmd contacts2cu: contact JSON (name, phone_mobile, company, email_work, address_work_street,
 * website), type "cust" for a company customer, otherwise personal, and the card image as upfile,
 * kept as the customer's photo. Answers the new cu_id.
 */
public class CardRoutes {
	static final String VCF = "/inf2/vcf.xt";

	public static void register(CrmServer s) {
		Store store = s.store();
		s.route(VCF, "contacts2cu", r -> {
			JSONObject u = r.user();
			if (u == null)
				return new JSONObject().put("ok", -1).put("err", CrmServer.NO_LOGIN);
			JSONObject c = new JSONObject(r.s("contact"));
			if (c.optString("name").trim().isEmpty())
				return new JSONObject().put("ok", 0).put("errmsg", "姓名不能为空");
			int id = add(store, u, "cust".equals(r.s("type")), c.optString("name"), c.optString("company"),
					"", c.optString("phone_mobile"), "", c.optString("email_work"),
					c.optString("address_work_street"), c.optString("website"), store.served(r.upfile()));
			return new JSONObject().put("ok", 1).put("cu_id", id);
		});
	}

	/** A company customer is named after the company (the person becomes its contact). */
	private static int add(Store store, JSONObject u, boolean company, String name, String cname, String duty,
			String mobile, String tel, String email, String address, String website, String photo) throws Exception {
		JSONObject cu = new JSONObject().put("com", u.optString("com")).put("owner", u.optString("part"))
				.put("cu_name", company && !cname.isEmpty() ? cname : name).put("type", company ? "1" : "2")
				.put("address", address).put("tel", tel).put("website", website).put("photo", photo);
		int id = store.insert("customers", cu).getInt("id");
		store.insert("contacts", new JSONObject().put("com", u.optString("com")).put("cu_id", id)
				.put("name", name).put("duty", duty).put("mphone", mobile).put("tel", tel).put("email", email));
		return id;
	}
}
