/*
 * Owns the single SQLiteOpenHelper the provider uses, at schema version 3. The first call to
 * getInstence fixes the database file name. clear closes that helper and drops the singleton, so
 * the next getInstence can open another file. On a fresh database each table class creates its
 * table and then shake_view is built; on upgrade each table class decides from the old and new
 * versions what to do, and then the view is rebuilt.
 */
package com.belnetia.base.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final boolean DEBUG = false;
	private static final String TAG = "BaseQLiteOpenHelper";
	public static final String SHAKE_VIEW = "shake_view";
	//OnDatabase name:belnetia_zzb_shake.db
	private static String DATABASE_NAME = "belnetia_zzb_shake.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases with a lower stored version,
	 * and the table classes compare against these numbers; businesscard, for example, is created
	 * when moving up from below 3.
	 */
	private static final int DATABASE_VERSION = 3;
	
	private static BaseSQLiteOpenHelper mInstence = null;
	
	private BaseSQLiteOpenHelper(Context context, String dbname) {
		super(context, dbname, null, DATABASE_VERSION);
	}
	/**
	 * Synchronized so two threads cannot build two helpers. dbname is read only when no instance
	 * exists yet, and a null or empty name falls back to DATABASE_NAME.
	 */
	public synchronized static BaseSQLiteOpenHelper getInstence(Context context, String dbname){
		if(mInstence==null){
			if(dbname==null||dbname.length()==0)
				dbname = DATABASE_NAME;
			
			mInstence = new BaseSQLiteOpenHelper(context, dbname);
		}
		return mInstence;
	}
	/**
	 * Closes any open database and clears the singleton, so the next getInstence builds a fresh
	 * helper for whatever name it receives.
	 */
	public void clear(){
		close();
		mInstence=null;
	}
	/**
	 * Used with SQLiteOpenHelper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		createShakeView(db);
	}
	/**
	 * Dropped and recreated so that both onCreate and onUpgrade can call it. The three selects,
	 * from shakedata, scheduledata and taskdata, each list the same 27 columns in the same order,
	 * because UNION pairs columns by position and takes their names from the first select. Columns
	 * a table lacks are filled with null, and shakedata's send_time stands in for local_time.
	 * UNION also removes identical rows, and since each table numbers its own _id, ids in the view
	 * can repeat across tables.
	 */
	private void createShakeView(SQLiteDatabase db) {
		db.execSQL("DROP VIEW IF EXISTS "+SHAKE_VIEW+";");
		String dataSelect="select "
		+ShakeDataTable.Columns._ID+","
		+ShakeDataTable.Columns.BODY+","
		+ShakeDataTable.Columns.SEND_TIME+" as "+ScheduleDataTable.Columns.LOCAL_TIME+","
		+ShakeDataTable.Columns.STATUS+","
		+ShakeDataTable.Columns.SYNC_ID+","
		+ShakeDataTable.Columns.SYNCED+","
		+ShakeDataTable.Columns.TELS+","
		+ShakeDataTable.Columns.TIME+","
		+ShakeDataTable.Columns.TYPE+", "+"null as "+ScheduleDataTable.Columns.COLORID+", "
		+"null as "+ScheduleDataTable.Columns.CONTACT+", "
		+"null as "+ScheduleDataTable.Columns.CONTACT_TYPE+", "
		+"null as "+ScheduleDataTable.Columns.CTIME+", "
		+"null as "+ScheduleDataTable.Columns.CUS_NAME+", "
		+"null as "+ScheduleDataTable.Columns.DETAIL+", "
		+"null as "+ScheduleDataTable.Columns.LINK+", "
		+"null as "+ScheduleDataTable.Columns.REMIND+", "
		+"null as "+ScheduleDataTable.Columns.REPEAT+", "
		+"null as "+ScheduleDataTable.Columns.SID+", "
		+"null as "+ScheduleDataTable.Columns.STIME+", "
		+"null as "+ScheduleDataTable.Columns.TIME_ZONE+", "
		+"null as "+ScheduleDataTable.Columns.TITLE+", "
		+"null as "+ScheduleDataTable.Columns.CALENDAR_ID+", "
		+"null as "+"creater"+", "
		+"null as "+"executor"+", "
		+"null as "+"task_status"+", "
		+"null as "+"tid"
		+" from "+ShakeDataTable.TABLE_NAME+" union "+" select "
		+ScheduleDataTable.Columns._ID+", "
		+"null as "+ShakeDataTable.Columns.BODY+","
		+ScheduleDataTable.Columns.LOCAL_TIME+","
		+ScheduleDataTable.Columns.STATUS+", "
		+"null as "+ShakeDataTable.Columns.SYNC_ID+","
		+ScheduleDataTable.Columns.SYNCED+","
		+"null as "+ShakeDataTable.Columns.TELS+","
		+ScheduleDataTable.Columns.TIME+","
		+ScheduleDataTable.Columns.TYPE+","
		+ScheduleDataTable.Columns.COLORID+","
		+ScheduleDataTable.Columns.CONTACT+","
		+ScheduleDataTable.Columns.CONTACT_TYPE+","
		+ScheduleDataTable.Columns.CTIME+","
		+ScheduleDataTable.Columns.CUS_NAME+","
		+ScheduleDataTable.Columns.DETAIL+","
		+ScheduleDataTable.Columns.LINK+","
		+ScheduleDataTable.Columns.REMIND+","
		+ScheduleDataTable.Columns.REPEAT+","
		+ScheduleDataTable.Columns.SID+","
		+ScheduleDataTable.Columns.STIME+","
		+ScheduleDataTable.Columns.TIME_ZONE+","
		+ScheduleDataTable.Columns.TITLE+","
		+ScheduleDataTable.Columns.CALENDAR_ID+","
		+"null as "+"creater"+","
		+"null as "+"executor"+","
		+"null as "+"task_status"+","
		+"null as "+"tid"
		+" from "+ScheduleDataTable.TABLE_NAME+" union "+" select "
		+"_id"+", "
		+"null as "+ShakeDataTable.Columns.BODY+","
		+"local_time"+","
		+"status"+", "
		+"null as "+ShakeDataTable.Columns.SYNC_ID+","
		+"synced"+","
		+"null as "+ShakeDataTable.Columns.TELS+","
		+"time"+","
		+"type"+","
		+"colorid"+","
		+"null as "+ScheduleDataTable.Columns.CONTACT+","
		+"null as "+ScheduleDataTable.Columns.CONTACT_TYPE+","
		+"ctime"+","
		+"cus_name"+","
		+"detail"+","
		+"link"+","
		+"remind"+","
		+"repeat"+","
		+"null as "+"sid"+","
		+"stime"+","
		+"time_zone"+","
		+"title"+","
		+"calendar_id"+","
		+"creater"+","
		+"executor"+","
		+"task_status"+","
		+"tid"
		+" from "+"taskdata";
		db.execSQL("create view "+SHAKE_VIEW+" as "+dataSelect);
	}
	private void createTables(SQLiteDatabase db){
		SmsQueueTable.onCreate(db);
		ShakeDataTable.onCreate(db);
		TaskDataTable.onCreate(db);
		ScheduleDataTable.onCreate(db);
		BusinessCardTable.onCreate(db);
	}

	/**
	 * The view is rebuilt after the table upgrades so that it is defined over the tables as they
	 * stand once upgrading finishes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		upgradeTables(db,oldVersion,newVersion);
		createShakeView(db);
	}
	private void upgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion){
		SmsQueueTable.onUpgrade(db, oldVersion, newVersion);
		ShakeDataTable.onUpgrade(db, oldVersion, newVersion);
		TaskDataTable.onUpgrade(db,oldVersion,newVersion);
		ScheduleDataTable.onUpgrade(db,oldVersion,newVersion);
		BusinessCardTable.onUpgrade(db, oldVersion, newVersion);
	}
}
