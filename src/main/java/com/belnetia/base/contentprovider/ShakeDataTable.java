/*
 * Holds the shakedata table's column names, its create statement and integer codes for the type,
 * synced and status columns. The table is created only with a fresh database, because onUpgrade
 * does nothing and the statement has no "IF NOT EXISTS".
 */
package com.belnetia.base.contentprovider;

import android.database.sqlite.SQLiteDatabase;

public class ShakeDataTable {
	public static interface Columns{
		public static final String _ID = "_id";// int(12) NOT NULL AUTO_INCREMENT COMMENT '记录ID',
		public static final String SYNC_ID = "syncid";// varchar(45) NOT NULL COMMENT '同步ID',
		public static final String TELS = "tels";//text DEFAULT NULL COMMENT '短信号码',
		public static final String BODY = "body";//text DEFAULT NULL COMMENT '短信正文',
		public static final String TIME = "time";//int(11) DEFAULT NULL COMMENT '短信发送时间',
		public static final String SEND_TIME = "send_time";//int(11) DEFAULT NULL COMMENT '短信实际发送时间',
		public static final String SYNCED = "synced";
		public static final String STATUS = "status";	
		public static final String TYPE = "type";	
	}
	private static final String TAG = "ShakeDataTable";	
	private static final boolean DEBUG = false;
	public static final String TABLE_NAME = "shakedata";
	/**
	 * syncid ignores conflicts, so inserting a row whose syncid is already stored keeps the
	 * existing row and stores nothing. New rows default to type 0, synced 0 and status 0, taken
	 * from the constants below.
	 */
	private static final String DATABASE_CREATE = "create table "+TABLE_NAME+"("
	+Columns._ID+" integer primary key autoincrement, "
	+Columns.SYNC_ID+" text " +" UNIQUE ON CONFLICT IGNORE, "
	+Columns.TELS+" text , "
	+Columns.BODY+" text , "
	+Columns.TIME+" integer , "
	+Columns.SEND_TIME+" integer , "
	+Columns.SYNCED+" integer default "+ShakeDataTable.SYNCED_NEW+", "
	+Columns.STATUS+" integer default "+ShakeDataTable.STATUS_NEW+", "
	+Columns.TYPE+" integer default "+ShakeDataTable.TYPE_SMS+" "
	+");";
	public static synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//do nothing for upgrade.
	}
	public static final int TYPE_SMS = 0;
	public static final int SYNCED_NEW = 0;
	public static final int SYNCED_COMPLETED = 1;
	public static final int STATUS_NEW = 0;
	public static final int STATUS_QUIT = 1;
	public static final int STATUS_HANDLE = 2;
	public static final int STATUS_HANDLING = 3;
	public static final int STATUS_COMPLETE = 4;
	public static final int STATUS_CANCEL = 5;
}
