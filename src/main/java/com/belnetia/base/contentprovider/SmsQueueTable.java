package com.belnetia.base.contentprovider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Queue of outgoing SMS messages; the error column records the send error state.
 */
public class SmsQueueTable {
	public static interface Columns{
		public static final String _ID = "_id";// int(12) NOT NULL AUTO_INCREMENT COMMENT '记录ID',
		public static final String TEL = "tel";//text NOT NULL COMMENT '手机号码',
		public static final String BODY = "body";//text DEFAULT NULL COMMENT '短信正文',
		public static final String SYNC_ID = "syncid";//varchar(45) NOT NULL COMMENT '短信的同步ID',
		public static final String ERROR = "error";//int(1) DEFAULT '-1' COMMENT '错误发送标识，0：临时错误，1：永久错误，-1：无错误',
	}
	
	private static final String TAG = "SmsQueueTable";
	private static final boolean DEBUG = false;
	public static final String TABLE_NAME = "smsqueue";
	private static final String DATABASE_CREATE = "create table "+TABLE_NAME+"("
	+Columns._ID+" integer primary key autoincrement, "
	+Columns.TEL+" text , "
	+Columns.BODY+" text , "
	+Columns.SYNC_ID+" text , "
	+Columns.ERROR+" integer default "+SmsQueueTable.ERROR_NO+""
	+");";
	public static synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	/**
	 * Nothing runs on upgrade, so schema changes to this table need migration code here.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//do nothing.
	}
	public static final int ERROR_TEMP=0;
	public static final int ERROR_FINAL = 1;
	public static final int ERROR_NO = -1;
}
