/*
 * Carries one sync log entry: the owner, the task name, the start and end each as a long stamp and
 * as text, the last sync stamp and an error message, read and written only through getters and
 * setters.
 */
package com.pelsazo.ssx.bean;

/**
 * It does not extend _BaseBean, although getJSON accepts any Object; getJSON would skip id
 * (Integer) and Last_sync_stamp (double), because it only emits String, int and long fields.
 */
public class Sync_log {
	private Integer id;
	private String owner;
	private String sync_task;
	private long Start_stamp;
	private String Start_time;
	private long End_stamp;
	private String End_time;
	/**
	 * Declared double, unlike the long Start_stamp and End_stamp, so copying it into either of
	 * them needs an explicit cast.
	 */
	private double Last_sync_stamp;
	private String Err_msg;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getSync_task() {
		return sync_task;
	}
	public void setSync_task(String syncTask) {
		sync_task = syncTask;
	}
	public long getStart_stamp() {
		return Start_stamp;
	}
	public void setStart_stamp(long startStamp) {
		Start_stamp = startStamp;
	}
	public String getStart_time() {
		return Start_time;
	}
	public void setStart_time(String startTime) {
		Start_time = startTime;
	}
	public long getEnd_stamp() {
		return End_stamp;
	}
	public void setEnd_stamp(long endStamp) {
		End_stamp = endStamp;
	}
	public String getEnd_time() {
		return End_time;
	}
	public void setEnd_time(String endTime) {
		End_time = endTime;
	}
	public double getLast_sync_stamp() {
		return Last_sync_stamp;
	}
	public void setLast_sync_stamp(double lastSyncStamp) {
		Last_sync_stamp = lastSyncStamp;
	}
	public String getErr_msg() {
		return Err_msg;
	}
	public void setErr_msg(String errMsg) {
		Err_msg = errMsg;
	}
	
	


}
