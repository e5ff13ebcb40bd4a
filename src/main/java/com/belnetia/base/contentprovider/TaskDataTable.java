package com.belnetia.base.contentprovider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Task table; its rows also appear in shake_view.
 */
public class TaskDataTable {
	public static interface Columns{
		public static final String _ID = "_id";//记录的ID
		public static final String TID = "tid";//任务标识ID
		public static final String TITLE = "title";//标题
		public static final String DETAIL = "detail";//详细内容
		public static final String CUS_NAME = "cus_name";//客户名字
		public static final String LINK = "link";//关联内容
		public static final String CREATER = "creater";//创建人
		public static final String EXECUTOR = "executor";//执行人
		public static final String TASK_STATUS = "task_status";//任务状态
		public static final String STIME = "stime";//开始时间
		public static final String CTIME = "ctime";//结束时间
		public static final String REMIND = "remind";//是否需要提醒
		public static final String REPEAT = "repeat";//重复类型
		public static final String TIME_ZONE = "time_zone";//时区
		public static final String TIME = "time";//服务器时间的时间
		public static final String LOCAL_TIME = "local_time";//本地时间，用于排序的时间
		public static final String COLORID = "colorid";//颜色ID
		public static final String CALENDAR_ID = "calendar_id";
		public static final String SYNCED = "synced";
		public static final String STATUS = "status";
		public static final String TYPE = "type";
	}

	public static final String TABLE_NAME = "taskdata";
	/**
	 * tid is UNIQUE ON CONFLICT REPLACE. Inserting a tid that already exists deletes the old row
	 * and inserts the new one, which then gets a new _id. The defaults are synced 0, status 0 and
	 * type 2, taken from the constants below.
	 */
	private static final String DATABASE_CREATE = "create table if not exists "+TABLE_NAME+"("
	+Columns._ID+" integer primary key autoincrement, "
	+Columns.TID+" text " +" UNIQUE ON CONFLICT REPLACE, "
	+Columns.TITLE+" text , "
	+Columns.DETAIL+" text , "
	+Columns.CUS_NAME+" text , "
	+Columns.LINK+" text , "
	+Columns.CREATER+" text , "
	+Columns.EXECUTOR+" text , "
	+Columns.TASK_STATUS+" integer , "
	+Columns.STIME+" integer , "
	+Columns.CTIME+" integer , "
	+Columns.REMIND+" integer , "
	+Columns.REPEAT+" text , "
	+Columns.TIME_ZONE+" text , "
	+Columns.TIME+" integer , "
	+Columns.LOCAL_TIME+" integer , "
	+Columns.COLORID+" integer , "
	+Columns.CALENDAR_ID+" integer , "
	+Columns.SYNCED+" integer default "+TaskDataTable.SYNCED_NEW+", "
	+Columns.STATUS+" integer default "+TaskDataTable.STATUS_NEW+", "
	+Columns.TYPE+" integer default "+TaskDataTable.TYPE_TASK+""
	+");";
	public static synchronized void onCreate(SQLiteDatabase db) {
		// Because of "if not exists", a repeated call does nothing.
		db.execSQL(DATABASE_CREATE);
	}
	/**
	 * The table came with version 3, so older databases get it on upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades such as 2→3 or 1→5 create the table. Upgrades such as 3→4 leave it as it is.
		if(oldVersion<3&&newVersion>=3)onCreate(db);
	}
	/**
	 * These values are used as column defaults in DATABASE_CREATE. Changing them alters the
	 * defaults only for tables created afterwards.
	 */
	public static final int TYPE_TASK = 2;
	public static final int SYNCED_NEW = 0;
	public static final int SYNCED_COMPLETED=1;
	public static final int STATUS_NEW = 0;
}
