package xt.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.BusinessCardService;
import com.pelsazo.zzb.view.PaiMingPian;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.CrmServer;
import xt.crm.mobi.vcard.c.activity.BusinessCardActivity;
import xt.crm.mobi.vcard.c.activity.UploadCardIntentService;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
	private CrmServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = start();
		server.store().table("sessions").put(new JSONObject().put("sid", "S1").put("ssn", "N1")
				.put("ccn", "demo").put("part", "1001"));
		ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sid", "S1")
				.putString("ssn", "N1").putString("ccn", "demo").commit();
		// as the login does: this company's card table
		BaseContentProvider.switchDatabase(ctx, "demo1001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The port is shared with other test runs on this machine: wait for it (up to 3 min). */
	static CrmServer start() throws InterruptedException {
		for (int i = 0;; i++) {
			try {
				return CrmServer.start(18080);
			} catch (IllegalStateException e) {
				if (i == 360)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private void card(String uuid, String name, String cname, int status, long time) {
		ContentValues v = new ContentValues();
		v.put("carduuid", uuid);
		v.put("name", name);
		v.put("cname", cname);
		v.put("mobile1", "13700000001");
		v.put("status", status);
		v.put("localctime", time);
		ctx.getContentResolver().insert(BaseContentProvider.BUSINESSCARD_URI, v);
	}

	private int status(String uuid) {
		Cursor c = ctx.getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI,
				new String[] { "status" }, "carduuid=?", new String[] { uuid }, null);
		c.moveToFirst();
		int s = c.getInt(0);
		c.close();
		return s;
	}

	/** Taps a card of the list and adds it as a company customer through the upload service. */
	private void upload(BusinessCardActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.businesscard_list);
		shadowOf(list).performItemClick(position);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d).clickOnItem(0);
		Intent i = shadowOf(a).getNextStartedService();
		Robolectric.buildService(UploadCardIntentService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void recognisedCardBecomesCompanyCustomer() throws Exception {
		card("u-1", "王芳", "星河科技有限公司", 9, 2);
		card("u-2", "无法识别", "模糊或不是名片", 3, 1);
		BusinessCardActivity a = Robolectric.buildActivity(BusinessCardActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.businesscard_list);
		assertEquals(2, list.getAdapter().getCount());

		// an unreadable card is not offered for upload
		shadowOf(list).performItemClick(1);
		assertEquals("无法识别", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedService());

		upload(a, 0);
		await(() -> status("u-1") == 10 && "王芳 添加成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject cu = server.store().find("customers", "cu_name", "星河科技有限公司");
		assertEquals("王芳", server.store().find("contacts", "cu_id", cu.getInt("id")).getString("name"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
		assertEquals("已添加为公司客户", state.getText().toString());
	}

	@Test
	public void cardWithoutNameIsRefused() throws Exception {
		card("u-3", "", "星河科技有限公司", 9, 1);
		BusinessCardActivity a = Robolectric.buildActivity(BusinessCardActivity.class).setup().get();
		upload(a, 0);
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("名片上没有姓名", ShadowToast.getTextOfLatestToast());
		assertEquals(9, status("u-3"));
	}

	private View overlay(int id) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(id) != null)
				return v.findViewById(id);
		return null;
	}

	@Test
	public void scannedContactBecomesCustomer() throws Exception {
		Bundle b = new Bundle();
		b.putString("json", new JSONObject().put("name", "").put("phone_mobile", "13800001111")
				.put("company", "东方贸易有限公司").toString());
		PaiMingPian.showContacts(ctx, b);
		overlay(R.id.cust).performClick();
		await(() -> overlay(R.id.card_dialog_text) != null);
		assertEquals("姓名不能为空", ((TextView) overlay(R.id.card_dialog_text)).getText().toString());

		((EditText) overlay(R.id.contacts_show_name)).setText("赵六");
		overlay(R.id.cust).performClick();
		await(() -> overlay(R.id.card_dialog2_text) != null);
		JSONObject cu = server.store().find("customers", "cu_name", "东方贸易有限公司");
		assertEquals("赵六", server.store().find("contacts", "cu_id", cu.getInt("id")).getString("name"));
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(page.getStringExtra("imgurl").endsWith("c=view&a=customer&id=" + cu.getInt("id")));
	}

	@Test
	public void takingCardChecksOcrAccount() throws Exception {
		BusinessCardActivity a = Robolectric.buildActivity(BusinessCardActivity.class).setup().get();
		a.findViewById(R.id.businesscard_take).performClick();
		Intent i = shadowOf(a).getNextStartedService();
		assertEquals(BusinessCardService.ACTION_TAKE_CARD, i.getIntExtra("service_action", 0));
		Robolectric.buildService(BusinessCardService.class, i).create().startCommand(0, 1);
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("验证失败：无效的AppKey或签名", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
