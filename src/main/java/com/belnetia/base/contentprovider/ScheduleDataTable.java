package com.belnetia.base.contentprovider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schedule table; its rows also appear in shake_view.
 */
public class ScheduleDataTable {
	public static interface Columns{
		public static final String _ID = "_id";//bigint(20) NOT NULL AUTO_INCREMENT COMMENT '记录的ID',
		public static final String SID = "sid";//varchar(45) NOT NULL COMMENT '晒单标识ID',
		public static final String CUS_NAME = "cus_name";//varchar(31) NOT NULL COMMENT '客户名字',
		public static final String CUS_ID = "cus_id";//varchar(40) DEFAULT NULL COMMENT '本地客户ID',
		public static final String TITLE = "title";//varchar(64) DEFAULT NULL COMMENT '标题',
		public static final String STIME = "stime";//bigint(20) DEFAULT NULL COMMENT '开始时间',
		public static final String CTIME = "ctime";//bigint(20) DEFAULT NULL COMMENT '结束时间',
		public static final String REMIND = "remind";//int(1) DEFAULT NULL COMMENT '是否需要提醒',
		public static final String REPEAT = "repeat";//varchar(16) DEFAULT NULL COMMENT '重复类型',
		public static final String LINK = "link";//varchar(64) DEFAULT NULL COMMENT '关联内容',
		public static final String DETAIL = "detail";//varchar(512) DEFAULT NULL COMMENT '详细内容',
		public static final String CONTACT = "contact";//varchar(31) DEFAULT NULL COMMENT '联系人',
		public static final String CONTACT_TYPE = "contact_type";//int(8) DEFAULT NULL COMMENT '联系方式类型',
		public static final String TIME_ZONE = "time_zone";//int(8) DEFAULT NULL COMMENT '时区',
		public static final String TIME = "time";//bigint(20) DEFAULT NULL COMMENT '服务器时间的时间',
		public static final String LOCAL_TIME = "local_time";//bigint(20) DEFAULT NULL COMMENT '本地时间，用于排序的时间',
		public static final String COLORID = "colorid";//bigint(1) DEFAULT '1' COMMENT '颜色ID',
		public static final String SYNCED = "synced";
		public static final String STATUS = "status";
		public static final String CALENDAR_ID = "calendar_id";
		public static final String TYPE = "type";
	}

	
	private static final String TAG = "ScheduleDataTable";
	private static final boolean DEBUG = false;
	public static final String TABLE_NAME = "scheduledata";
	/**
	 * Unlike businesscard, this statement has no IF NOT EXISTS, so running onCreate when the table
	 * already exists throws.
	 */
	private static final String DATABASE_CREATE = "create table "+TABLE_NAME+"("
	+Columns._ID+" integer primary key autoincrement, "
	+Columns.SID+" text " +" UNIQUE ON CONFLICT REPLACE, "
	+Columns.CUS_NAME+" text , "
	+Columns.CUS_ID+" text , "
	+Columns.TITLE+" text , "
	+Columns.STIME+" integer , "
	+Columns.CTIME+" integer , "
	+Columns.REMIND+" integer , "
	+Columns.REPEAT+" text , "
	+Columns.LINK+" text , "
	+Columns.DETAIL+" text , "
	+Columns.CONTACT+" text , "
	+Columns.CONTACT_TYPE+" integer , "
	+Columns.TIME_ZONE+" text , "
	+Columns.TIME+" integer , "
	+Columns.LOCAL_TIME+" integer , "
	+Columns.COLORID+" integer , "	
	+Columns.SYNCED+" integer default "+ScheduleDataTable.SYNCED_NEW+", "
	+Columns.STATUS+" integer default "+ScheduleDataTable.STATUS_NEW+", "
	+Columns.CALENDAR_ID+" integer , "
	+Columns.TYPE+" integer default "+ScheduleDataTable.TYPE_SCHEDULE+""
	+");";
	public static synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade from before version 2 creates it.
		if(oldVersion<2&&newVersion>=2)onCreate(db);
	}
	public static final int TYPE_SCHEDULE = 1;
	public static final int SYNCED_NEW = 0;
	public static final int SYNCED_COMPLETED=1;
	public static final int STATUS_NEW = 0;
	public static final int STATUS_QUIT = 1;
	public static final int STATUS_HANDLE = 2;
	public static final int STATUS_HANDLING = 3;
	public static final int STATUS_COMPLETE = 4;
	public static final int STATUS_CANCEL = 5;
}
