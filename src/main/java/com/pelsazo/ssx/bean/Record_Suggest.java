package com.pelsazo.ssx.bean;

/**
 * One row of record_suggest: a note template (category and its node array as data).
 */
public class Record_Suggest {
	private String category;
	/**
	 * The template's node array, kept as one string.
	 */
	private String data;
	private String create_date;
	/**
	 * Text here, unlike the long in Quick.
	 */
	private String last_modify;
	private String owner;
	private String dtname;
	/**
	 * The server's id for the template. Record_SuggestDB finds, updates and deletes rows by it.
	 */
	private int did;

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public String getCreate_date() { return create_date; }
	public void setCreate_date(String create_date) { this.create_date = create_date; }
	public String getLast_modify() { return last_modify; }
	public void setLast_modify(String last_modify) { this.last_modify = last_modify; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public String getDtname() { return dtname; }
	public void setDtname(String dtname) { this.dtname = dtname; }
	public int getDid() { return did; }
	public void setDid(int did) { this.did = did; }
}
