/*
 * Reads and writes the pr table for one owner code at a time. One writable handle is opened in the
 * constructor and reused by every method until close is called, so calls made after close fail.
 * The queries return live Cursors, which the caller must read and close before calling close here.
 * Errors in every method except save are printed and swallowed; a query then returns null, so
 * callers must check for null first.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Pr;
import com.pelsazo.yingdan.db.DBHelper;

public class PrDB {
	/**
	 * Static and reassigned by each constructor, so all instances share the helper fetched last.
	 */
	private static DBHelper dbHelper;
	private SQLiteDatabase db;
	public PrDB(Context context) { //构造函数
		dbHelper = DBHelper.getInstence(context); // 获取 DBHelper 实例
		db = dbHelper.getWritableDatabase(); // 得到可写数据库
	}
	public void close(){
		db.close();
	}

	public void save(Pr pr){		
		// issuperior is stored as given; selectByissuperior later matches only rows where it
		// equals 1.
		db.execSQL("insert into pr(owner,part,name,phone,issuperior) values(?,?,?,?,?)", new Object[]{pr.getOwner(),pr.getPart(),pr.getName(),pr.getPhone(),pr.getIssuperior()});
	}
	
	public Cursor select(String owCode){  //查询该 owner 的所有记录
		Cursor cur=null;
		try {
    		return db.rawQuery("select * from pr where owner=?", new String[]{owCode});
    	} catch(Exception e){
	    		e.printStackTrace();
	    		if (cur!=null){
		    		cur.close();
		    	} 
	    		return null;
	    	} 
	}
	public Cursor selectBypart(String part,String owCode){
		Cursor cur=null;
		try {
    		// The parameters arrive as (part, owCode) but are bound as owCode, part to match the
    		// order of the WHERE clause.
    		return db.rawQuery("select * from pr where owner=? and part=?", new String[]{owCode,part});
    	} catch(Exception e){
	    		e.printStackTrace();
	    		if (cur!=null){
		    		cur.close();
		    	} 
	    		return null;
	    	} 
		
	}
	
	public void updateBypart(String part,String owCode,String phone){
		try {
			// Besides the phone, this marks every matching row as superior (issuperior 1), so
			// those rows then appear in selectByissuperior.
			db.execSQL("UPDATE pr SET phone=?,issuperior=? WHERE owner=? and part=?", new String[]{phone,"1",owCode,part});
    	} catch(Exception e){
	    		e.printStackTrace();
	    	} 
	}
	public Cursor selectByissuperior(String owCode){ 
		Cursor cur=null;
		try {
    		// Returns the owner's superior rows with the newest id first.
    		return db.rawQuery("select * from pr where owner=? and issuperior=? order by id desc", new String[]{owCode,"1"});
    	} catch(Exception e){
	    		e.printStackTrace();
	    		if (cur!=null){
		    		cur.close();
		    	} 
	    		return null;
	    	} 
	}
	public Cursor selectByname(String owCode,String name){  
		Cursor cur=null;
		try {
    		return db.rawQuery("select * from pr where name=? and owner=?", new String[]{name,owCode});
    	} catch(Exception e){
	    		e.printStackTrace();
	    		if (cur!=null){
		    		cur.close();
		    	} 
	    		return null;
	    	} 
	}
	public void deleteAll(String owCode){
		try {
			// Removes every pr row for this owner and leaves other owners untouched.
			db.execSQL("delete from pr where owner=? ",new String[]{owCode});
    	} catch(Exception e){
	    		e.printStackTrace();
	    	} 
	}

}
