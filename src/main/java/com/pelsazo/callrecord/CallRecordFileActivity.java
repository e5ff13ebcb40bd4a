package com.pelsazo.callrecord;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.service.MainService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The recorded calls (MP3 files of MainService.RECORD_PATH), newest first; a tap plays one. */
public class CallRecordFileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callrecordfile);
		final ArrayList<String> names = new ArrayList<String>();
		// list() returns null when the folder is missing or unreadable; names then stays empty and
		// the empty view shows.
		String[] files = new File(MainService.RECORD_PATH).list();
		if (files != null) {
			names.addAll(Arrays.asList(files));
			// Descending by name; this is newest first only while file names sort by time.
			Collections.sort(names, Collections.reverseOrder());
		}
		ListView list = (ListView) findViewById(R.id.callrecordfile_list);
		list.setEmptyView(findViewById(R.id.callrecordfile_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// names is the adapter's own list, so position indexes it directly.
				i.setDataAndType(Uri.fromFile(new File(MainService.RECORD_PATH, names.get(position))), "audio/mpeg");
				startActivity(i);
			}
		});
	}
}
