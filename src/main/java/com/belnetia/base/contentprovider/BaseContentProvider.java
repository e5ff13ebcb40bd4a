/*
 * Exposes the app's SQLite tables through a content provider. A static UriMatcher maps each
 * request URI to a table name, plus a row id for the "/#" forms, and the operation runs against
 * the database of a static BaseSQLiteOpenHelper. onCreate picks that database from the user's
 * saved preferences, and switchDatabase can later replace it with another file. Inserts, and
 * updates or deletes that change rows, notify observers of the request URI; bulkInsert notifies
 * even when it added nothing. The shakeview URIs are served only by query, which reads the union
 * view the helper builds.
 */
package com.belnetia.base.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class BaseContentProvider extends ContentProvider {

	/**
	 * Every matcher pattern and every public URI below is built on this authority, so it has to
	 * equal the authority the provider is registered under for requests to reach it.
	 */
	public static final String mAuthority = "com.belnetia.yingdan.provider.SHAKE";
	private static final boolean DEBUG = false;
	private static final String TAG = "BaseContentProvider";
	
	//Uri matching.
	private static final int SHAKE_DATA_ALL = 0;
	/**
	 * Codes come in pairs: an even code for a whole table and the next odd code for one row of it,
	 * addressed by a numeric last segment.
	 */
	private static final int SHAKE_DATA_ALL_ID = 1;
	private static final int SMS_QUEUE_ALL = 2;
	private static final int SMS_QUEUE_ALL_ID = 3;
	private static final int SHAKE_DATA_TASK_ALL = 4;
	private static final int SHAKE_DATA_TASK_ID = 5;
	private static final int SHAKE_DATA_SCHEDULE_ALL = 6;
	private static final int SHAKE_DATA_SCHEDULE_ID = 7;
	private static final int SHAKE_DATA_VIEW_ALL = 8;
	private static final int SHAKE_DATA_VIEW_ID = 9;
	private static final int BUSINESS_CARD_ALL = 10;
	private static final int BUSINESS_CARD_ID = 11;
	/**
	 * With NO_MATCH as the root code, unknown URIs match -1 and fall through to each method's
	 * default branch.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	//Content type for each result.
	private static final String VND_ANDROID_DIR_TYPE = "vnd.android-dir/zzb";
	/**
	 * getType returns the dir type for whole-table URIs and this one for single-row URIs.
	 */
	private static final String VND_ANDROID_TYPE = "vnd.android/zzb";
	
	/*
	 * Initialize the uri matcher.
	 */
	static{
		// The '#' wildcard matches only a segment of digits, so in the row cases the id taken from
		// getLastPathSegment is a number string.
		mUriMatcher.addURI(mAuthority, "shakedata", SHAKE_DATA_ALL);
		mUriMatcher.addURI(mAuthority, "shakedata/#", SHAKE_DATA_ALL_ID);
		mUriMatcher.addURI(mAuthority, "smsqueue", SMS_QUEUE_ALL);
		mUriMatcher.addURI(mAuthority, "smsqueue/#", SMS_QUEUE_ALL_ID);
		mUriMatcher.addURI(mAuthority, "shaketask", SHAKE_DATA_TASK_ALL);
		mUriMatcher.addURI(mAuthority, "shaketask/#", SHAKE_DATA_TASK_ID);
		mUriMatcher.addURI(mAuthority, "shakeschedule", SHAKE_DATA_SCHEDULE_ALL);
		mUriMatcher.addURI(mAuthority, "shakeschedule/#", SHAKE_DATA_SCHEDULE_ID);
		mUriMatcher.addURI(mAuthority, "shakeview", SHAKE_DATA_VIEW_ALL);
		mUriMatcher.addURI(mAuthority, "shakeview/#", SHAKE_DATA_VIEW_ID);
		mUriMatcher.addURI(mAuthority, "businesscard", BUSINESS_CARD_ALL);
		mUriMatcher.addURI(mAuthority, "businesscard/#", BUSINESS_CARD_ID);
	}
	
	//SQLIte open helper.
	private static BaseSQLiteOpenHelper mOpenHelper;
	
	/**
	 * A caller appends an id to one of these with ContentUris to reach the matching row form, e.g.
	 * SMS_QUEUE_URI plus 12 gives .../smsqueue/12.
	 */
	public static final Uri SHAKE_DATA_URI =
		Uri.parse("content://"+mAuthority+"/shakedata");
	public static final Uri SMS_QUEUE_URI = 
		Uri.parse("content://"+mAuthority+"/smsqueue");
	public static final Uri SHAKE_DATA_TASK = 
		Uri.parse("content://"+mAuthority+"/shaketask");
	public static final Uri SHAKE_DATA_SCHEDULE = 
		Uri.parse("content://"+mAuthority+"/shakeschedule");
	public static final Uri SHAKE_DATA_VIEW = 
		Uri.parse("content://"+mAuthority+"/shakeview");
	public static final Uri BUSINESSCARD_URI = 
		Uri.parse("content://"+mAuthority+"/businesscard");

	/**
	 * For a row URI the id is ANDed onto the caller's selection. For example, deleting shakedata/5
	 * with "status=0" runs "(status=0) AND _id=5". View URIs and unknown URIs delete nothing and
	 * return 0.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int dRows=0;
		String id = null;
		String tableName;
		switch(mUriMatcher.match(uri)){
			case SHAKE_DATA_ALL:
				tableName = ShakeDataTable.TABLE_NAME;
				break;
			case SHAKE_DATA_ALL_ID:
				tableName = ShakeDataTable.TABLE_NAME;
				id = uri.getLastPathSegment();
				break;
			case SMS_QUEUE_ALL:
				tableName = SmsQueueTable.TABLE_NAME;
				break;
			case SMS_QUEUE_ALL_ID:
				tableName = SmsQueueTable.TABLE_NAME;
				id = uri.getLastPathSegment();
				break;
			case SHAKE_DATA_TASK_ALL:
				tableName = "taskdata";
				break;
			case SHAKE_DATA_TASK_ID:
				tableName = "taskdata";
				id = uri.getLastPathSegment();
				break;
			case SHAKE_DATA_SCHEDULE_ALL:
				tableName = ScheduleDataTable.TABLE_NAME;
				break;
			case SHAKE_DATA_SCHEDULE_ID:
				tableName = ScheduleDataTable.TABLE_NAME;
				id=uri.getLastPathSegment();
				break;
			case BUSINESS_CARD_ALL:
				tableName = BusinessCardTable.TABLE_NAME;
				break;
			case BUSINESS_CARD_ID:
				tableName = BusinessCardTable.TABLE_NAME;
				id = uri.getLastPathSegment();
				break;
			default:
				return 0;
		}
		String finalSe;
		if(id!=null){
			finalSe = concatseletions(selection, BaseColumns._ID+"="+id);
		}else{
			finalSe = selection;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		dRows = db.delete(tableName, finalSe, selectionArgs);
		// No notification when nothing matched, so observers are not woken by a delete that
		// removed no rows.
		if(dRows>0){
			notifyChange(uri);
		}		
		return dRows;
	}

	/**
	 * Answers from the URI shape alone, without opening the database; view URIs belong to neither
	 * group and get the wildcard type, like unknown URIs.
	 */
	@Override
	public String getType(Uri uri) {
		String result;
		switch(mUriMatcher.match(uri)){
			case SHAKE_DATA_ALL:
			case SMS_QUEUE_ALL:
			case SHAKE_DATA_TASK_ALL:
			case SHAKE_DATA_SCHEDULE_ALL:
			case BUSINESS_CARD_ALL:
				result = VND_ANDROID_DIR_TYPE;
				break;
			case SHAKE_DATA_ALL_ID:
			case SMS_QUEUE_ALL_ID:
			case SHAKE_DATA_TASK_ID:
			case SHAKE_DATA_SCHEDULE_ID:
			case BUSINESS_CARD_ID:
				result=VND_ANDROID_TYPE;
				break;
			default:
				result = "*/*";
				break;
		}
		return result;
	}

	/**
	 * Only whole-table URIs are accepted; a row URI or view URI returns null without writing. On
	 * success the new rowid is appended to the request URI, so an insert into smsqueue that
	 * creates row 12 returns .../smsqueue/12.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues value) {
		Uri result = null;
		String tableName;
		//get the table name.
		switch(mUriMatcher.match(uri)){
			case SHAKE_DATA_ALL:
				tableName = ShakeDataTable.TABLE_NAME;
				break;
			case SMS_QUEUE_ALL:
				tableName = SmsQueueTable.TABLE_NAME;
				break;
			case SHAKE_DATA_TASK_ALL:
				tableName = "taskdata";
				break;
			case SHAKE_DATA_SCHEDULE_ALL:
				tableName = ScheduleDataTable.TABLE_NAME;
				break;
			case BUSINESS_CARD_ALL:
				tableName = BusinessCardTable.TABLE_NAME;
				break;				
			default:
				return result;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(tableName, null, value);
		// A rowid of 0 or less counts as failure: nothing is notified and null is returned.
		if(rowId<=0){
			Log.e("BaseContentProvider","insert fial!!!!!!");
		}else{
			notifyChange(uri);
			result = ContentUris.withAppendedId(uri, rowId);
		}
		return result;
	}
	
	/**
	 * All values go into one table inside a single transaction, so the rows commit together rather
	 * than one write per row. The count includes only rows whose insert returned a non-negative
	 * rowid.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count=0;
		String tableName;
		//get the table name.
		switch(mUriMatcher.match(uri)){
			case SHAKE_DATA_ALL:
				tableName = ShakeDataTable.TABLE_NAME;
				break;
			case SMS_QUEUE_ALL:
				tableName = SmsQueueTable.TABLE_NAME;
				break;
			case SHAKE_DATA_TASK_ALL:
				tableName = "taskdata";
				break;
			case SHAKE_DATA_SCHEDULE_ALL:
				tableName = ScheduleDataTable.TABLE_NAME;
				break;
			case BUSINESS_CARD_ALL:
				tableName = BusinessCardTable.TABLE_NAME;
				break;				
			default:
				return 0;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
		    for(ContentValues value: values)
		    {
		    	long rowId = db.insert(tableName, null, value);
		    	if(rowId>=0){
					count++;
				}
		    }   
		    // Reached only if no insert threw; endTransaction in the finally block then commits,
		    // and otherwise it rolls everything back.
		    db.setTransactionSuccessful();  
		}finally{  
		    db.endTransaction();
		}
		notifyChange(uri);
		return count;
	}
	/**
	 * Builds the file name from the "ccn" and "part" preference strings, e.g. "abc" and "7" give
	 * "abc7.db". When both are empty, the empty name is passed on and the helper uses its default
	 * file.
	 */
	@Override
	public boolean onCreate() {
		SharedPreferences spref = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String dbname = spref.getString("ccn", "") +spref.getString("part", "");
		if(dbname!=null&&dbname.length()!=0){
			dbname+=".db";
		}
		// getInstence returns an existing helper unchanged, so this name only takes effect if no
		// helper has been created yet in the process.
		mOpenHelper = BaseSQLiteOpenHelper.getInstence(getContext(), dbname);
		return true;
	}
	/**
	 * Closes the current helper and clears the helper's own singleton before asking for a new one;
	 * without clear, getInstence would return the old helper and ignore dbname. A null or empty
	 * name falls back to the helper's default file.
	 */
	public static void switchDatabase(Context context, String dbname) {
		if(mOpenHelper!=null){
			mOpenHelper.clear();
			mOpenHelper = null;
		}
		if(dbname!=null&&dbname.trim().length()!=0)dbname+=".db";
		mOpenHelper= BaseSQLiteOpenHelper.getInstence(context, dbname);
	}

	/**
	 * Unlike the write methods, this also serves the shakeview URIs. For row URIs the id goes in
	 * through appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection. Unknown URIs
	 * return null rather than an empty cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	String[] selectionArgs, String sortOrder) {
		Cursor ret = null;		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch(mUriMatcher.match(uri)){
		case SHAKE_DATA_VIEW_ALL:
			qb.setTables(BaseSQLiteOpenHelper.SHAKE_VIEW);
			break;
		case SHAKE_DATA_VIEW_ID:
			qb.setTables(BaseSQLiteOpenHelper.SHAKE_VIEW);
			qb.appendWhere(BaseSQLiteOpenHelper.SHAKE_VIEW+"="+uri.getLastPathSegment());
			break;
		case SHAKE_DATA_ALL:
			qb.setTables(ShakeDataTable.TABLE_NAME);
			break;
		case SHAKE_DATA_ALL_ID:
			qb.setTables(ShakeDataTable.TABLE_NAME);
			qb.appendWhere(ShakeDataTable.Columns._ID+"="+uri.getLastPathSegment());
			break;
		case SMS_QUEUE_ALL:
			qb.setTables(SmsQueueTable.TABLE_NAME);
			break;
		case SMS_QUEUE_ALL_ID:
			qb.setTables(SmsQueueTable.TABLE_NAME);
			qb.appendWhere(SmsQueueTable.Columns._ID+"="+uri.getLastPathSegment());
			break;
		case SHAKE_DATA_TASK_ALL:
			qb.setTables("taskdata");
			break;
		case SHAKE_DATA_TASK_ID:
			qb.setTables("taskdata");
			qb.appendWhere(BaseColumns._ID+"="+uri.getLastPathSegment());
			break;
		case SHAKE_DATA_SCHEDULE_ALL:
			qb.setTables(ScheduleDataTable.TABLE_NAME);
			break;
		case SHAKE_DATA_SCHEDULE_ID:
			qb.setTables(ScheduleDataTable.TABLE_NAME);
			qb.appendWhere(ScheduleDataTable.Columns._ID+"="+uri.getLastPathSegment());
			break;
		case BUSINESS_CARD_ALL:
			qb.setTables(BusinessCardTable.TABLE_NAME);
			break;
		case BUSINESS_CARD_ID:
			qb.setTables(BusinessCardTable.TABLE_NAME);
			qb.appendWhere(BusinessCardTable.Columns._ID+"="+uri.getLastPathSegment());
			break;
		default:
			return ret;
		}
		// A readable database is enough here; the cursor is handed to the caller, who is
		// responsible for closing it.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		return ret;
	}

	/**
	 * Mirrors delete: the same URI-to-table mapping, the id ANDed onto the selection for row URIs,
	 * and a notification only when at least one row changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String id = null;
		String tableName;
		switch(mUriMatcher.match(uri)){
			case SHAKE_DATA_ALL:
				tableName = ShakeDataTable.TABLE_NAME;
				break;
			case SHAKE_DATA_ALL_ID:
				tableName = ShakeDataTable.TABLE_NAME;
				id = uri.getLastPathSegment();
				break;
			case SMS_QUEUE_ALL:
				tableName = SmsQueueTable.TABLE_NAME;
				break;
			case SMS_QUEUE_ALL_ID:
				tableName = SmsQueueTable.TABLE_NAME;
				id = uri.getLastPathSegment();
				break;
			case SHAKE_DATA_TASK_ALL:
				tableName = "taskdata";
				break;
			case SHAKE_DATA_TASK_ID:
				tableName = "taskdata";
				id = uri.getLastPathSegment();
				break;
			case SHAKE_DATA_SCHEDULE_ALL:
				tableName = ScheduleDataTable.TABLE_NAME;
				break;
			case SHAKE_DATA_SCHEDULE_ID:
				tableName = ScheduleDataTable.TABLE_NAME;
				id=uri.getLastPathSegment();
				break;
			case BUSINESS_CARD_ALL:
				tableName = BusinessCardTable.TABLE_NAME;
				break;
			case BUSINESS_CARD_ID:
				tableName = BusinessCardTable.TABLE_NAME;
				id=uri.getLastPathSegment();
				break;
			default:
				return 0;
		}
		String finalSe=null;
		if(id!=null){
			finalSe = concatseletions(selection, BaseColumns._ID+"="+id);
		}else{
			finalSe = selection;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(tableName, values, finalSe, selectionArgs);
		if(count>0)notifyChange(uri);
		return count;
	}
	/**
	 * Notifies with the exact request URI and no observer excluded.
	 */
	private void notifyChange(Uri uri){
		getContext().getContentResolver().notifyChange(uri, null);
	}
	
	/**
	 * Joins the caller's selection, in parentheses so its OR cannot bypass the id, and the id
	 * clause with AND; if either one is empty, the other is returned unchanged.
	 */
	private String concatseletions(String selection, String seClause){
		String result =seClause;
		if(!TextUtils.isEmpty(selection)){
			if(TextUtils.isEmpty(seClause)){
				result = selection;
			}else{
				result = "("+selection+") AND "+seClause;
			}
		}
		return result;
	}
}
