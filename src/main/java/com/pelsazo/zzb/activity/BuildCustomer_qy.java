/*
 * Lets the user quick-create a customer from a name, contact details, a chosen type, an optional
 * photo and a set of checked note items from a template, then uploads them through ctrler.doAction
 * and opens the returned page in YingDanWebActivity. On start it asks for the customer-type data.
 * Through a chain of handler replies, it downloads and unpacks type and template files only when
 * the server stamp differs from the one saved in BaseSP. The handler, onClick and onActivityResult
 * share fields such as filemd, CurrentFile, the pending stamps, tv_zl_num, jsonStr and tpl_id, so
 * each reply or result acts on whatever an earlier step left there. Template picking runs
 * BuildCustomer_TemplateActivity and then SuJiActivity, and the photo comes back from the camera
 * plus a crop, or from a cropping gallery pick.
 */
package com.pelsazo.zzb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;

import com.pelsazo.yingdan.R;
import com.pelsazo.yingdan.YingDanWebActivity;
import com.pelsazo.ssx.bean.QuickNoteItem;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.view.PhotoEditorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.PhoneInfo;

/**
 * Form screen; ctrler comes from the base class, and its handler receives every server reply this
 * class reacts to.
 */
public class BuildCustomer_qy extends BaseActivity implements View.OnClickListener {
    private EditText et_cusname; // 客户名称
    private EditText et_contactname; // 联系人姓名
    private EditText et_mphone; // 手机
    private EditText et_tphone; // 固定电话
    private EditText et_email; // 邮件
    private Button btn_save; // 保存

    private Button btn_ydjl;// 请核对业单录入
    private ImageView btn_back;// 返回
    private PhotoEditorView mEditor;// 头像

    private TextView tv_zl;// 类型

    /**
     * Created anew on each save press; hidden by the upload reply or by the JSON-error path of the
     * handler.
     */
    ProgressDialog pd;
    /**
     * Its sp field stores the session values sid, ssn and ccn, the login fields, the two sync
     * stamps and the cached type and template JSON.
     */
    BaseSP preferences;

    private TextView categoryText;

    private TextView tv_yd;

    /**
     * File id from the latest sync reply. The getFile request uses it and so does the follow-up
     * unpack action, so a newer sync reply replaces the file that is still pending.
     */
    String filemd = "";
    /**
     * Note-item JSON array text returned by SuJiActivity; parsed by getListData and sent
     * URL-encoded as cu_remark. It is empty until a template result arrives.
     */
    String jsonStr = "";
    String category = "";

    /**
     * Taken from the "did" extra of a template result. Before any template is chosen it is null,
     * and string concatenation writes it as the text null into the upload body.
     */
    private String tpl_id;// 模板id

    /**
     * Same external-storage file that doTakePhoto has the camera write to and that the camera
     * branch of onActivityResult crops.
     */
    String picPath = Environment.getExternalStorageDirectory() + "/sjkh.jpg";

    // handler
    private final int sync_d_rs1 = 0;
    /**
     * These codes are passed to ctrler.doAction as the action kind. sync_d_rs1 and sync_d_cu_type
     * also serve as CurrentFile markers; the unpack step after a type download uses the literal 5.
     */
    private final int quickCustomerUploadType = 1;
    private final int getFile = 2;
    private final int doUncompressFile = 3;
    private final int sync_d_cu_type = 4;

    /**
     * Holds one inflated row per selected note item; it is cleared and rebuilt on each
     * SuJiActivity result.
     */
    LinearLayout ydContainer;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.buildcustomer_qy);

        preferences = new BaseSP(ctrler);
        ydContainer = (LinearLayout) findViewById(R.id.buildcustomer_layout);

        btn_save = (Button) findViewById(R.id.buildcustomer_qy_btn_save);
        btn_back = (ImageView) findViewById(R.id.buildcustomer_qy_btn_back);
        btn_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        et_cusname = (EditText) findViewById(R.id.buildcustomer_qy_et_cusname);

        tv_zl = (TextView) findViewById(R.id.buildcustomer_qy_tv_zl);
        tv_zl.setOnClickListener(this);
        img_zl = (ImageView) findViewById(R.id.buildcustomer_zl_img);
        img_zl.setOnClickListener(this);

        et_contactname = (EditText) findViewById(R.id.buildcustomer_qy_et_contactname);
        et_mphone = (EditText) findViewById(R.id.buildcustomer_qy_et_mphone);
        et_tphone = (EditText) findViewById(R.id.buildcustomer_qy_et_tphone);
        et_email = (EditText) findViewById(R.id.buildcustomer_qy_et_email);

        categoryText = (TextView) findViewById(R.id.jl);

        btn_ydjl = (Button) findViewById(R.id.buildcustomer_qy_btn_ydjl);
        btn_ydjl.setOnClickListener(this);

        mEditor = (PhotoEditorView) findViewById(R.id.buildcustomer_qy_icon);
        mEditor.setOnClickListener(this);
        // Each reply arrives as a Message whose obj is a JSONObject with "cmd" and "result". The
        // branches chain type-stamp check, file download, unpack or refresh, template sync and the
        // upload reply.
        ctrler.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Messages with a null obj or a non-JSONObject obj are ignored. The type is
                // checked by simple class name.
                if (msg.obj != null && msg.obj.getClass().getSimpleName().equals("JSONObject")) {
                    String cmd;
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        cmd = obj.getString("cmd");

                        Log.i("##debug", "buildCustomer_cmd: " + cmd);

                        if (cmd.equals("sync_d_cu_type")) { // 同步
                            // The type-sync result is JSON text carrying filemd and new_stamp.
                            JSONObject result = new JSONObject(obj.getString("result"));

                            filemd = result.getString("filemd"); // 文件形式获取同步数据
                            String lastSyncStamp = result.getString("new_stamp");
                            // 判断是否需要同步
                            String ls_stamp = preferences.sp.getString("buildcustomer_lsstamp_type", "0");

                            // Stamps are compared as doubles and any difference starts a download.
                            // For example, new_stamp "1700" against the default "0" gives 1700 >
                            // 0, while "12" and "12.0" count as equal and skip it.
                            if (Math.abs(Double.parseDouble(lastSyncStamp) - Double.parseDouble(ls_stamp)) > 0) {// 需要同步！
                                ctrler.doAction("action.doBuildCustomer", getFile, filemd);

                                // CurrentFile tells the getFile reply which chain to continue.
                                // typeStamp reaches prefs only after refresh_type reports ok, so
                                // an interrupted chain is retried on the next start.
                                CurrentFile = sync_d_cu_type; // 标记文件类型
                                typeStamp = lastSyncStamp; // 类型存好后才保存
                            }
                        } else if (cmd.equals("sync_d_rs1")) { // 同步
                            JSONObject result = new JSONObject(obj.getString("result"));

                            filemd = result.getString("filemd"); // 文件形式获取同步数据
                            String lastSyncStamp = result.getString("new_stamp");
                            // 判断是否需要同步
                            String ls_stamp = preferences.sp.getString("buildcustomer_lsstamp", "0");

                            // Same check, against the template stamp kept under
                            // buildcustomer_lsstamp.
                            if (Math.abs(Double.parseDouble(lastSyncStamp) - Double.parseDouble(ls_stamp)) > 0) {// 需要同步！
                                ctrler.doAction("action.doBuildCustomer", getFile, filemd);

                                CurrentFile = sync_d_rs1; // 标记文件类型
                                // Kept in memory until the getFile reply for this download reports
                                // success.
                                mbStamp = lastSyncStamp; // 文件下载后才保存
                            }
                        } else if (cmd.equals("sync_u_qcu")) {

                            // Upload reply: the progress dialog goes away and save, disabled
                            // during the upload, is enabled again.
                            if (pd != null)
                                pd.hide();

                            btn_save.setEnabled(true);

                            JSONObject result = new JSONObject(obj.getString("result"));
                            Log.i("##debug", "sync_u_qcu " + result.toString());

                            // Server base URL plus the returned path. goUrl then strips it to what
                            // the web activity gets, and finish() removes this form from the back
                            // stack.
                            String url = ctrler.getSystemProperty("URL") + result.getString("url");

                            Intent intent = new Intent();
                            intent.setClass(BuildCustomer_qy.this, YingDanWebActivity.class);
                            intent.putExtra("imgurl", goUrl(url));
                            intent.putExtra("title", "速建客户");
                            startActivity(intent);
                            finish();
                        } else if (cmd.equals("getFile")) {
                            // "true" means the requested file was fetched; any other text is shown
                            // as a toast.
                            if (obj.getString("result").equals("true")) {// 获取md文件成功！

                                if (CurrentFile == sync_d_rs1) { // 同步跟进、
                                    ctrler.doAction("action.doBuildCustomer", doUncompressFile, filemd);
                                    // The template stamp is saved right after the unpack is
                                    // requested, without waiting for a reply to it.
                                    preferences.sp.edit().putString("buildcustomer_lsstamp", mbStamp).commit();

                                } else if (CurrentFile == sync_d_cu_type) {
                                    // After the type file, action 5 runs on it and the template
                                    // sync is requested with "1" as its stamp argument instead of
                                    // the stored template stamp. A refresh_type reply later saves
                                    // typeStamp.
                                    ctrler.doAction("action.doBuildCustomer", 5, filemd);
                                    ctrler.doAction("action.doBuildCustomer", sync_d_rs1, preferences.sp.getString("sid", ""),
                                            preferences.sp.getString("ssn", ""), preferences.sp.getString("ccn", ""), "1");

                                }

                            } else {
                                Toast.makeText(BuildCustomer_qy.this, obj.getString("result"), Toast.LENGTH_LONG).show();
                            }
                        } else if (cmd.equals("AutoLogin")) {
                            // After a successful auto-login the whole chain restarts from the type
                            // sync, using the saved type stamp.
                            if (obj.getString("result").equals("登录成功")) {
                                // 登陆成功 再次同步
                                ctrler.doAction("action.doBuildCustomer", sync_d_cu_type, preferences.sp.getString("sid", ""),
                                        preferences.sp.getString("ssn", ""), preferences.sp.getString("ccn", ""),
                                        preferences.sp.getString("buildcustomer_lsstamp_type", "0"));

                            }
                        } else if (cmd.equals("refresh_type")) {
                            // Only now is the new type stamp persisted, and the selector is
                            // reloaded from the refreshed cache so tv_zl shows the new first
                            // entry.
                            if (obj.getString("result").equals("ok")) {
                                preferences.sp.edit().putString("buildcustomer_lsstamp_type", typeStamp).commit();
                                initZLitem(); // 下拉框 类型

                            }
                        } else if (cmd.equals("interent")) {
                            Toast.makeText(BuildCustomer_qy.this, obj.getString("result"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply missing an expected field lands here. Error replies carry
                        // "result" as JSON text with an "err" field, and the dialog is hidden so
                        // it does not stay up after a failed upload.
                        if (pd != null)
                            pd.hide();
                        JSONObject result = null;
                        try {
                            result = new JSONObject(obj.getString("result"));
                            String err = result.getString("err");
                            // A not-logged-in error triggers an auto-login with the stored user,
                            // com and pass. Its AutoLogin reply then restarts the sync.
                            if (err.equals("NO LOGIN未登录")) {
                                Toast.makeText(BuildCustomer_qy.this, "正在进行自动登录  稍后", Toast.LENGTH_LONG).show();

                                // 获取屏幕xy
                                Display display = getWindowManager().getDefaultDisplay();
                                // Phone info with the screen size appended; a 720 by 1280 display
                                // gives a string ending "&x=720&y=1280". The size is also saved
                                // under x and y.
                                String sysInfo = PhoneInfo.getPhoneInfo(BuildCustomer_qy.this) + "&x=" + display.getWidth() + "&y=" + display.getHeight();
                                preferences.sp.edit().putInt("x", display.getWidth()).commit();
                                preferences.sp.edit().putInt("y", display.getHeight()).commit();

                                ctrler.doAction("action.doAutoLogin", preferences.sp.getString("user", ""),
                                        preferences.sp.getString("com", ""), preferences.sp.getString("pass", ""), sysInfo);
                            } else {
                                // The no-data error is what an unchanged sync returns, so only
                                // other errors are shown.
                                if (!err.equals("NO DATA NEED SYNC|没有数据可同步"))
                                    Toast.makeText(BuildCustomer_qy.this, err, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e1) {
                            // Fallbacks when "result" has no "err": show the parsed result text.
                            // If result was never parsed, it is null, the call throws, and the raw
                            // result string is shown. If that is missing too, the whole reply is
                            // shown.
                            try {
                                Toast.makeText(BuildCustomer_qy.this, result.toString() + ".", Toast.LENGTH_LONG).show();
                            } catch (Exception e2) {
                                try {
                                    Toast.makeText(BuildCustomer_qy.this, obj.getString("result") + ".", Toast.LENGTH_LONG).show();
                                } catch (JSONException e3) {
                                    Toast.makeText(BuildCustomer_qy.this, obj.toString() + ".", Toast.LENGTH_LONG).show();
                                }
                            }


                        }
                    }

                }
            }
        };

		/*
         * 同步跟进用户信息：sid；ssn；ccn
		 */
        ctrler.doAction("action.doBuildCustomer", sync_d_cu_type, preferences.sp.getString("sid", ""), preferences.sp.getString("ssn", ""),
                preferences.sp.getString("ccn", ""), preferences.sp.getString("buildcustomer_lsstamp_type", "0"));


        // Fills the type selector from the cached list straight away; a later refresh_type reply
        // reloads it.
        initZLitem(); // 下拉框 类型
    }

    /**
     * Every occurrence of each piece is removed in turn. For url = base + "/mx/run/page", removing
     * base gives "/mx/run/page", removing "/mx/" gives "run/page", and removing "run/" gives
     * "page".
     */
    private String goUrl(String url) {
        String baseUrl = BaseUtils.getLocalProperty("URL", this);
        String mxPath = "/mx/";
        String runPath = "run/";
        return url.replace(baseUrl, "").replace(mxPath, "").replace(runPath, "");
    }

    /**
     * The cache is an object keyed "0", "1", and so on, where each value is parsed again as an
     * object with "name" and "num". For {"0": {name "A", num "5"}}, items becomes ["A"], tv_zl
     * shows A and tv_zl_num becomes 5.
     */
    private void initZLitem() { // 下拉框 类型
        try {
            zl_item = new JSONObject(preferences.sp.getString("buildcustomer_type", "{}"));
            Log.i("##debug", zl_item.toString());
            if (zl_item.length() > 0) {
                items = new CharSequence[zl_item.length()];
                for (int index = 0; index < zl_item.length(); index++) {
                    // A missing key throws out of the loop; entries not yet filled stay null.
                    JSONObject zl_item_c = new JSONObject(zl_item.getString(index + ""));
                    items[index] = zl_item_c.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With an empty cache, items keeps its earlier value. On a first run with nothing cached,
        // tv_zl is left as is and tv_zl_num stays 0.
        if (items != null && items.length > 0) {
            tv_zl.setText(items[0]);

            try {
                if (zl_item.length() > 0) {
                    // Defaults the type number to the first entry's num so it matches the text
                    // just shown.
                    tv_zl_num = Integer.parseInt(new JSONObject(zl_item.getString("0")).getString("num"));

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * -1 until the first download is requested; the getFile branch only acts on the two sync
     * markers.
     */
    int CurrentFile = -1;

    /**
     * Held until the matching data is stored, so the saved stamp never runs ahead of the cached
     * data.
     */
    String typeStamp, mbStamp; // 服务器的新时间戳，数据存好后再保存

    /**
     * Sent as the type field of the upload; it stays at the int default 0 when no types are
     * cached.
     */
    int tv_zl_num; // 类型编号

    JSONObject zl_item;

    /**
     * Display names in key order; list index i maps back to key i in selectZL.
     */
    CharSequence[] items;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buildcustomer_qy_btn_back:
                finish();
                break;
            case R.id.buildcustomer_qy_btn_save:// 保存
                // Save stays disabled until the upload reply arrives, so repeated presses do not
                // send the form again while it waits.
                pd = new ProgressDialog(BuildCustomer_qy.this);
                pd.setMessage("正在进行数据上传...");
                pd.show();

                btn_save.setEnabled(false);

                // A drawable exactly 80 high and 100 wide sends the form with an empty extra
                // argument and no picture. Any other size also passes picPath and the drawable.
                if (mEditor.getDrawable().getIntrinsicHeight() == 80 && mEditor.getDrawable().getIntrinsicWidth() == 100) {
                    // Form-encoded body: cu_name and m_name both come from the customer name, and
                    // tpl_id is not encoded. The one-argument URLEncoder.encode uses the platform
                    // default charset.
                    ctrler.doAction("action.doBuildCustomer", quickCustomerUploadType, preferences.sp.getString("sid", ""),
                            preferences.sp.getString("ssn", ""), preferences.sp.getString("ccn", ""),
                            "dtname=customer&tpl_id=" + tpl_id + "&cu_name=" + URLEncoder.encode(et_cusname.getText().toString()) + "&m_name="
                                    + URLEncoder.encode(et_cusname.getText().toString()) + "&type=" + URLEncoder.encode(tv_zl_num + "") + "&name="
                                    + URLEncoder.encode(et_contactname.getText().toString()) + "&mphone="
                                    + URLEncoder.encode(et_mphone.getText().toString()) + "&tel=" + URLEncoder.encode(et_tphone.getText().toString())
                                    + "&email=" + URLEncoder.encode(et_email.getText().toString()) + "&cu_remark=" + URLEncoder.encode(jsonStr), "");

                } else {

                    ctrler.doAction("action.doBuildCustomer", quickCustomerUploadType, preferences.sp.getString("sid", ""),
                            preferences.sp.getString("ssn", ""), preferences.sp.getString("ccn", ""),
                            "dtname=customer&tpl_id=" + tpl_id + "&cu_name=" + URLEncoder.encode(et_cusname.getText().toString()) + "&m_name="
                                    + URLEncoder.encode(et_cusname.getText().toString()) + "&type=" + URLEncoder.encode(tv_zl_num + "") + "&name="
                                    + URLEncoder.encode(et_contactname.getText().toString()) + "&mphone="
                                    + URLEncoder.encode(et_mphone.getText().toString()) + "&tel=" + URLEncoder.encode(et_tphone.getText().toString())
                                    + "&email=" + URLEncoder.encode(et_email.getText().toString()) + "&cu_remark=" + URLEncoder.encode(jsonStr),
                            picPath, mEditor.getDrawable());
                }
                break;
            case R.id.buildcustomer_qy_icon:
                doPickPhotoAction();
                break;

            case R.id.buildcustomer_qy_tv_zl:// 类型
                selectZL();
                break;

            case R.id.buildcustomer_zl_img:// 类型
                selectZL();
                break;

            case R.id.buildcustomer_qy_btn_ydjl:// 请核对业单录入
                try {
                    // Template cache: "count" plus keys "0" to count-1, each holding row.category.
                    // The titles are handed to the picker in that order.
                    JSONObject buildcustomer_mb = new JSONObject(preferences.sp.getString("buildcustomer_mb", "{}"));
                    if (buildcustomer_mb.length() > 0) {
                        int count = buildcustomer_mb.getInt("count");
                        String[] title = new String[count];
                        for (int i = 0; i < count; i++) {
                            title[i] = buildcustomer_mb.getJSONObject(i + "").getJSONObject("row").getString("category");
                        }
                        Intent intent = new Intent(getApplicationContext(), BuildCustomer_TemplateActivity.class);
                        intent.putExtra("title", title);
                        // The picker answers through the resultCode == 2 branch of
                        // onActivityResult.
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(this, "沟通要点记录模板为空", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Shows the cached type names. The tapped index is used as the key into zl_item to fetch that
     * type's num.
     */
    private void selectZL() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BuildCustomer_qy.this);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                tv_zl.setText(items[item]);

                if (zl_item.length() > 0) {
                    try {
                        JSONObject child = new JSONObject(zl_item.getString(item + ""));
                        tv_zl_num = Integer.parseInt(child.getString("num"));
                        Log.i("##debug", tv_zl_num + "#");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        builder.create().show();
    }


    /**
     * Gallery picks and crops both come back with 3021; the camera comes back with 3023.
     */
    private static final int requestCode_PHOTOPICKED_WITH_DATA = 3021;// 相册

    private static final int requestCode_TAKEPICTURE = 3023;// 拍照

    ImageView img_zl;// 类型

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // This checks the result code, not the request code: result 2 means a template was chosen.
        // SuJiActivity is then opened with request 1 and addQiTa true. The three checks below are
        // separate ifs, so one result can pass more than one of them.
        if (resultCode == 2) {
            category = intent.getStringExtra("category");
            jsonStr = intent.getStringExtra("jsonStr");
            tpl_id = intent.getStringExtra("did");

            Log.i("##debug", category);

            try {
                JSONObject buildcustomer_mb = new JSONObject(preferences.sp.getString("buildcustomer_mb", "{}"));

                Intent sujiIntent = new Intent(BuildCustomer_qy.this, SuJiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("json", buildcustomer_mb.toString());
                bundle.putString("jsonStr", jsonStr);
                bundle.putString("category", category);
                bundle.putString("did", tpl_id);
                bundle.putBoolean("addQiTa", true);

                sujiIntent.putExtras(bundle);
                startActivityForResult(sujiIntent, 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        // SuJiActivity result: the summary rows are rebuilt from the returned jsonStr.
        if (requestCode == 1 && intent != null) {
            ydContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            category = intent.getStringExtra("category");
            jsonStr = intent.getStringExtra("jsonStr");
            tpl_id = intent.getStringExtra("did");

            // Top-level items, each carrying its child items.
            List<QuickNoteItem> listData = getListData(jsonStr);
            try {
                List<QuickNoteItem> list = new ArrayList<QuickNoteItem>();
                for (QuickNoteItem obj : listData) {
                    list.add(obj);
                    if (obj.getArrChildItem() != null) {
                        for (QuickNoteItem objChild : obj.getArrChildItem()) {
                            // Only children marked "T" get a row. Parent P with children A ("T")
                            // and B (not "T") yields one row: "▪P:" and "A".
                            if (objChild.getSelected().equals("T")) {
                                list.add(objChild);

                                View view = layoutInflater.inflate(R.layout.buildcustomer_yd_tv, null);

                                TextView ydf = (TextView) view.findViewById(R.id.buildcustomer_qy_tv_ydf);
                                TextView ydc = (TextView) view.findViewById(R.id.buildcustomer_qy_tv_ydc);

                                ydf.setText("▪" + obj.getName() + ":");
                                ydc.setText(objChild.getName());

                                ydContainer.addView(view);

                            }
                        }
                    }
                }
            } catch (Exception e1) {
                // An exception stops the remaining rows; rows already added stay.
                e1.printStackTrace();
            }
            // With no rows, the category text and any earlier click listener are left unchanged.
            if (ydContainer.getChildCount() > 0) {
                categoryText.setText(category);

                LinearLayout yd = (LinearLayout) findViewById(R.id.buildcustomer_yd);
                // Tapping the summary reopens SuJiActivity with the current selections and addQiTa
                // false.
                yd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject buildcustomer_mb = new JSONObject(preferences.sp.getString("buildcustomer_mb", "{}"));

                            Intent intent = new Intent(BuildCustomer_qy.this, SuJiActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("json", buildcustomer_mb.toString());
                            bundle.putString("jsonStr", jsonStr);
                            bundle.putString("category", category);
                            bundle.putString("did", tpl_id);
                            bundle.putBoolean("addQiTa", false);

                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                yd.setBackgroundResource(R.drawable.buildcustomer_yd_bg);
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCode_PHOTOPICKED_WITH_DATA:
                    // Both intents that use this code set return-data, so the cropped bitmap comes
                    // in the "data" extra.
                    Bitmap photo = intent.getParcelableExtra("data");
                    System.out.println(photo);
                    byte[] buffer = getBitmapByte(photo);
                    mEditor.setPhotoBitmap(photo);

                    break;

                case requestCode_TAKEPICTURE:

                    // The camera wrote the full image to sjkh.jpg. It is cropped next, under the
                    // gallery request code, so the result arrives in the branch above.
                    File mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory(), "sjkh.jpg");
                    doCropPhoto(mCurrentPhotoFile);
                    break;
            }
        }

    }

    /**
     * Encodes the bitmap as PNG. PNG is lossless, so the quality value has no effect, and closing
     * a ByteArrayOutputStream keeps its bytes readable.
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Turns the flat item array into a tree: items whose pId is "1" become top level, and every
     * other item is attached as a child of the item whose id equals its pId.
     */
    private List<QuickNoteItem> getListData(String jsonStr) {
        HashMap<String, QuickNoteItem> mapType = new HashMap<String, QuickNoteItem>();
        HashMap<String, QuickNoteItem> map = new HashMap<String, QuickNoteItem>();
        try {

            JSONArray jsonArray = new JSONArray(jsonStr);
            HashMap<String, QuickNoteItem> mapTmp = new HashMap<String, QuickNoteItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                QuickNoteItem item = QuickNoteItem.fromJSON(jsonObject);

                // A repeated id, or an id first created as a placeholder parent, is merged into
                // the existing object. Its pId, level, name and selected are copied over while its
                // children are kept.
                if (mapTmp.get(item.getId()) == null) {
                    mapTmp.put(item.getId(), item);
                } else {
                    QuickNoteItem itemTmp = mapTmp.get(item.getId());
                    itemTmp.setpId(item.getpId());
                    itemTmp.setLevel(item.getLevel());
                    itemTmp.setName(item.getName());
                    itemTmp.setSelected(item.getSelected());
                    item = itemTmp;
                }

                if (item.getpId().equals("1")) {
                    mapType.put(item.getId(), item);
                } else {
                    QuickNoteItem pItem = mapTmp.get(item.getpId());
                    // A child may appear before its parent. A placeholder with only the id is
                    // created, and the parent's own entry later fills it in.
                    if (pItem == null) {
                        pItem = new QuickNoteItem();
                        pItem.setId(item.getpId());
                        mapTmp.put(pItem.getId(), pItem);
                    }
                    pItem.addChildItem(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order follows the HashMap, not the JSON array. On a parse error, the top-level items
        // collected so far are returned.
        return new ArrayList<QuickNoteItem>(mapType.values());
    }

    // /////////////////pickphotos////////////
    private void doPickPhotoAction() {
        // Dialog and list rows are inflated with Theme_Light. Choice 0 takes a photo and choice 1
        // picks from the gallery.
        Context context = new ContextThemeWrapper(BuildCustomer_qy.this, android.R.style.Theme_Light);
        // Wrap our context to inflate list items using correct theme
        final Context dialogContext = context;
        String cancel = "返回";

        String[] choices = new String[2];
        choices[0] = "拍照";
        choices[1] = "从图库中选择一张";

        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("头像");

        // -1 leaves no row pre-checked. The dialog is dismissed before the chosen action starts.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0: {
                        // 判断SD卡是否已挂载
                        String storageState = Environment.getExternalStorageState();
                        // The camera output file lives on external storage, so it must be mounted.
                        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();// 用户点击了从照相机获取

                        } else {
                            Toast.makeText(BuildCustomer_qy.this, "没有SD卡", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case 1:
                        doPickPhotoFromGallery();// 从相册中去获取

                        break;
                    default:
                        break;
                }
            }

        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Asks the camera app to write to sjkh.jpg; with no app to handle the intent, a toast is shown
     * instead.
     */
    protected void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "sjkh.jpg")));
            startActivityForResult(intent, requestCode_TAKEPICTURE);
            return;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BuildCustomer_qy.this, "照相机没拍到照片", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same camera intent as doTakePhoto, for any target file.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * The quotes make IMG literal, giving "IMG_", the date, a space, the time with colons, then
     * ".jpg".
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Result arrives under 3021; with no app to handle the intent, a toast is shown.
     */
    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, requestCode_PHOTOPICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BuildCustomer_qy.this, "手机里面没有照片", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for a 1:1 crop scaled to 300 by 300, with the bitmap returned in the result extras.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * If the crop cannot be started, the exception is swallowed and the current photo stays.
     */
    protected void doCropPhoto(File f) {
        try {
            // Launch gallery to crop the photo
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, requestCode_PHOTOPICKED_WITH_DATA);
        } catch (Exception e) {
        }
    }

    /**
     * Same crop extras as the gallery intent, applied to an existing image URI.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        return intent;
    }

}
