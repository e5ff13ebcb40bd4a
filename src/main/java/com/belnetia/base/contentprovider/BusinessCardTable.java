/*
 * Holds the businesscard table's column names, its create statement and a set of integer codes.
 * The table is created on a fresh database and again on any upgrade from a version below 3.
 * Because the statement uses "IF NOT EXISTS", the second create leaves an existing table alone.
 */
package com.belnetia.base.contentprovider;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BusinessCardTable {
	public static interface Columns {
		public static final String _ID = "_id";
		public static final String ADDRESS = "address";
		public static final String AUDIT = "audit";
		public static final String CARDUUID = "carduuid";
		public static final String CNAME = "cname";
		public static final String CREATE_TIME = "createtime";
		public static final String DUTY = "duty";
		public static final String EMAIL = "email";
		public static final String FAX = "fax";
		public static final String FIELDS = "fields";
		public static final String FLAG = "flag";
		public static final String LOGO = "logo";
		public static final String MOBILE1 = "mobile1";
		public static final String MOBILE2 = "mobile2";
		public static final String NAME = "name";
		public static final String TEL1 = "tel1";
		public static final String TEL2 = "tel2";
		public static final String UPDATE_TIME = "updatetime";
		public static final String WEBSITE = "website";
		public static final String STATUS = "status";
		public static final String LOCAL_CTIME = "localctime";
		public static final String CUID = "cuid";
	}
	public static final String TABLE_NAME = "businesscard";
	private static final String TAG = "BusinessCardTable";
	private static final boolean DEBUG = true;
	/**
	 * Because carduuid replaces on conflict, inserting a card whose carduuid is already stored
	 * deletes the old row and stores the new one under a fresh _id.
	 */
	private static final String DATABASE_CREATE = "create table IF NOT EXISTS "+TABLE_NAME+"("
	+Columns._ID+" integer primary key autoincrement, "
	+Columns.ADDRESS+" text , "
	+Columns.AUDIT+" text , "
	+Columns.CARDUUID+" text " +" UNIQUE ON CONFLICT REPLACE ," //为CARDUUID设置唯一索引，CONFLICT值为替换
	+Columns.CNAME+" text , "
	+Columns.CREATE_TIME+" integer , "
	+Columns.DUTY+" text , "
	+Columns.EMAIL+" text , "
	+Columns.FAX+" text , "
	+Columns.FIELDS+" text , "
	+Columns.FLAG+" text , "
	+Columns.LOGO+" text , "
	+Columns.MOBILE1+" text , "
	+Columns.MOBILE2+" text , "
	+Columns.NAME+" text , "
	+Columns.TEL1+" text , "
	+Columns.TEL2+" text , "
	+Columns.UPDATE_TIME+" integer , "
	+Columns.WEBSITE+" text , "
	+Columns.STATUS+" integer , "
	+Columns.LOCAL_CTIME+" integer , "
	+Columns.CUID+" text "
	+");";
	public static synchronized void onCreate(SQLiteDatabase db) {
		if(DEBUG)Log.d(TAG, "crate "+TABLE_NAME+" table .");
		db.execSQL(DATABASE_CREATE);
	}
	/**
	 * For example, an upgrade from 2 to 3 creates the table, while an upgrade from 3 to 4 leaves
	 * it alone.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade from before version 3 creates this table.
		if(oldVersion<3&&newVersion>=3)onCreate(db);
	}
	/**
	 * The create statement gives status no default, so a row's status stays null until a caller
	 * sets it; shakedata's status, by contrast, defaults to 0.
	 */
	public static final int START_UPLOAD = 0;
	public static final int START_UPLOAD_FAIL = 1;
	public static final int UPLOAD_SUCCESS = 2;
	public static final int PARSE_FIAL = 3;
	public static final int PARSE_SUCCESS = 4;
	public static final int START_GET_INFO_FAIL = 5;
	public static final int START_GET_INFO = 6;
	public static final int START_UPLOAD_INFO = 7;
	public static final int START_UPLOAD_INFO_FAIL = 8;
	public static final int READY = 9;
	public static final int COMPANY_CUS = 10;
	public static final int PERSONAL_CUS = 11;
}
