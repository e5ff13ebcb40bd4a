/*
 * Wraps the server's HTTP calls. Each request passes its payload through MD.strcode with the fixed
 * key and action, strips newlines, and sends the result as the action parameter, either in a GET
 * query or as a POST form field. login, logout, sync_d_mp and httpGet reuse one static
 * DefaultHttpClient and keep their request and response in static fields; of these, only sync_d_mp
 * and httpGet are synchronized. The POST helpers for /inf/sync/u.xt, httpPost and updateGetContent
 * each build a fresh client. On a status other than 200, the string-returning request methods
 * other than updateGetContent return an {"err": fixed message} object.
 */
package com.pelsazo.ssx.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import xt.crm.mobi.o.util.Base64;
import xt.crm.mobi.o.util.MD;

public class HttpUtil {
    /**
     * Passed with key to MD.strcode for every payload.
     */
    private static final String action = "ENCODE";
    private static final String key = "YOUR_ENCODE_KEY";
    /**
     * Shared by login, logout, sync_d_mp and httpGet.
     */
    private static HttpClient httpClient = new DefaultHttpClient();
    /**
     * Overwritten by each call that uses it, along with the three fields below, so they only ever
     * hold the latest request.
     */
    private static HttpParams httpParameters;
    private static HttpGet httpGet;
    private static HttpPost httpPost;
    private static HttpResponse httpResponse;
    /**
     * Milliseconds allowed to connect. READ_TIME_OUT is the socket read limit; getFile and
     * sync_d_mp_file apply both to their URLConnection.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 20000;

    /**
     * GETs /inf/loginok.xt with the processed payload in the query. It returns the body on 200,
     * and the err object on any other status or on IOException, so a network failure looks the
     * same to callers as a bad status.
     */
    public static String login(String action_info, String loginok) {
        // Line breaks in MD.strcode's result are removed before URL encoding, so the query value
        // is a single line.
        String actionURL = action_info + "/inf/loginok.xt?action=" + URLEncoder.encode(MD.strcode(loginok, key, action).replace("\n", ""));
        String resultContent;
        // The params are rebuilt on each call and attached to the request, which is what applies
        // both timeouts.
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpGet = new HttpGet(actionURL);
        httpGet.setParams(httpParameters);
        try {
            httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                resultContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + "\"}";
            }
        } catch (IOException ex) {
            resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + "\"}";
            ex.printStackTrace();
        }
        return resultContent;
    }

    /**
     * Same request shape as login, on /inf/logout.xt. An IOException leaves the result as the
     * empty string rather than the err object.
     */
    public static String logout(String action_info, String loginok) {
        String actionURL = action_info + "/inf/logout.xt?action=" + URLEncoder.encode(MD.strcode(loginok, key, action).replace("\n", ""));
        String resultContent = "";
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpGet = new HttpGet(actionURL);
        httpGet.setParams(httpParameters);
        try {
            httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                resultContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + "\"}";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resultContent;
    }

    /**
     * Downloads /inf/getfile.xt into savePath and returns true only once the whole body has been
     * written and flushed. The output file is created or truncated before reading starts, so a
     * failure mid-stream leaves a partial file and returns false.
     */
    public static boolean getFile(String action_info, String loginok, String savePath) {
        String actionURL = action_info + "/inf/getfile.xt?action=" + URLEncoder.encode(MD.strcode(loginok, key, action).replace("\n", ""));
        boolean flag = false;
        try {
            URL url = new URL(actionURL);
            URLConnection conn = url.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(CONNECT_TIME_OUT);
                conn.setReadTimeout(READ_TIME_OUT);
                BufferedOutputStream bos = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = conn.getInputStream();
                    int size = 0;
                    fos = new FileOutputStream(savePath);
                    bos = new BufferedOutputStream(fos);
                    // Reads one byte per call; the BufferedOutputStream batches the writes to
                    // disk.
                    while ((size = is.read()) != -1) {
                        bos.write(size);
                    }
                    bos.flush();
                    flag = true;
                } finally {
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * POSTs the processed payload as form field action, UTF-8 encoded, to /inf/sync/d.xt. It
     * shares the class lock with httpGet, so the two never run at once; login and logout take no
     * lock. An IOException yields "".
     */
    public static synchronized String sync_d_mp(String action_info, String loginok) {
        String actionURL = action_info + "/inf/sync/d.xt";
        loginok = MD.strcode(loginok, key, action).replace("\n", "");
        String resultContent = "";
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpPost = new HttpPost(actionURL);
        httpPost.setParams(httpParameters);
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", loginok));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                resultContent = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
            } else {
                resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + "\"}";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resultContent;
    }

    public static boolean sync_d_mp_file(String domain, String action_info, String savePath) {
        // Unlike the other methods, action_info goes into the query unprocessed, followed by
        // ".gz". For example, domain d with info abc requests d/system/mpinf_down.xt?abc.gz.
        String actionURL = domain + "/system/mpinf_down.xt?" + action_info + ".gz";
        boolean flag = false;
        try {
            URL url = new URL(actionURL);
            URLConnection conn = url.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(CONNECT_TIME_OUT);
                conn.setReadTimeout(READ_TIME_OUT);
                BufferedOutputStream bos = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = conn.getInputStream();
                    int size = 0;
                    fos = new FileOutputStream(savePath);
                    bos = new BufferedOutputStream(fos);
                    while ((size = is.read()) != -1) {
                        bos.write(size);
                    }
                    bos.flush();
                    flag = true;
                } finally {
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads the whole file into memory, Base64-encodes it, and posts it as form field upfile next
     * to the action field to /inf/sync/u.xt. The buffer size is file.length() cast to int, so the
     * file must fit in one array. A missing file throws inside the try and the method returns "".
     */
    public static String httpPostBase64(String action_info, String path, String loginok) {
        String actionURL = action_info + "/inf/sync/u.xt";
        loginok = MD.strcode(loginok, key, action).replace("\n", "");
        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            // readFully either fills the whole buffer or throws EOFException if the file shrank
            // after its length was read.
            new DataInputStream(in).readFully(buffer);
            String fileContent = Base64.encode(buffer);
            in.close();
            HttpPost httpRequest = new HttpPost(actionURL);
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", loginok));
            params.add(new BasicNameValuePair("upfile", fileContent));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            @SuppressWarnings("deprecation")
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String resultContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                return resultContent;
            } else {
                String resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + "\"}";
                return resultContent;
            }
        } catch (Exception e) {
            // Logs each stack frame, then the message, at debug level under the tag Exception. The
            // caller sees only the empty string.
            StackTraceElement[] messages = e.getStackTrace();
            int length = messages.length;
            for (int i = 0; i < length; i++) {
                Log.d("Exception", messages[i].toString());
            }
            Log.d("Exception", "" + e.getLocalizedMessage());
        }
        return "";
    }

    /** As above; tells the handler of a failure: 3 for an error reply, 4 when nothing came back. */
    public static String httpPostBase64(String action_info, String path, String loginok, android.os.Handler handler) {
        // The handler hears nothing on success. A 200 reply with an empty body also counts as 4,
        // because only the length is checked.
        String result = httpPostBase64(action_info, path, loginok);
        if (result.length() == 0) {
            handler.sendEmptyMessage(4);
        } else if (result.startsWith("{\"err\":\"\u7f51\u7edc\u5f02\u5e38")) {
            handler.sendEmptyMessage(3);
        }
        return result;
    }

    /**
     * Same as httpPostBase64 but with no file: only the action field is posted to /inf/sync/u.xt.
     * FileManager.upload uses this for type-0 rows.
     */
    public static String httpPostup(String action_info, String loginok) {
        String actionURL = action_info + "/inf/sync/u.xt";
        loginok = MD.strcode(loginok, key, action).replace("\n", "");
        try {
            HttpPost httpRequest = new HttpPost(actionURL);
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", loginok));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            @SuppressWarnings("deprecation")
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String resultContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                return resultContent;
            } else {
                String resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + "\"}";
                return resultContent;
            }
        } catch (Exception e) {
            StackTraceElement[] messages = e.getStackTrace();
            int length = messages.length;
            for (int i = 0; i < length; i++) {
                Log.d("Exception", messages[i].toString());
            }
            Log.d("Exception", "" + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Fetches the version description; the argument is not used.
     */
    public static String updateGetContent(String pathString) throws Exception {
        // Uses its own client with a 3 s connect and 5 s read timeout, and lets every exception
        // reach the caller. Each line gets a trailing newline, so even a one-line body ends with
        // one. A response with no entity returns "".
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpGet get = new HttpGet("http://www.crm-vendor.example/3g/update/ver.json");
        HttpResponse response = client.execute(get);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
            String line = null;
            while ((line = br.readLine()) != null) {
                builder.append(line + "\n");
            }
            br.close();
        }
        return builder.toString();
    }

    public static synchronized String httpGet(String action_info, String loginok) {
        // action_info is used as the full URL, with ?action= appended, so it must not already
        // carry a query.
        String actionURL = action_info + "?action=" + URLEncoder.encode(MD.strcode(loginok, key, action).replace("\n", ""));
        String resultContent = "";
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpGet = new HttpGet(actionURL);
        httpGet.setParams(httpParameters);
        try {
            httpResponse = httpClient.execute(httpGet);
            Log.i("##debug", "getStatusCode:" + httpResponse.getStatusLine().getStatusCode());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                resultContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                // Appends the status code after the fixed message; for example, a 500 reply gives
                // that message followed by 500.
                resultContent = "{\"err\":\"" + "\u7f51\u7edc\u5f02\u5e38\uff01" + httpResponse.getStatusLine().getStatusCode() + "\"}";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resultContent;
    }

    /**
     * Alias for httpGet, sharing its lock and static fields.
     */
    public static String Get(String url, String loginok) {
        return httpGet(url, loginok);
    }

    /**
     * Posts the processed payload to action_info as given, with a fresh client. On a non-200
     * status the code is appended to the err message as in httpGet, and any exception leaves "".
     */
    public static String httpPost(String action_info, String loginok) {
        loginok = MD.strcode(loginok, key, action).replace("\n", "");
        String resultContent = "";
        try {
            HttpPost httpRequest = new HttpPost(action_info);
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", loginok));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            @SuppressWarnings("deprecation")
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                resultContent = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
            } else {
                resultContent = "{\"err\":\""
                        + "\u7f51\u7edc\u5f02\u5e38\uff01"
                        + httpResponse.getStatusLine().getStatusCode()
                        + "\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultContent;
    }
}
