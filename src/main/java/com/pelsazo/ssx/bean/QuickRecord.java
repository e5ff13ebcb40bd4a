package com.pelsazo.ssx.bean;

/**
 * quick_record row for upload; the field names are the JSON keys (see _BaseBean.getJSON).
 */
public class QuickRecord extends _BaseBean {
	/**
	 * The fields have no getters. Renaming one changes the key the server receives.
	 */
	int aflag;
	/**
	 * create_time is text, while last_modify is a number.
	 */
	String create_time;
	String owner;
	String file_name;
	int file_size;
	long last_modify;
	String com_name;
	int rec_second;
	int sync_status;
	String title;
	int type;
	String data;

	public void setAflag(int aflag) { this.aflag = aflag; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
	public void setOwner(String owner) { this.owner = owner; }
	public void setFile_name(String file_name) { this.file_name = file_name; }
	public void setFile_size(int file_size) { this.file_size = file_size; }
	public void setLast_modify(long last_modify) { this.last_modify = last_modify; }
	public void setCom_name(String com_name) { this.com_name = com_name; }
	public void setRec_second(int rec_second) { this.rec_second = rec_second; }
	public void setSync_status(int sync_status) { this.sync_status = sync_status; }
	public void setTitle(String title) { this.title = title; }
	public void setType(int type) { this.type = type; }
	public void setData(String data) { this.data = data; }
}
