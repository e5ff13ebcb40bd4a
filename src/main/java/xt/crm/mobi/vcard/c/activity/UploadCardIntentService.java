/*
 * Uploads one locally stored business card to a remote server as JSON and records the server's
 * customer id on that card. A caller starts it with startActionUploadCard, and onHandleIntent runs
 * each queued request on the worker thread. handleActionUploadCard reads the card row with
 * getData, posts it with session values from the "UserInfo" preferences, and parses the reply. On
 * success, updateCard writes the returned id and a status back through the content provider.
 * Result messages go through UIHandler so the toast appears on the main thread. A session-expiry
 * reply triggers a sid refresh and at most one more attempt per intent.
 */
package xt.crm.mobi.vcard.c.activity;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.contentprovider.BusinessCardTable;
import com.belnetia.base.utils.BaseUtils;
import com.belnetia.base.utils.JsonHelper;
import com.pelsazo.zzb.shake.NetworkController;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.HttpUtil;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadCardIntentService extends IntentService {

    private static final String TAG = "UploadCardIntentService";
    /**
     * onHandleIntent ignores intents whose action is not this string.
     */
    private static final String ACTION_UPLOADCARD = "com.pelsazo.yingdan.action.CARD";

    private static final String EXTRA_UUID = "uuid";
    private static final String EXTRA_TYPE = "type";
    /**
     * Column order here must match the *_INDEX constants below; "_id" at position 0 and the cuid,
     * fields and status columns are queried but never read.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "carduuid",
            "cname",
            "cuid",
            "fields",
            "name",
            "status",
            "duty",
            "mobile1",
            "mobile2",
            "email",
            "tel1",
            "tel2",
            "fax",
            "address",
            "website",
            "logo"
    };
    /**
     * Each index is a position in PROJECTION, so changing one array entry means updating these
     * constants together.
     */
    private static final int CARDUUID_INDEX=1;
    private static final int CNAME_INDEX=2;
    private static final int CUID_INDEX=3;

    private static final int FIELDS_INDEX=4;
    private static final int NAME_INDEX=5;
    private static final int STATUS_INDEX=6;
    private static final int DUTY_INDEX=7;
    private static final int MOBILE1_INDEX=8;
    private static final int MOBILE2_INDEX=9;
    private static final int EMAIL_INDEX=10;
    private static final int TEL1_INDEX=11;
    private static final int TEL2_INDEX=12;
    private static final int FAX_INDEX=13;
    private static final int ADDRESS_INDEX=14;
    private static final int WEBSITE_INDEX=15;
    private static final int LOGO_INDEX=16;
    /**
     * Built in onCreate, which runs on the main thread, so it handles messages sent from the
     * worker thread on the main thread's looper.
     */
    private UIHandler mUIHandler;
    /**
     * retry is an instance field shared across recursive attempts; it is reset per intent in
     * onHandleIntent.
     */
    private int MAX_RETRY=2;
    private  int  retry=0;
    public UploadCardIntentService() {
        super("UploadCardIntentService");
    }
    @Override
    public void onCreate(){
        mUIHandler=new UIHandler();
        super.onCreate();
    }
    /**
     * Starts this service to perform action UploadCard with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     */
    public  static void startActionUploadCard(Context context,String uuid,String type){
        Intent intent = new Intent(context, UploadCardIntentService.class);
        intent.setAction(ACTION_UPLOADCARD);
        intent.putExtra(EXTRA_UUID, uuid);
        intent.putExtra(EXTRA_TYPE, type);
        context.startService(intent);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOADCARD.equals(action)) {
                final String uuid = intent.getStringExtra(EXTRA_UUID);
                final String type=intent.getStringExtra(EXTRA_TYPE);
                // Resetting here gives every intent its own retry budget, whatever the previous
                // intent used.
                retry=0;
                handleActionUploadCard(uuid,type);
            }
        }
    }

    /**
     * Handle action UploadCard in the provided background thread with the provided
     * parameters.
     */
    private  synchronized void  handleActionUploadCard(String uuid,String type) {
        // Returns null when no row has this carduuid.
        CardData data=getData(uuid);
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String sid = sp.getString("sid", "");
        String ccn = sp.getString("ccn", "");
        String ssn = sp.getString("ssn", "");
        // The endpoint is the "URL" property followed directly by the "vcfapi" property, so any
        // separator must already be part of one of them.
        String url=BaseUtils.getLocalProperty("URL",getApplicationContext())+ BaseUtils.getLocalProperty("vcfapi",getApplicationContext());
        String cmd=BaseUtils.getLocalProperty("vcfcmd",getApplicationContext());
        // Form-style body: only vcardinfo is URL-encoded, so the other values are sent exactly as
        // stored.
        StringBuffer plain= new StringBuffer();
        plain.append("sid=" + sid);
        plain.append("&ssn=" + ssn);
        plain.append("&ccn=" + ccn);
        plain.append("&cmd=" + cmd);
        plain.append("&type=" + type);
        plain.append("&vcardinfo="+URLEncoder.encode(JsonHelper.convertObjToJson(data)));
        plain.append("&datatype=newjson");
        String result=null;
        try {
            // The three timeouts are 30000 each; on any exception result stays null and the method
            // returns below without a toast or retry.
            result = HttpUtil.post(url, plain.toString(), 30000, 30000, 30000);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG,">>>>>result>>>>> "+result);
        if(result==null||result.length()==0)
            return;
        try {
            JSONObject json = new JSONObject(result);
           // "ok" selects the outcome: "1" is success, "0" shows the server's errmsg, and any
           // other value is checked against the session-expiry message.
           String ok= json.getString("ok");
            Log.d(TAG, ">>> ok >>" + ok);
            if("1".equals(ok)){
                Log.d(TAG,"saved >>> "+data.name);
                showToast(data.name+" 添加成功");
                String cuid=  json.getString("cu_id");
                // The server id in "cu_id" becomes the card's cuid locally.
                updateCard(uuid,cuid,type);
            }else{
                if("0".equals(ok)){
                    Log.d(TAG,"show error >>>>>> "+json.getString("errmsg"));
                    showToast( json.getString("errmsg"));
                }else{
                    // Session expired: refresh the sid and retry a limited number of times
                    if("内部错误，编号:M00001，NO LOGIN未登录".equals( json.getString("errmsg"))){
                        // The recursive call below reads sid, ssn and ccn from preferences again
                        // and re-reads the card, so it builds a fresh request.
                        new NetworkController(this.getApplicationContext()).updateSid();
                        retry++;
                        // retry starts at 0 for each intent. With MAX_RETRY 2, the first
                        // expiry (retry becomes 1) triggers one more attempt. The second expiry
                        // (retry becomes 2) stops.
                        if(retry<MAX_RETRY){
                            handleActionUploadCard(uuid,type);
                        }

                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends the text to the main-thread handler, because the worker thread runs this method.
     */
    private void showToast(String str){
        Message msg=  mUIHandler.obtainMessage();
        msg.obj=str;
        mUIHandler.sendMessage(msg);
    }
        /**
         * Marks the card as uploaded: it sets status by type (company for "cust", personal
         * otherwise) and stores the server id.
         */
        private void updateCard(String uuid,String cuid,String type){
            ContentValues    values=new ContentValues();
            if(type.equals("cust"))
                values.put("status",BusinessCardTable.COMPANY_CUS);
            else
                values.put("status",BusinessCardTable.PERSONAL_CUS);
            values.put("cuid", cuid);

            // Updates every row whose carduuid matches, not only the first one.
            getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI,values, "carduuid=?", new String[]{uuid});
        }

    /**
     * Copies the matched row's contact columns into a new CardData, which is then serialized for
     * upload.
     */
    private CardData getData(String uuid){
        Cursor c = null;
        CardData data=new CardData();
        try {
            c = getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI,
                   PROJECTION
                    , "carduuid=?",
                    new String[] {uuid}, null);
            // Only the first matching row is used; an empty or null cursor yields null after the
            // cursor is closed.
            if(c!=null&&c.moveToFirst()){
                data.carduuid=  c.getString(CARDUUID_INDEX);
                data.name=  c.getString(NAME_INDEX);
                data.duty=  c.getString(DUTY_INDEX);
                data.mobile1=  c.getString(MOBILE1_INDEX);
                data.mobile2=  c.getString(MOBILE2_INDEX);
                data.email=  c.getString(EMAIL_INDEX);
                data.tel1=  c.getString(TEL1_INDEX);
                data.tel2=  c.getString(TEL2_INDEX);
                data.fax=  c.getString(FAX_INDEX);
                data.cname=  c.getString(CNAME_INDEX);
                data.address=  c.getString(ADDRESS_INDEX);
                data.website=  c.getString(WEBSITE_INDEX);
                data.logo=  c.getString(LOGO_INDEX);
            }else{
                return   null;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return   data;
    }

    private class UIHandler extends Handler {
            @Override
            public void handleMessage(final Message msg) {
                // msg.obj is always the String set by showToast in this class.
                BaseUtils.showToast(getApplicationContext(), msg.obj.toString(), true);
                super.handleMessage(msg);

            }
        }
}
