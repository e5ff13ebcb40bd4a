/*
 * Holds one record of sixteen private fields, each a String, int or long, and inherits its JSON
 * mapping from _BaseBean. assignFromJSON fills each field from the JSON key equal to the field's
 * name, and getJSON turns the fields back into a name-to-string map. Because both work by
 * reflection, a field's Java name is also its JSON key, so renaming a field such as create_time
 * changes what is read and written.
 */
package com.pelsazo.ssx.bean;

public class ShouQuan extends _BaseBean {
	/**
	 * None of these fields is static, public or transient, so _BaseBean.getFIELDS picks up every
	 * one; a field added as public or transient would be left out of the JSON mapping.
	 */
	private int id;
	private String owner;
	private String create_time;
	private String superior;
	private String data;
	/**
	 * In assignFromJSON an int field also accepts a numeric string, e.g. "1" becomes 1, while a
	 * missing or null key leaves the int as it was.
	 */
	private int confirm;
	private String reply;
	private String read_time;
	private String confirm_time;
	/**
	 * Unlike the int fields, stamp gets no string parsing in assignFromJSON, so it has to arrive
	 * in JSON as a number.
	 */
	private long stamp;
	private int sync_flag;
	private String com_name;
	private String dtname;
	private int did;
	private String owner_name;
	private String superior_name;
	
	
	public ShouQuan() {
		super();
	}
	/**
	 * The arguments follow the field declaration order, so callers must pass the sixteen values in
	 * exactly that order; two swapped String arguments still compile.
	 */
	public ShouQuan(int id, String owner, String create_time,
			String superior, String data, int confirm, String reply,
			String read_time, String confirm_time, long stamp, int sync_flag,
			String com_name, String dtname, int did, String owner_name,
			String superior_name) {
		super();
		this.id = id;
		this.owner = owner;
		this.create_time = create_time;
		this.superior = superior;
		this.data = data;
		this.confirm = confirm;
		this.reply = reply;
		this.read_time = read_time;
		this.confirm_time = confirm_time;
		this.stamp = stamp;
		this.sync_flag = sync_flag;
		this.com_name = com_name;
		this.dtname = dtname;
		this.did = did;
		this.owner_name = owner_name;
		this.superior_name = superior_name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getOwner_name() {
		return owner_name;
	}
	public void setOwner_name(String ownerName) {
		owner_name = ownerName;
	}
	public String getSuperior_name() {
		return superior_name;
	}
	public void setSuperior_name(String superiorName) {
		superior_name = superiorName;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String createTime) {
		create_time = createTime;
	}
	public String getSuperior() {
		return superior;
	}
	public void setSuperior(String superior) {
		this.superior = superior;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getConfirm() {
		return confirm;
	}
	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}
	public String getRead_time() {
		return read_time;
	}
	public void setRead_time(String readTime) {
		read_time = readTime;
	}
	public String getConfirm_time() {
		return confirm_time;
	}
	public void setConfirm_time(String confirmTime) {
		confirm_time = confirmTime;
	}
	public long getStamp() {
		return stamp;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
	public int getSync_flag() {
		return sync_flag;
	}
	public void setSync_flag(int syncFlag) {
		sync_flag = syncFlag;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String comName) {
		com_name = comName;
	}
	public String getDtname() {
		return dtname;
	}
	public void setDtname(String dtname) {
		this.dtname = dtname;
	}
	public int getDid() {
		return did;
	}
	public void setDid(int did) {
		this.did = did;
	}
	

	
}
