package com.pelsazo.zzb.broadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.pelsazo.zzb.view.PaiMingPian;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Waits for the next contact added to the phone (a card-scanner app saves each scanned card as a
 * contact), then stops watching and offers it for upload through PaiMingPian.showContacts with
 * its fields as json and its photo (the card image) as filepath.
 */
public class ContactsObserver extends ContentObserver {
	private static ContactsObserver observer;
	private Context context;
	private long lastId;

	public static synchronized void startContactsObserver(Context context) {
		if (observer == null) {
			observer = new ContactsObserver(context.getApplicationContext());
			context.getContentResolver().registerContentObserver(
					ContactsContract.RawContacts.CONTENT_URI, true, observer);
		}
	}

	private ContactsObserver(Context context) {
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
		lastId = newestContact();
	}

	private long newestContact() {
		Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { "MAX(" + ContactsContract.RawContacts._ID + ")" }, null, null, null);
		long id = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
			c.close();
		}
		return id;
	}

	@Override
	public void onChange(boolean selfChange) {
		long id = newestContact();
		if (id <= lastId) {
			return;
		}
		synchronized (ContactsObserver.class) {
			context.getContentResolver().unregisterContentObserver(this);
			observer = null;
		}
		Bundle bundle = new Bundle();
		JSONObject json = new JSONObject();
		String filepath = "";
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, null,
				Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(id) }, null);
		try {
			while (c != null && c.moveToNext()) {
				String mime = c.getString(c.getColumnIndex(Data.MIMETYPE));
				String data1 = c.getString(c.getColumnIndex(Data.DATA1));
				if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					json.put("name", data1);
				} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					if (!json.has("phone_mobile")) json.put("phone_mobile", data1);
				} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					json.put("company", data1);
				} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
					json.put("email_work", data1);
				} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					json.put("address_work_street", data1);
				} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
					json.put("website", data1);
				} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
					byte[] photo = c.getBlob(c.getColumnIndex(CommonDataKinds.Photo.PHOTO));
					if (photo != null) {
						File f = new File(context.getCacheDir(), "card_" + id + ".jpg");
						FileOutputStream out = new FileOutputStream(f);
						out.write(photo);
						out.close();
						filepath = f.getPath();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		bundle.putString("json", json.toString());
		bundle.putString("filepath", filepath);
		PaiMingPian.showContacts(context, bundle);
	}
}
