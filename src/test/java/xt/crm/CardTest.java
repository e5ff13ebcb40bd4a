package xt.crm;

import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.contentprovider.ShakeDataTable;
import com.belnetia.base.contentprovider.SmsQueueTable;
import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.zzb.BusinessCardService;
import com.pelsazo.zzb.activity.CardActivity;
import com.pelsazo.zzb.view.PaiMingPian;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import xt.crm.mobi.vcard.c.activity.BusinessCardActivity;
import xt.crm.mobi.vcard.c.activity.UploadCardIntentService;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * The error text the route below returns for every post, so the session looks expired even
	 * after renewal.
	 */
	private static final String EXPIRED = "内部错误，编号:M00001，NO LOGIN未登录";
	@Rule
	public final Harness.Server server = new Harness.Server();
	private final Application ctx = RuntimeEnvironment.getApplication();

	/** A card as BusinessCardService writes it into the provider once the OCR service has read it. */
	private void captured(String uuid, String name, String cname, int status) {
		ContentValues v = new ContentValues();
		v.put("carduuid", uuid);
		v.put("name", name);
		v.put("cname", cname);
		v.put("mobile1", "13700000001");
		v.put("fields", "100");
		v.put("status", status);
		v.put("localctime", System.nanoTime());
		ctx.getContentResolver().insert(BaseContentProvider.BUSINESSCARD_URI, v);
	}

	/**
	 * The row must exist, because the result of moveToFirst is not checked.
	 */
	private int status(String uuid) {
		Cursor c = ctx.getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI,
				new String[] { "status" }, "carduuid=?", new String[] { uuid }, null);
		c.moveToFirst();
		int s = c.getInt(0);
		c.close();
		return s;
	}

	/** Runs the upload service the app started. */
	private ServiceController<UploadCardIntentService> upload() {
		return Robolectric.buildService(UploadCardIntentService.class, Harness.service(UploadCardIntentService.class))
				.create().startCommand(0, 1);
	}

	@Test
	public void capturedCardsAreListedAndOneBecomesCustomer() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		BusinessCardActivity a = Harness.tile(home, R.id.yd_layout_pmp, BusinessCardActivity.class);

		// the OCR SDK's account check refuses the placeholder key, so no camera opens
		a.findViewById(R.id.businesscard_take).performClick();
		Intent take = Harness.service(BusinessCardService.class);
		assertEquals(BusinessCardService.ACTION_TAKE_CARD, take.getIntExtra("service_action", 0));
		Robolectric.buildService(BusinessCardService.class, take).create().startCommand(0, 1);
		waitFor(() -> "验证失败：无效的AppKey或签名".equals(ShadowToast.getTextOfLatestToast()));
		// The refused account check opens no camera activity.
		assertNull(shadowOf(ctx).getNextStartedActivity());

		// behind the check: two captures, one read and one not
		captured("u-1", "王芳", "星河科技有限公司", 9);
		captured("u-2", "无法识别", "模糊或不是名片", 3);
		ListView list = (ListView) a.findViewById(R.id.businesscard_list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// an unreadable card is not offered for upload
		shadowOf(list).performItemClick(0);
		assertEquals("无法识别", ShadowToast.getTextOfLatestToast());
		assertNull(Harness.service(UploadCardIntentService.class));

		shadowOf(list).performItemClick(1);
		// The first choice adds the card as a company customer.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		upload();
		// Status 10 follows a successful upload.
		waitFor(() -> status("u-1") == 10 && "王芳 添加成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject cu = server.store().find("customers", "cu_name", "星河科技有限公司");
		assertEquals("王芳", server.store().find("contacts", "cu_id", cu.getInt("id")).getString("name"));
		waitFor(() -> "已添加为公司客户".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(android.R.id.text2)).getText().toString()));
	}

	@Test
	public void expiredSessionIsRenewedAndRetriedOnce() throws Exception {
		Harness.home("zhang", "123456");
		SharedPreferences sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String sid = sp.getString("sid", "");
		captured("u-1", "王芳", "星河科技有限公司", 9);
		// With every session gone, the server no longer accepts the stored sid.
		for (JSONObject s : server.store().rows("sessions"))
			server.store().delete("sessions", s);
		UploadCardIntentService.startActionUploadCard(ctx, "u-1", "gr_cust");
		upload();
		waitFor(() -> status("u-1") == 11);
		// A changed sid shows the session was renewed before the retry.
		assertNotEquals(sid, sp.getString("sid", ""));
		// With gr_cust the customer is named after the person.
		assertEquals("王芳", server.store().find("customers", "cu_name", "王芳").getString("cu_name"));

		// still expired after the renewal: one retry, then it gives up
		int[] posts = { 0 };
		server.crm().route("/inf2/vcf.xt", "vcf2cu", r -> {
			posts[0]++;
			return new JSONObject().put("ok", "-1").put("errmsg", EXPIRED);
		});
		captured("u-2", "李强", "", 9);
		UploadCardIntentService.startActionUploadCard(ctx, "u-2", "cust");
		ServiceController<UploadCardIntentService> svc = upload();
		waitFor(() -> shadowOf(svc.get()).isStoppedBySelf());
		assertEquals(2, posts[0]);
		assertEquals(9, status("u-2"));
	}

	@Test
	public void cardWithoutNameIsRefused() throws Exception {
		Harness.home("zhang", "123456");
		// A card with an empty name is refused and keeps its status.
		captured("u-3", "", "星河科技有限公司", 9);
		UploadCardIntentService.startActionUploadCard(ctx, "u-3", "cust");
		upload();
		waitFor(() -> "名片上没有姓名".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, status("u-3"));
	}

	/**
	 * Overlays are windows added through the WindowManager. This gives null while no window holds
	 * the id.
	 */
	private static View overlay(int id) {
		View w = Harness.window(id);
		return w == null ? null : w.findViewById(id);
	}

	@Test
	public void scannedContactBecomesCustomer() throws Exception {
		Harness.home("zhang", "123456");
		Bundle b = new Bundle();
		b.putString("json", new JSONObject().put("name", "").put("phone_mobile", "13800001111")
				.put("company", "东方贸易有限公司").toString());
		File card = new File(ctx.getCacheDir(), "card.jpg");
		Files.write(card.toPath(), "card image".getBytes());
		b.putString("filepath", card.getPath());
		PaiMingPian.showContacts(ctx, b);
		// an expired session is renewed while the UI thread stays free, then the press is retried
		SharedPreferences sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String sid = sp.getString("sid", "");
		for (JSONObject s : server.store().rows("sessions"))
			server.store().delete("sessions", s);
		overlay(R.id.cust).performClick();
		long t0 = System.nanoTime();
		waitFor(() -> !sid.equals(sp.getString("sid", "")));
		// The renewal must finish within 2 s while this test thread waits, so the UI thread is not
		// held.
		assertTrue(System.nanoTime() - t0 < 2_000_000_000L);
		waitFor(() -> overlay(R.id.card_dialog_text) != null);
		// The empty name from the scan is refused with the overlay message.
		assertEquals("姓名不能为空", ((TextView) overlay(R.id.card_dialog_text)).getText().toString());

		((EditText) overlay(R.id.contacts_show_name)).setText("赵六");
		overlay(R.id.cust).performClick();
		waitFor(() -> overlay(R.id.card_dialog2_text) != null);
		JSONObject cu = server.store().find("customers", "cu_name", "东方贸易有限公司");
		assertEquals("赵六", server.store().find("contacts", "cu_id", cu.getInt("id")).getString("name"));
		// The stored photo path serves the bytes of the scanned image.
		try (InputStream in = new URL(Harness.URL + cu.getString("photo")).openStream()) {
			assertEquals("card image", new String(in.readAllBytes()));
		}
		Intent page = Harness.started(com.pelsazo.zzb.DrawerMenuActivity.class);
		assertTrue(page.getStringExtra("imgurl").endsWith("c=view&a=customer&id=" + cu.getInt("id")));

		// any other refusal closes the progress overlay and leaves the form for another try
		int[] posts = { 0 };
		// This refusal is not the expired text, so it must be posted once with no retry.
		server.crm().route("/inf2/vcf.xt", "contacts2cu", r -> {
			posts[0]++;
			return new JSONObject().put("ok", -1).put("err", "服务器忙");
		});
		PaiMingPian.showContacts(ctx, b);
		overlay(R.id.gr_cust).performClick();
		// The form window stays open for another try, and no progress overlay remains.
		waitFor(() -> posts[0] == 1 && Harness.window(R.id.contacts_show_name) != null && !spinning());
	}

	private static boolean spinning() {
		// A window whose root's first child is a ProgressBar counts as the progress overlay.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof android.widget.ProgressBar)
				return true;
		return false;
	}

	@Test
	public void cardAppGoneSinceTheScanShowsTheDownloadHint() throws Exception {
		// The flag records the card app as present at scan time. Its package is not installed in
		// the test.
		ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("名片全能王", true).commit();
		String app = new JSONObject().put("name", "名片全能王").put("pname", "com.intsig.BizCardReader").toString();
		CardActivity a = Robolectric.buildActivity(CardActivity.class,
				new Intent(ctx, CardActivity.class).putExtra("json", new JSONObject().put("0", app).toString())).setup().get();
		a.findViewById(R.id.cardchoose_layout1).performClick();
		assertEquals("请到安卓市场下载名片全能王", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A database of version 1 gets the card table on upgrade; a one-card delete with an OR selection removes that card alone. */
	@Test
	public void upgradedDatabaseKeepsCardsAndDeletesOne() throws Exception {
		// A version 1 database with only the SMS queue and shake tables and no card table.
		SQLiteDatabase v1 = ctx.openOrCreateDatabase("v1.db", 0, null);
		SmsQueueTable.onCreate(v1);
		ShakeDataTable.onCreate(v1);
		v1.setVersion(1);
		v1.close();
		// Switching opens that database through the provider. The card inserts below work only if
		// the upgrade added the card table.
		BaseContentProvider.switchDatabase(ctx, "v1");
		captured("u-1", "王芳", "星河科技有限公司", 3);
		captured("u-2", "李强", "", 9);
		// Row id 1 is u-1. The OR selection matches both rows, yet only that id is removed.
		assertEquals(1, ctx.getContentResolver().delete(ContentUris.withAppendedId(BaseContentProvider.BUSINESSCARD_URI, 1),
				"status=? OR status=?", new String[] { "9", "3" }));
		assertEquals(9, status("u-2"));
	}
}
