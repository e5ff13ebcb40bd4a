/*
 * Keeps per-user storage folders under external storage and pushes unsynced Quick rows to the
 * server. getPath and getPathKuaiPai set the static path and kpPath fields. Several instance
 * methods resolve names against path (createDir, isExistDir, isExistFile, getFileList,
 * changeFileName, delectFile), so getPath must run before them or they work on a null path. upload
 * reads session values from the UserInfo preferences, builds a JSON envelope with download or
 * photoUpLoad, posts it through HttpUtil, reads the returned did with jXJson and records it in
 * QuickDB.
 */
package com.pelsazo.ssx.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.widget.BaseAdapter;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.bean.QuickRecord;
import com.pelsazo.ssx.db.QuickDB;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
    /**
     * Name produced by the last fileName(String) call; a "replay" call reuses it instead of making
     * a new timestamp.
     */
    public String fileName = null;
    private static FileManager fileManager;
    /**
     * Recording folder of the current user, set by getPath and ending in a separator. upload
     * appends a file name to it directly, while the instance methods insert another separator
     * first.
     */
    public static String path;
    /**
     * Photo folder of the current user, set by getPathKuaiPai, also ending in a separator.
     */
    public static String kpPath;
    public static final String rootPaht = Environment
            .getExternalStorageDirectory()
            + File.separator;
    /**
     * Has no trailing separator; getPath, getPathKuaiPai and changeMiUiDir build the same prefix
     * themselves and then add the user name.
     */
    public static final String parentPath = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "belnetia";

    /**
     * Private, so the only instance comes from getFileManager.
     */
    private FileManager() {

    }

    /**
     * Creates the instance on first use and returns that same object on later calls.
     */
    public static FileManager getFileManager() {
        if (fileManager == null)
            fileManager = new FileManager();
        return fileManager;
    }

    /**
     * Creates the folder named by path, including missing parents. Any exception, such as the one
     * from a null path before getPath has run, is only printed.
     */
    public void createDir() {
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static variant that takes an explicit folder. The false result mkdirs gives on failure is
     * ignored.
     */
    public static void createDir(String filename) {
        File file = null;
        try {
            file = new File(filename);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks whether the recording directory exists.
     */
    public boolean isExistDir() {
        File file = new File(path);
        return file.exists();
    }

    /**
     * listFiles returns null when path is not a readable folder, and that case counts as false,
     * the same as a folder with no entries accepted by MusicFilter.
     */
    public boolean isExistFile() {
        File home = new File(path);
        System.out.println(home.isAbsolute());
        System.out.println(home.isDirectory());
        File[] files = home.listFiles(new MusicFilter());
        return files != null && files.length > 0;
    }

    /**
     * Renames a file inside the recording directory.
     */
    public void changeFileName(String old, String newFileName) {
        // Both names are relative to path. The boolean from renameTo is dropped, so a failed
        // rename, for example of a missing source file, goes unnoticed.
        File oldFile = new File(path + File.separator + old);
        if (oldFile != null) {
            System.out.println(oldFile.getName());
            File newFile = new File(path + File.separator + newFileName);
            oldFile.renameTo(newFile);
        }

    }

    /**
     * Returns the belnetia/&lt;user&gt;/miuikuaipai directory, creating it when missing.
     */
    public String changeMiUiDir(String username) {
        // Unlike getPath, this stores nothing in a static field. java.io.File normalises away the
        // trailing separator, so the returned absolute path has none.
        String adName = Environment.getExternalStorageDirectory()
                + File.separator + "belnetia" + File.separator + username
                + File.separator + "miuikuaipai" + File.separator;
        File file = new File(adName);
        // A failure to create the folder is swallowed, and the path is returned either way.
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {

        }

        return file.getAbsolutePath();
    }

    /**
     * Returns a display label, not the file name. For a new name of the form YYMMDDhhmmss.amr, the
     * label is MM, DD, hh, mm and ss, each followed by its own fixed character, then ".amr". The
     * two year digits are left out.
     */
    public String fileName(String stuta) {
        String tempFile = null;
        Date d = new Date();
        // Gives exactly 12 digits, so indexes 2 to 12 below cover month through seconds and index
        // 12 onward is the extension.
        SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss");
        tempFile = s.format(d);
        SimpleDateFormat date = new SimpleDateFormat("yy-MM-dd hh:mm:ss");
        date.format(d);
        // When fileName is still null, the short-circuit means stuta is never dereferenced. Once
        // fileName is set, a null stuta throws. A "replay" call with no earlier name falls through
        // and makes a new name.
        if (fileName != null && stuta.equals("replay")) {
            fileName = fileName;
        } else {
            System.out.println(tempFile + "DFADS");
            fileName = tempFile + ".amr";
        }
        StringBuffer sb = new StringBuffer();
        // Needs at least 12 characters in fileName. A shorter value written into the public field
        // would make substring throw StringIndexOutOfBoundsException.
        sb.append(fileName.subSequence(2, 4))
                .append("\u6708")
                .append(fileName.substring(4, 6))
                .append("\u65e5")
                .append(fileName.substring(6, 8))
                .append("\u65f6")
                .append(fileName.substring(8, 10))
                .append("\u5206")
                .append(fileName.substring(10, 12))
                .append("\u79d2")
                .append(fileName.substring(12, fileName.length()));
        return sb.toString();

    }

    /**
     * Checks whether external storage is mounted.
     */
    public static boolean isSD() {
        System.out.println(Environment.getExternalStorageState());
        // Only MEDIA_MOUNTED counts as available, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Checks whether external storage has at least some free space (in KB).
     */
    public boolean isSDVOlumn() {
        // Threshold in KB that free space must reach.
        int surplus = 10;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        System.out.println(stat.getBlockSize() + "    "
                + stat.getAvailableBlocks());
        int blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes divided by 1024. For example, 4096-byte blocks with 3 free give 12288 bytes,
        // which is 12 KB and passes the 10 KB test.
        int size = (int) ((blockSize * availableBlocks) / 1024);
        System.out.println(size + "            size");

        return size >= surplus;

    }

    /**
     * Returns the names of the audio files in the recording directory.
     */
    public List<String> getFileList() {
        // The order follows listFiles, which does not sort. A missing or unreadable folder gives
        // an empty list rather than null.
        List<String> list = new ArrayList<String>();
        File home = new File(path);
        File[] files = home.listFiles(new MusicFilter());
        for (File file : files == null ? new File[0] : files) {
            list.add(file.getName());
        }
        return list;

    }

    /**
     * The name is relative to path. The result of delete is ignored, so a missing file is silently
     * skipped.
     */
    public void delectFile(String fileName) {
        try {
            File file = new File(path + File.separator + fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the Quick's fields into a QuickRecord, turns it into a map with QuickRecord.getJSON,
     * and wraps that map as the "row" of a sync envelope. The envelope's did comes from getTabId.
     * Unlike photoUpLoad, it also copies rec_second and data, and it keeps the file name whole.
     */
    public String download(Quick quick) {
        QuickRecord quickRecord = new QuickRecord();
        quickRecord.setAflag(quick.getAflag());
        quickRecord.setCreate_time(quick.getCreate_time());
        quickRecord.setOwner(quick.getOwner());
        quickRecord.setFile_name(quick.getFileName());
        quickRecord.setFile_size(quick.getFileSize());
        quickRecord.setLast_modify(quick.getLast_Modify());
        quickRecord.setCom_name(quick.getComName());
        quickRecord.setOwner(quick.getOwner());
        quickRecord.setRec_second(quick.getRecSecond());
        quickRecord.setSync_status(quick.getSync_status());
        quickRecord.setTitle(quick.getTitle());
        quickRecord.setType(quick.getType());
        quickRecord.setData(quick.getData());
        Map<String, String> record = null;
        try {
            record = QuickRecord.getJSON(quickRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jobj = new JSONObject(record);
        StringBuffer SB = new StringBuffer();
        // The envelope is joined as text, so id and did are written as quoted strings without JSON
        // escaping; only row goes through JSONObject.
        SB.append("{\"id\":\"" + quick.getId() + "\",")
                .append("\"dtname\":\"" + "quick_record" + "\",")
                .append("\"did\":\"" + quick.getTabId() + "\",")
                .append("\"dflag\":\"" + "0" + "\",")
                .append("\"row\":").append(jobj.toString()).append("}");
        return SB.toString();

    }

    /**
     * The file name is cut after its last '/', so a/b/p.jpg is sent as p.jpg. A name with no '/'
     * is kept whole, because lastIndexOf gives -1 and the cut starts at 0. did is always "0", and
     * rec_second and data are not sent.
     */
    public static String photoUpLoad(Quick quick) {
        QuickRecord quickRecord = new QuickRecord();
        quickRecord.setAflag(quick.getAflag());
        quickRecord.setCreate_time(quick.getCreate_time());
        quickRecord.setOwner(quick.getOwner());
        quickRecord
                .setFile_name(quick.getFileName().substring(
                        quick.getFileName().lastIndexOf("/") + 1,
                        quick.getFileName().length()));
        quickRecord.setFile_size(quick.getFileSize());
        quickRecord.setLast_modify(quick.getLast_Modify());
        quickRecord.setCom_name(quick.getComName());
        quickRecord.setOwner(quick.getOwner());
        quickRecord.setSync_status(quick.getSync_status());
        quickRecord.setTitle(quick.getTitle());
        quickRecord.setType(quick.getType());
        Map<String, String> record = null;
        try {
            record = QuickRecord.getJSON(quickRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jobj = new JSONObject(record);
        StringBuffer SB = new StringBuffer();
        SB.append("{\"id\":\"" + quick.getId() + "\",")
                .append("\"dtname\":\"" + "quick_record" + "\",")
                .append("\"did\":\"" + "0" + "\",")
                .append("\"dflag\":\"" + "0" + "\",")
                .append("\"row\":").append(jobj.toString()).append("}");
        return SB.toString();

    }

    /**
     * Reads the "did" value for the given record from the server response.
     */
    public int jXJson(Quick quick, String httpPostup) {
        // Expects a reply object keyed by the record id. For example, {"15":{"did":42}} yields 42
        // for id 15. A missing key, a did that can't be read as an int, or a non-JSON reply such
        // as the empty string from a failed post leaves 0.
        JSONObject reply;
        int did = 0;
        try {
            reply = new JSONObject(httpPostup);
            JSONObject entry = reply.getJSONObject(quick.getId() + "");
            did = entry.getInt("did");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return did;

    }

    /**
     * Posts each row not yet synced to /inf/sync/u.xt (a recording or photo with its file), keeps
     * the server's did in tabid and marks the row synced. Runs on a worker thread; rows another
     * list has posted meanwhile are skipped.
     */
    public static synchronized void upload(Context context, List<Quick> list) {
        // A missing preference key is concatenated as the text "null" into the query below.
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String domain = sp.getString("server_domain", null);
        // Shared prefix of the form cmd=sync_u_mp&sid=..&ssn=..&ccn=..&data=, to which each row's
        // envelope is appended URL-encoded.
        String st = "cmd=sync_u_mp&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null)
                + "&ccn=" + sp.getString("ccn", null) + "&data=";
        QuickDB quickDB = new QuickDB(context);
        for (Quick q : list) {
            // The list's own status may be stale, so the database value is written back into the
            // row before the test; 0 means not yet synced.
            q.setSync_status(quickDB.syncStatus(q.getId()));
            if (q.getSync_status() == 0) {
                // Type 2 uses the photo envelope, and every other type uses download's.
                String plain = st + URLEncoder.encode(q.getType() == 2 ? photoUpLoad(q) : getFileManager().download(q));
                // Type 0 posts the data alone. Type 1 uploads the file at path plus its name. Any
                // other type treats getFileName as a full path. An exception inside HttpUtil
                // becomes an empty reply and therefore a did of 0.
                String res = q.getType() == 0 ? HttpUtil.httpPostup(domain, plain)
                        : HttpUtil.httpPostBase64(domain, q.getType() == 1 ? path + q.getFileName() : q.getFileName(), plain);
                int did = getFileManager().jXJson(q, res);
                // Only a positive did counts as success. Failed rows keep status 0 in the database
                // and stay eligible on a later call.
                if (did > 0) {
                    quickDB.synced(q.getId(), did);
                    // Updates the in-memory row as well, so the caller's list shows the new state
                    // without reloading.
                    q.setSync_status(2);
                }
            }
        }
    }

    /** As above, on a thread of its own; the list's adapter then shows the rows' new state. */
    public static void upload(final Activity activity, final List<Quick> list, final BaseAdapter adapter) {
        new Thread() {
            public void run() {
                upload(activity, list);
                // notifyDataSetChanged must run on the UI thread, hence the hop back from the
                // worker thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * Sets and returns the recording directory for the given user.
     */
    public static String getPath(String username) {

        // Overwrites the shared static path, so every later instance call works in this user's
        // folder. For example, user "u1" gives <storage>/belnetia/u1/sulu/. The folder is not
        // created here.
        path = Environment.getExternalStorageDirectory()
                + File.separator + "belnetia" + File.separator + username
                + File.separator + "sulu" + File.separator;
        return path;
    }

    /**
     * Sets the quick-photo directory for the given user.
     */
    public static void getPathKuaiPai(String username) {
        // Same layout as getPath with kuaipai as the last folder. It also does not create the
        // folder.
        kpPath = Environment.getExternalStorageDirectory()
                + File.separator + "belnetia" + File.separator + username
                + File.separator + "kuaipai" + File.separator;
    }

}
