/*
 * Backs a list view whose rows are maps, each holding a Record, CTI, Customer and Contact under
 * fixed string keys. getView builds a fresh row for each position, filling it with the record's
 * number, time and count and the contact's name. Tapping a row opens a FloatUtil popup for that
 * record's number, carrying the same entry's CTI, contact and customer.
 */
package com.pelsazo.cti.c.cti.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsazo.cti.c.base.Ctrler;
import com.pelsazo.cti.m.bean.CTI;
import com.pelsazo.cti.m.bean.Contact;
import com.pelsazo.cti.m.bean.Customer;
import com.pelsazo.cti.m.bean.Record;
import com.pelsazo.cti.o.util.tool.FloatUtil;
import com.pelsazo.yingdan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatRecordAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Activity context;

	public FloatRecordAdapter(Activity context,ArrayList<HashMap<String, Object>> list, Ctrler ctrler) {
		this.context=context;
		// Keeps the caller's list itself rather than a copy, so getCount and getView read whatever
		// that list holds when they run.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.floatreocrdadapter, null);
		// Every map needs "record" and "contact" entries, since their fields are read below; cti
		// and customer are only handed on to the popup and may be null as far as this method is
		// concerned.
		final Record record=(Record) list.get(position).get("record");
		final CTI cti=(CTI) list.get(position).get("cti");
		final Customer customer=(Customer) list.get(position).get("customer");
		final Contact contact=(Contact) list.get(position).get("contact");
		TextView number=(TextView) view.findViewById(R.id.float_record_number);
		number.setText(record.number);
		TextView name=(TextView) view.findViewById(R.id.float_record_name);
		name.setText(contact.name);
		
		TextView time=(TextView) view.findViewById(R.id.float_record_time);
		time.setText("最新来电："+record.time);
		TextView count=(TextView) view.findViewById(R.id.float_record_count);
		// The count is shown with a suffix appended, e.g. a count of 3 yields "3次".
		count.setText(record.count+"次");
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener uses the final locals captured for this position, so each row opens
				// the popup for its own entry.
				new FloatUtil(context,false).show(record.number, false, cti, contact, customer);
			}
		});
		return view;
	}

}
