/*
 * Applies one sync payload file to the local databases for the given owner part. The file is read
 * into one string and parsed as a JSON object. Its "pr" map replaces the owner's Pr rows, and its
 * "su" map then updates those rows. Its numbered entries are then applied, one at a time by did,
 * to the quick record or record suggest tables. Any exception stops processing at that point and
 * leaves the writes already made in place.
 */
package com.pelsazo.ssx.util;

import android.content.Context;
import android.database.Cursor;

import com.pelsazo.ssx.bean.Pr;
import com.pelsazo.ssx.bean.Record_Suggest;
import com.pelsazo.ssx.db.PrDB;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Record_SuggestDB;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * Scratch values for the current entry, shared by all calls and overwritten by each entry that
	 * sets them.
	 */
	private static int did;
	private static long last_modify;
	private static String title;
	private static String data;
	private static String com_name;
	
	public static void jsonFile(String path,Context context,String part){
		try {
			BufferedReader from = new BufferedReader(new FileReader(path));
			StringBuffer bu = new StringBuffer();
			String line="";
			// Lines are appended without separators, so the text is parsed as one continuous
			// string.
			while((line=from.readLine())!=null){
				bu.append(line);
			}
			from.close();
			JSONObject jo = new JSONObject(bu.toString());
			JSONObject pr = new JSONObject(jo.getString("pr"));
			if(pr.length()>0){
				JSONArray prnames = pr.names();
				PrDB prDb = new PrDB(context);
				// The owner's existing Pr rows are cleared before the loop, so the saved set
				// matches the payload's keys; an empty "pr" map skips both steps and keeps the old
				// rows.
				prDb.deleteAll(part);
				prDb.close();
				// One Pr object is reused, and each iteration resets all three of its fields
				// before saving it.
				Pr p = new Pr();
				for(int j=0;j<prnames.length();j++){
					String name = prnames.getString(j);
					String personName = pr.getString(name);
					p.setPart(name);
					p.setName(personName);
					p.setOwner(part);
					PrDB prDb1 = new PrDB(context);
					prDb1.save(p);
					prDb1.close();
				}
			}
			JSONObject su = new JSONObject(jo.getString("su"));
			if(su.length()>0){
				JSONArray s_u= su.names();
				for(int k=0;k<s_u.length();k++){
					String name = s_u.getString(k);
					String phone = su.getString(name);
					PrDB prDb1 = new PrDB(context);
					// Runs after the "pr" rows are rebuilt, passing each key, the owner part and
					// the key's value to updateBypart.
					prDb1.updateBypart(name,part,phone);
					prDb1.close();
				}
			}
			// Entries are read from the string keys "0", "1" and so on; with count 5 the loop
			// reads only "0" and "1".
			for(int i=0;i<jo.getInt("count")-3;i++){
				JSONObject job = new JSONObject(jo.getString(i+""));
				String dtname = job.getString("dtname");
				int dflag = job.getInt("dflag");
				if(dtname.equals("quick_record")){
					QuickDB quickDB = new QuickDB(context);
					// dflag 0 writes the row's fields onto the record with this did, dflag 1
					// deletes it, and any other value leaves it untouched.
					if(dflag == 0){
						did = job.getInt("did");
						JSONObject row = new JSONObject(job.getString("row"));
						last_modify = row.getLong("last_modify");
						title = row.getString("title");
						data = row.getString("data");
						com_name = row.getString("com_name");
						quickDB.updataByDid(did,last_modify,title,data,com_name);
					}
					else if(dflag == 1){
						did = job.getInt("did");
						quickDB.deleteByDid(did);
					}
					quickDB.close();
					continue;
				}
				else if(dtname.equals("record_suggest")){
					JSONObject row = new JSONObject(job.getString("row"));
					Record_SuggestDB record_SuggestDB = new  Record_SuggestDB(context);
					int status = row.getInt("status");
					// status 1 inserts or updates by did, status 0 and 2 both delete, and other
					// values do nothing.
					if(status == 1){
						Record_Suggest record_Suggest = new Record_Suggest();
						int count=0;
						// A failing lookup leaves count at 0, so the row is saved as new.
						try{
							int did1 = job.getInt("did");
							Cursor cur = record_SuggestDB.selectByDid(did1);
							count = cur.getCount();
							cur.close();
						}catch(Exception e){
							
						}
						// count 0 means no stored row has this did, so a new one is saved with the
						// did set; otherwise the existing row is updated in place.
						if(count==0){
							record_Suggest.setCategory(row.getString("category"));
							record_Suggest.setData(row.getString("data"));
							record_Suggest.setCreate_date(row.getString("create_date"));
							record_Suggest.setLast_modify(row.getString("last_modify"));
							record_Suggest.setOwner(row.getString("owner"));
							record_Suggest.setDtname(job.getString("dtname"));
							record_Suggest.setDid(job.getInt("did"));
							record_SuggestDB.save(record_Suggest);
						}else{
							record_Suggest.setCategory(row.getString("category"));
							record_Suggest.setData(row.getString("data"));
							record_Suggest.setCreate_date(row.getString("create_date"));
							record_Suggest.setLast_modify(row.getString("last_modify"));
							record_Suggest.setOwner(row.getString("owner"));
							record_Suggest.setDtname(job.getString("dtname"));
							record_SuggestDB.updateByDid(record_Suggest,job.getInt("did"));
						}
					}
					else if(status == 0){
						did = job.getInt("did");
						record_SuggestDB.deleteByDid(did);
					}
					else if(status == 2){
						did = job.getInt("did");
						record_SuggestDB.deleteByDid(did);
					}
					record_SuggestDB.close();
					continue;
				}else if(dtname.equals("request_power")){
					continue;
				}else{
					continue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
