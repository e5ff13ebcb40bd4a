/*
 * Opens the app's local SQLite database, using one file per company code read from the "UserInfo"
 * preferences, and builds its whole schema when that file is first created. Besides the account,
 * office and contact tables, it holds location-stamped sign records, outtask rows with their sign,
 * file, libout, costdetail and gathering children, and b_trip rows with their logs, log files and
 * costs. It also holds quick records, suggestions and sync logs. Every table except user_info has
 * an owner column, and child rows point to their parent through columns such as outtask_id,
 * b_trip_id or b_trip_log_id.
 */
package com.pelsazo.yingdan.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The public constructor reads this at call time; while it is still null, SQLiteOpenHelper
	 * opens an in-memory database that is lost on close.
	 */
	public static String DB_NAME = null;// 定义数据库名

	/**
	 * onCreate runs only when the database file does not yet exist, and onUpgrade is empty, so
	 * schema changes here do not reach existing files even if this number is raised.
	 */
	private static int DB_VERSION = 1;// 数据库版本

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * A new helper is built on every call rather than a cached one; synchronized only serializes
	 * the construction. The file name is ccn plus "_xtcrm.db", so ccn "A1" gives "A1_xtcrm.db",
	 * and a missing ccn gives "null_xtcrm.db" through Java string concatenation.
	 */
	public static synchronized DBHelper getInstence(Context context) {// 静态函数

		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String maxccn = sp.getString("ccn", null);
		String dbName = maxccn + "_xtcrm.db";

		return new DBHelper(context, dbName);

	}

	private DBHelper(Context context, String db_name) {
		super(context, db_name, null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {// 重写onCreate方法

		// Each statement uses IF NOT EXISTS, so rerunning onCreate on a database that already has
		// these tables leaves them and their data unchanged.
		String sql = "CREATE TABLE IF NOT EXISTS tx_timekeeper (id INTEGER PRIMARY KEY autoincrement,owner TEXT,poi TEXT,sign_date TEXT,type INTEGER,longitude TEXT,latitude TEXT,sign_point TEXT,preset_date TEXT,upload_date TEXT,machine_code TEXT,to_man TEXT,customer_id TEXT,name TEXT,note TEXT,dtname TEXT,did INTEGER,upload_flag INTEGER)";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS user_info (id INTEGER PRIMARY KEY autoincrement,user TEXT,com TEXT,pass TEXT,part TEXT,location_flag INTEGER,location_rate TEXT,location_upload TEXT,open_date TEXT,close_date TEXT,task_cycle TEXT,open_flag TEXT,wifi_up TEXT)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS tx_office(id INTEGER PRIMARY KEY autoincrement,owner TEXT,name TEXT,addr TEXT,longitude TEXT,latitude TEXT,range TEXT,work_start TEXT,work_end TEXT,note TEXT)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS pr (id INTEGER PRIMARY KEY autoincrement,owner TEXT,part TEXT,name TEXT,phone TEXT,issuperior INTEGER)";
		db.execSQL(sql);
		
		// outtask_id in the sign, outtask_file, libout, costdetail and gathering tables is
		// INTEGER, while the b_trip child tables below store their parent ids as TEXT, so joins
		// must match those types.
		sql = "CREATE TABLE IF NOT EXISTS outtask (id INTEGER PRIMARY KEY autoincrement,did TEXT,part TEXT,owner TEXT,title TEXT,cu_name TEXT,con_name TEXT,con_tel TEXT,address TEXT,owner_name TEXT,owner_tel TEXT,date_limit TEXT,detail TEXT,execute_note TEXT,status  INTEGER,x TEXT,y TEXT,complete_x TEXT,complete_y TEXT,complete_poi TEXT,complete_date TEXT,addr_len TEXT,upload_flag INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS sign (id INTEGER PRIMARY KEY autoincrement,owner TEXT,outtask_id INTEGER,sign_date TEXT,sign_longitude TEXT,sign_latitude TEXT,sign_poi TEXT,upload_flag INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS outtask_file (id INTEGER PRIMARY KEY autoincrement,owner TEXT,outtask_id INTEGER,filetype INTEGER,filename TEXT,duration TEXT,filepath TEXT,upload_flag INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS libout (id INTEGER PRIMARY KEY autoincrement,owner TEXT,outtask_id INTEGER,pro_id TEXT,pro_name TEXT,num TEXT,upload_flag INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS costdetail (id INTEGER PRIMARY KEY autoincrement,owner TEXT,outtask_id INTEGER,money TEXT,use_path TEXT,upload_flag INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS gathering (id INTEGER PRIMARY KEY autoincrement,owner TEXT,outtask_id INTEGER,money TEXT,type TEXT,key TEXT,upload_flag INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS b_trip (id INTEGER PRIMARY KEY autoincrement,did TEXT,owner TEXT,createdate TEXT,title TEXT,stdate TEXT,endate TEXT,eaddress TEXT,traffic TEXT,together TEXT,cu_name TEXT,content TEXT,bmoney TEXT,status  INTEGER,cfm_log TEXT,up_flag INTEGER,approved INTEGER,traffic_id TEXT,tip_num INTEGER,record_log TEXT,cu_id TEXT,op_id TEXT,prj_id TEXT,cu_ids_name TEXT)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS b_trip_log (id INTEGER PRIMARY KEY autoincrement,b_trip_id TEXT,owner TEXT,date TEXT,content TEXT,poi TEXT,longitude TEXT,latitude TEXT,up_flag INTEGER,did TEXT)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS b_trip_log_file (id INTEGER PRIMARY KEY autoincrement,b_trip_log_id TEXT,owner TEXT,filetype INTEGER,filename TEXT,duration TEXT,filepath TEXT)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS b_trip_costdetail (id INTEGER PRIMARY KEY autoincrement,b_trip_id TEXT,owner TEXT,type TEXT,type_id TEXT,purpose TEXT,cu_name TEXT,cu_name_id TEXT,date TEXT,money TEXT,status INTEGER,did TEXT,up_flag TEXT)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS quick_record (id INTEGER PRIMARY KEY autoincrement,create_time TEXT,last_modify TEXT,owner TEXT,sync_status INTEGER,aflag INTEGER,dflag INTEGER,type INTEGER,category TEXT,title TEXT,data TEXT,rec_second INTEGER,file_name TEXT,file_size INTEGER,com_name TEXT,tabname TEXT,tabid INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS record_suggest (id INTEGER PRIMARY KEY autoincrement,create_date TEXT,last_modify TEXT,owner TEXT,category TEXT,data TEXT,dtname TEXT,did INTEGER)";
		db.execSQL(sql);
		
		// user_info was already created earlier in this method with more columns, so IF NOT EXISTS
		// makes this shorter definition do nothing; column changes must go in the first statement.
		sql = "CREATE TABLE IF NOT EXISTS user_info (id INTEGER PRIMARY KEY autoincrement,user TEXT,com TEXT,pass TEXT,part TEXT,wifi_up TEXT)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS sync_log(id INTEGER PRIMARY KEY autoincrement,owner TEXT,sync_task TEXT,start_stamp TEXT,start_time TEXT,end_stamp TEXT,end_time TEXT,last_sync_stamp TEXT,err_msg TEXT)";
		db.execSQL(sql);
		
		// Like the earlier pr statement, this runs after the table exists and therefore creates
		// nothing.
		sql = "CREATE TABLE IF NOT EXISTS pr (id INTEGER PRIMARY KEY autoincrement,owner TEXT,part TEXT,name TEXT,phone TEXT,issuperior INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Synchronized, so a close cannot interleave with another synchronized call on the same
	 * helper.
	 */
	@Override
	public synchronized void close() {

		super.close();

	}

}
