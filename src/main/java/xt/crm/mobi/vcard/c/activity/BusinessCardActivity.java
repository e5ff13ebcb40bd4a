package xt.crm.mobi.vcard.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.contentprovider.BusinessCardTable;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.BusinessCardService;
import com.pelsazo.zzb.broadcast.ContactsObserver;
import com.pelsazo.zzb.view.PaiMingPian;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;

/**
 * 拍名片: takes cards with the OCR camera (BusinessCardService) and lists the cards of the
 * businesscard table; a recognised card (READY) is added as a company or personal customer by
 * UploadCardIntentService. 名片应用 takes cards with a card-scanner app instead (PaiMingPian).
 */
public class BusinessCardActivity extends BaseActivity {
	/**
	 * Indexed by the row's status column; the 12 entries cover 0..11, and any other value shows an
	 * empty state.
	 */
	static final String[] STATUS = { "上传中", "上传失败", "识别中", "无法识别", "已识别", "识别超时",
			"识别中", "上传中", "上传失败", "已识别", "已添加为公司客户", "已添加为个人客户" };

	private ListView list;
	private TextView empty;
	private final ArrayList<HashMap<String, Object>> cards = new ArrayList<HashMap<String, Object>>();
	/**
	 * The Handler is made on the main thread that builds the activity, so load() runs there and
	 * can touch the views.
	 */
	private final ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			load();
		}
	};

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.businesscard);
		list = (ListView) findViewById(R.id.businesscard_list);
		empty = (TextView) findViewById(R.id.businesscard_empty);
		findViewById(R.id.businesscard_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessCardService.startService(BusinessCardActivity.this,
						BusinessCardService.ACTION_TAKE_CARD);
			}
		});
		findViewById(R.id.businesscard_apps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a card-scanner app saves each card as a contact, which is then offered for upload
				ContactsObserver.startContactsObserver(BusinessCardActivity.this);
				// The contacts observer is started before the scanner app opens, so the contacts
				// it saves are seen.
				new PaiMingPian(BusinessCardActivity.this);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> card = cards.get(position);
				// Only a recognised card can be added; any other state is shown as a toast.
				if ((Integer) card.get("status") == BusinessCardTable.READY)
					upload((String) card.get("carduuid"));
				else
					Toast.makeText(getApplicationContext(), (String) card.get("state"),
							Toast.LENGTH_SHORT).show();
			}
		});
		// Passing true also reports changes to single-row URIs below the table URI, so any card
		// update reloads the list.
		getContentResolver().registerContentObserver(BaseContentProvider.BUSINESSCARD_URI, true,
				observer);
		load();
	}

	@Override
	protected void onDestroy() {
		// Paired with the register in setContent; the observer holds the activity, so it must not
		// outlive it.
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	private void upload(final String uuid) {
		new AlertDialog.Builder(this).setTitle("添加为")
				.setItems(new String[] { "公司客户", "个人客户" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UploadCardIntentService.startActionUploadCard(BusinessCardActivity.this,
								uuid, which == 0 ? "cust" : "gr_cust");
					}
				}).show();
	}

	private void load() {
		// The list is rebuilt on every change, so old rows are dropped first.
		cards.clear();
		Cursor c = getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI,
				new String[] { "carduuid", "name", "cname", "status" }, null, null,
				"localctime desc");
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, Object> card = new HashMap<String, Object>();
				int status = c.getInt(3);
				card.put("carduuid", c.getString(0));
				// Null parts become empty: a null name with cname "X" gives " X".
				card.put("title", (c.getString(1) == null ? "" : c.getString(1)) + " "
						+ (c.getString(2) == null ? "" : c.getString(2)));
				card.put("status", status);
				card.put("state", status >= 0 && status < STATUS.length ? STATUS[status] : "");
				cards.add(card);
			}
			c.close();
		}
		empty.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
		list.setAdapter(new SimpleAdapter(this, cards, android.R.layout.simple_list_item_2,
				new String[] { "title", "state" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
