package com.pelsazo.ssx.bean;

/**
 * One row of quick_record. type: 0 text note, 1 recording, 2 photo.
 */
public class Quick {
	private int id;
	private String create_time;
	/**
	 * Set from System time in milliseconds by QuickDB.updateSuJi, and from the server's value in
	 * seconds by QuickDB.updataByDid.
	 */
	private long last_modify;
	private String owner;
	/**
	 * QuickDB writes 0 when a note is edited on the phone, and 2 once the server has the row.
	 */
	private int sync_status;
	private int aflag;
	/**
	 * 1 marks a row as deleted but keeps it in the table; QuickDB's lists show only rows with 0.
	 */
	private int dflag;
	private int type;
	private String title;
	private String data;
	private int rec_second;
	private String file_name;
	private int file_size;
	private String com_name;
	/**
	 * Holds the server's did. A row saved before the server has it keeps 0, the int default.
	 */
	private int tabid;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getCreate_time() { return create_time; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
	public long getLast_Modify() { return last_modify; }
	public void setLast_Modify(long last_modify) { this.last_modify = last_modify; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public int getSync_status() { return sync_status; }
	public void setSync_status(int sync_status) { this.sync_status = sync_status; }
	public int getAflag() { return aflag; }
	public void setAflag(int aflag) { this.aflag = aflag; }
	public int getDflag() { return dflag; }
	public void setDflag(int dflag) { this.dflag = dflag; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public int getRecSecond() { return rec_second; }
	public void setRecSecond(int rec_second) { this.rec_second = rec_second; }
	public String getFileName() { return file_name; }
	public void setFileName(String file_name) { this.file_name = file_name; }
	public int getFileSize() { return file_size; }
	public void setFileSize(int file_size) { this.file_size = file_size; }
	public String getComName() { return com_name; }
	public void setComName(String com_name) { this.com_name = com_name; }
	public int getTabId() { return tabid; }
	public void setTabId(int tabid) { this.tabid = tabid; }
}
