/*
 * Loads JSON from a file or a string and writes it into local database tables for one owner.
 * jsonFile reads the whole file, replaces the owner's Pr rows with one row per key of its "pr"
 * object, then applies each key of its "su" object as an update to those rows by part. sync_d_cu
 * only returns a file's text. tx_locate_name replaces the owner's office rows with the entries of
 * an object whose values are themselves JSON objects. Errors are printed and swallowed, so callers
 * get no signal that anything failed.
 */
package cn.elrolix.util;

import android.content.Context;

import com.pelsazo.ssx.bean.Pr;
import cn.elrolix.bean.TX_Office;
import com.pelsazo.ssx.db.PrDB;
import cn.elrolix.db.TX_OfficeDB;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static void jsonFile(String name, Context context, String owner) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new FileReader(name));
			while (true) {
				String str = br.readLine();
				if (str == null) {
					break;
				}
				sb.append(str);
			}
			br.close();
			// Lines are joined without separators, which leaves JSON intact because its line
			// breaks are only whitespace.
			JSONObject cu = new JSONObject(sb.toString());

			// "pr" maps part keys to names; the owner's old rows are deleted only when it has at
			// least one key, so an empty object leaves existing rows as they were.
			JSONObject pr = new JSONObject(cu.getString("pr"));
			if (pr.length() > 0) {
				JSONArray prnames = pr.names();
				PrDB prDb = new PrDB(context);
				prDb.deleteAll(owner);
				prDb.close();
				// One Pr instance is refilled and passed to save for each key.
				Pr p = new Pr();
				for (int i = 0; i < prnames.length(); i++) {
					String k = prnames.getString(i);
					String v = pr.getString(k);
					p.setPart(k);
					p.setName(v);
					p.setOwner(owner);
					PrDB prDb1 = new PrDB(context);
					prDb1.save(p);
					prDb1.close();
				}
			}

			// SU
			JSONObject su = new JSONObject(cu.getString("su"));
			if (su.length() > 0) {
				JSONArray sus = su.names();
				for (int i = 0; i < sus.length(); i++) {
					String k = sus.getString(i);
					String v = su.getString(k);
					PrDB prDb1 = new PrDB(context);
					prDb1.updateBypart(k, owner, v);
					prDb1.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static String sync_d_cu(String name) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new FileReader(name));
			while (true) {
				String str = br.readLine();
				if (str == null) {
					break;
				}
				sb.append(str);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		// On a read error the text gathered so far is returned, which may be empty.
		return sb.toString();
	}

	public static void tx_locate_name(String jsonObject, Context context, String owner) {
		try {
			JSONObject obj_tx_office = new JSONObject(jsonObject);
			if (obj_tx_office.length() > 0) {
				TX_OfficeDB tx_officeDB1 = new TX_OfficeDB(context);
				tx_officeDB1.deleteByOwner(owner);
				tx_officeDB1.close();
				JSONArray prnames = obj_tx_office.names();
				TX_Office tx_office = new TX_Office();
				for (int i = 0; i < prnames.length(); i++) {
					String k = prnames.getString(i);
					String tx_locate = obj_tx_office.getString(k);

					// An entry that cannot be read is skipped, as one without eight keys is, so the
					// other offices are still saved.
					try {
						if (tx_locate.length() > 0) {

							JSONObject obj_tx_locate = new JSONObject(obj_tx_office.getString(k));

							// Only entries with exactly eight keys are saved; for example, an
							// entry carrying a ninth field is skipped even if all needed keys are
							// present. Longitude and latitude fall back to 0 when missing or not
							// numeric, while a missing string key throws and skips the entry.
							if (obj_tx_locate.length() == 8) {
								tx_office.setOwner(owner);
								tx_office.setName(obj_tx_locate.getString("name") + "");
								tx_office.setAddr(obj_tx_locate.getString("addr") + "");
								tx_office.setLongitude(obj_tx_locate.optDouble("longitude", 0));
								tx_office.setLatitude(obj_tx_locate.optDouble("latitude", 0));
								tx_office.setRange(obj_tx_locate.getString("range") + "");
								tx_office.setWork_start(obj_tx_locate.getString("work_start") + "");
								tx_office.setWork_end(obj_tx_locate.getString("work_end") + "");
								tx_office.setNote(obj_tx_locate.getString("note") + "");
								TX_OfficeDB tx_officeDB = new TX_OfficeDB(context);
								tx_officeDB.save(tx_office);
								tx_officeDB.close();

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
		}
	}
}
