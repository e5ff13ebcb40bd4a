package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.pelsazo.ssx.NotesTest;
import com.pelsazo.yingdan.R;
import com.pelsazo.zzb.activity.BuildCustomer_TemplateActivity;

import cn.elrolix.action.doCusSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.CrmServer;
import xt.crm.mobi.c.base.Ctrler;

/** The quick-create customer's requests, run as BuildCustomer_qy runs them (action.doBuildCustomer). */
@RunWith(RobolectricTestRunner.class)
public class BuildCustomerTest {
	private CrmServer server;
	private Application app;
	private SharedPreferences sp;
	private Ctrler ctrler;
	private final List<Object> replies = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = NotesTest.startServer();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		NotesTest.login(app, sp);
		ctrler = Ctrler.getInstance(app);
		ctrler.handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				replies.add(m.obj);
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject run(Object... args) throws Exception {
		int n = replies.size();
		ctrler.doAction("action.doBuildCustomer", args);
		NotesTest.waitFor(() -> replies.size() > n);
		return (JSONObject) replies.get(n);
	}

	@Test
	public void typesAndTemplatesSyncThenTwoCustomersAreSaved() throws Exception {
		String sid = sp.getString("sid", ""), ssn = sp.getString("ssn", ""), ccn = sp.getString("ccn", "");
		JSONObject types = new JSONObject(run(4, sid, ssn, ccn, "0").getString("result"));
		assertEquals("true", run(2, types.getString("filemd")).getString("result"));
		assertEquals("ok", run(5, types.getString("filemd")).getString("result"));
		assertEquals("潜在客户", new JSONObject(sp.getString("buildcustomer_type", "{}")).getJSONObject("0").getString("name"));

		JSONObject tpl = new JSONObject(run(0, sid, ssn, ccn, "1").getString("result"));
		run(2, tpl.getString("filemd"));
		run(3, tpl.getString("filemd"));
		JSONObject mb = new JSONObject(sp.getString("buildcustomer_mb", "{}"));
		assertEquals(4, mb.getInt("count"));

		// the template picker returns the chosen template's data and did
		String[] titles = { "首次沟通要点", "4S店首次沟通要点", "房产行业首次沟通要点", "医疗器械行业" };
		BuildCustomer_TemplateActivity pick = Robolectric.buildActivity(BuildCustomer_TemplateActivity.class,
				new Intent(app, BuildCustomer_TemplateActivity.class).putExtra("title", titles)).setup().get();
		((GridView) pick.findViewById(R.id.buildcustomer_template_gview)).performItemClick(null, 0, 0);
		Intent chosen = shadowOf(pick).getResultIntent();
		String notes = chosen.getStringExtra("jsonStr").replaceFirst("\"F\"", "\"T\"");

		Drawable photo = app.getResources().getDrawable(R.drawable.yd_mb_hq_icon);
		String pic = new File(Environment.getExternalStorageDirectory(), "sjkh.jpg").getPath();
		JSONObject saved = run(1, sid, ssn, ccn, "dtname=customer&tpl_id=" + chosen.getStringExtra("did") + "&cu_name=%E7%BB%BF%E6%BA%90%E5%95%86%E8%B4%B8"
				+ "&m_name=x&type=1&name=%E5%88%98%E4%BA%91&mphone=13900000009&tel=&email=&cu_remark=" + java.net.URLEncoder.encode(notes), pic, photo);
		assertTrue(new JSONObject(saved.getString("result")).getString("url").contains("a=customer"));
		JSONObject plain = run(1, sid, ssn, ccn, "dtname=customer&tpl_id=null&cu_name=%E9%9D%92%E5%B1%B1%E7%89%A9%E6%B5%81&m_name=y&type=0&name=&mphone=&tel=&email=&cu_remark=", "");
		assertTrue(plain.getString("result").contains("url"));
		JSONObject empty = run(1, sid, ssn, ccn, "dtname=customer&tpl_id=null&cu_name=&m_name=&type=0&name=&mphone=&tel=&email=&cu_remark=", "");
		assertEquals("客户名称不能为空", new JSONObject(empty.getString("result")).getString("err"));

		String store = server.store().table("customers").toString();
		assertTrue(store.contains("绿源商贸") && store.contains("青山物流") && store.contains("file.xt?"));
		final Object[] found = new Object[1];
		new doCusSearch(app).cusSearch(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				found[0] = m.obj;
			}
		}, "绿源");
		NotesTest.waitFor(() -> found[0] != null);
		assertTrue(found[0].toString().contains("绿源商贸"));
	}
}
