package com.pelsazo.zzb;

import static com.pelsazo.yingdan.Harness.open;
import static com.pelsazo.yingdan.Harness.started;
import static com.pelsazo.yingdan.Harness.text;
import static com.pelsazo.yingdan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsazo.yingdan.Harness;
import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.SearchActivity;
import com.pelsazo.yingdan.YingDanActivity;
import com.pelsazo.yingdan.YingDanWebActivity;
import com.pelsazo.zzb.activity.BuildCustomer_TemplateActivity;
import com.pelsazo.zzb.activity.BuildCustomer_qy;
import com.pelsazo.zzb.activity.SuJiActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Home's quick-create tile (BuildCustomer_qy): types and templates sync, customers are saved. */
@RunWith(RobolectricTestRunner.class)
public class BuildCustomerTest {
	@Rule
	public final Harness.Server server = new Harness.Server();

	/**
	 * Opens the quick-create tile and waits for the type sync, which shows the default type 潜在客户.
	 * Then fills in the customer name.
	 */
	private static BuildCustomer_qy form(YingDanActivity home, String name) throws Exception {
		BuildCustomer_qy qy = Harness.tile(home, R.id.yd_layout_sjkh, BuildCustomer_qy.class);
		waitFor(() -> text(qy, R.id.buildcustomer_qy_tv_zl).equals("潜在客户"));
		((EditText) qy.findViewById(R.id.buildcustomer_qy_et_cusname)).setText(name);
		return qy;
	}

	/**
	 * Saves the form and returns the route the web host was opened with.
	 */
	private static String save(BuildCustomer_qy qy) throws Exception {
		qy.findViewById(R.id.buildcustomer_qy_btn_save).performClick();
		return started(YingDanWebActivity.class).getStringExtra("imgurl");
	}

	@Test
	public void twoCustomersAreCreatedAndFound() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		BuildCustomer_qy qy = form(home, "鸿川商贸");
		((EditText) qy.findViewById(R.id.buildcustomer_qy_et_contactname)).setText("刘云");
		((EditText) qy.findViewById(R.id.buildcustomer_qy_et_mphone)).setText("13900000009");
		qy.findViewById(R.id.buildcustomer_qy_tv_zl).performClick();
		// Row 1 of the type dialog is 意向客户. It is stored as type "1", as checked further down.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("意向客户", text(qy, R.id.buildcustomer_qy_tv_zl));

		// a photo from the gallery
		qy.findViewById(R.id.buildcustomer_qy_icon).performClick();
		// Row 1 of the photo dialog is the gallery. The picked 300x300 bitmap comes back in the
		// "data" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(qy).getNextStartedActivity();
		shadowOf(qy).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

		// template notes, once synced: pick the first template, tick its first choice
		waitFor(() -> qy.getSharedPreferences("UserInfo", 0).getString("buildcustomer_mb", "{}").contains("count"));
		qy.findViewById(R.id.buildcustomer_qy_btn_ydjl).performClick();
		Intent pickIntent = started(BuildCustomer_TemplateActivity.class);
		assertEquals(4, pickIntent.getStringArrayExtra("title").length);
		BuildCustomer_TemplateActivity pick = open(BuildCustomer_TemplateActivity.class, pickIntent);
		((GridView) pick.findViewById(R.id.buildcustomer_template_gview)).performItemClick(null, 0, 0);
		shadowOf(qy).receiveResult(pickIntent, 2, shadowOf(pick).getResultIntent());
		Intent sujiIntent = started(SuJiActivity.class);
		SuJiActivity suji = open(SuJiActivity.class, sujiIntent);
		ExpandableListView list = suji.findViewById(R.id.expandableList);
		list.expandGroup(0);
		// Flat position 1 is the first child of group 0, because the expanded group itself takes
		// position 0.
		list.performItemClick(null, 1, 0);
		String choice = suji.getGroupArray().get(0).getArrChildItem().get(0).getName();
		suji.findViewById(R.id.suji_btn).performClick();
		shadowOf(qy).receiveResult(sujiIntent, 1, shadowOf(suji).getResultIntent());
		assertEquals("首次沟通要点", text(qy, R.id.jl));
		// A single notes block is added for the single ticked choice.
		assertEquals(1, ((LinearLayout) qy.findViewById(R.id.buildcustomer_layout)).getChildCount());

		assertTrue(save(qy).startsWith("#!/c=view&a=customer&id="));
		// The second customer has no photo or notes, so its stored photo is "".
		save(form(home, "鸿川物流"));

		JSONObject first = server.store().find("customers", "cu_name", "鸿川商贸");
		assertEquals("1", first.getString("type"));
		assertTrue(first.getString("photo").startsWith("/system/file.xt?"));
		assertEquals("", server.store().find("customers", "cu_name", "鸿川物流").getString("photo"));
		// Notes are stored in tpl_data under the new customer's id, with template 1 and the ticked
		// choice.
		JSONObject notes = server.store().find("tpl_data", "did", first.getString("id"));
		assertEquals("1", notes.getString("tpl_id"));
		assertEquals(choice, Harness.selected(new JSONArray(notes.getString("data"))));

		SearchActivity search = Harness.tile(home, R.id.image_menu_search, SearchActivity.class);
		ListView hits = Harness.search(search, "鸿川");
		String found = "";
		for (int i = 0; i < hits.getAdapter().getCount(); i++) {
			// The rows are joined as text so both names can be searched in one string.
			found += hits.getAdapter().getItem(i);
		}
		assertTrue(found, found.contains("鸿川商贸") && found.contains("鸿川物流"));
	}

	@Test
	public void withNoTemplateStoredPickingOneSaysSo() throws Exception {
		JSONArray tpls = server.store().table("cu_tpl");
		// The template table is emptied before login, so the sync brings no templates.
		while (tpls.length() > 0) {
			tpls.remove(0);
		}
		BuildCustomer_qy qy = form(Harness.home("zhang", "123456"), "");
		// There is no state to wait on here. About one second of looper time plus real sleep lets
		// the empty sync reply land.
		for (int i = 0; i < 20; i++) { // the template sync's reply
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		qy.findViewById(R.id.buildcustomer_qy_btn_ydjl).performClick();
		assertEquals("沟通要点记录模板为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedDownloadLeavesTheStampSoTheNextSyncFetchesAgain() throws Exception {
		YingDanActivity home = Harness.home("zhang", "123456");
		// With storage removed, the download fails with the 请安装SD卡 toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Harness.tile(home, R.id.yd_layout_sjkh, BuildCustomer_qy.class).finish();
		waitFor(() -> "请安装SD卡".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the types come now; the templates' file is missing, so their stamp stays unsaved
		server.crm().route("/inf/sync/d.xt", "sync_d_rs1", r -> new JSONObject().put("filemd", "gone").put("new_stamp", 7));
		BuildCustomer_qy qy = form(home, "");
		waitFor(() -> "false".equals(ShadowToast.getTextOfLatestToast()));
		// The stamp stays unsaved ("none" as default), so the next sync asks for the templates
		// again.
		assertEquals("none", qy.getSharedPreferences("UserInfo", 0).getString("buildcustomer_lsstamp", "none"));
	}
}
