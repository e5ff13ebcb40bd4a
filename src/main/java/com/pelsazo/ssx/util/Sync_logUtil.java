/*
 * Builds a Sync_log by copying each given argument to its matching setter, and formats the current
 * local time as text.
 */
package com.pelsazo.ssx.util;

import com.pelsazo.ssx.bean.Sync_log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Sync_logUtil {

	/**
	 * Only copies its arguments; no value is checked or derived.
	 */
	public static Sync_log remSync_log(long startstamp,String owner,String synctask,String starttime,
			long endstamp,String endtime,double lastsyncstamp,String errmsg){
		Sync_log sync_log = new Sync_log();
		sync_log.setOwner(owner);
		sync_log.setSync_task(synctask);
		sync_log.setStart_stamp(startstamp);
		sync_log.setStart_time(starttime);
		sync_log.setEnd_stamp(endstamp);
		sync_log.setEnd_time(endtime);
		sync_log.setLast_sync_stamp(lastsyncstamp);
		sync_log.setErr_msg(errmsg);
		return sync_log;
	}
	
	public static String gettime(){
		StringBuffer buff = new StringBuffer();
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String now = df.format(date);
		// The 14-digit yyyyMMddHHmmss string is cut into pieces of 4, 2, 2 and then 2, 2, 2
		// digits, giving "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
		buff.append(now.substring(0, 4)).append("-").append(now.substring(4, 6)).append("-").append(now.substring(6, 8));
		buff.append(" ").append(now.substring(8, 10)).append(":").append(now.substring(10, 12)).append(":").append(now.substring(12, 14));
		return buff.toString();
	}
}
