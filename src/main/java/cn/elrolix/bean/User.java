/*
 * Holds a user's login data (id, username, cominput and password) together with a department and
 * the settings for periodic location upload. Three constructors exist: an empty one, one with an
 * id, and one without an id, which leaves id null. None of them sets the department or the upload
 * settings; those are set only through setters. Apart from location_flag, which is an int, the
 * upload settings are Strings, even the flags and the minute count, so callers parse them.
 */
package cn.elrolix.bean;

public class User {
	/** id */
	private Integer id;
	/** 用户名 */
	private String username;
	/** 用户的cominput */
	private String cominput;
	/** 密码 */
	private String password;
	//我的部门
		private String part;//部门
		
	//员工位置上报
	/** 上传标识 flag(开始上报标识：0，结束上报标识：1) */
	private int location_flag;
	/** 上传周期 minute(几分钟) */
	private String location_rate;
	/** 上传标识 upload(是否上传标识：0:不上传  1:上传) */
	private String location_upload;
	/** 上传标识 open_date(开始日期) */
	private String open_date;
	/**上传标识 close_date(结束日期) */
	private String close_date;
	/**上传标识 task_cycle(任务周期) */
	private String task_cycle;
	/**上传标识 open_flag(功能启用标识) */
	private String open_flag;
	/**上传标识 wifi_up(wifi是否上传:0 ：不上传 1:上传) */
	private String wifi_up;
	
	
	
	public String getPart() {
		return part;
	}
	public void setPart(String part) {
		this.part = part;
	}
	public int getLocation_flag() {
		return location_flag;
	}
	public void setLocation_flag(int location_flag) {
		this.location_flag = location_flag;
	}
	/**
	 * The minute count is text, so an empty or non-numeric value is accepted here and any
	 * conversion is left to the reader.
	 */
	public String getLocation_rate() {
		return location_rate;
	}
	public void setLocation_rate(String location_rate) {
		this.location_rate = location_rate;
	}
	public String getLocation_upload() {
		return location_upload;
	}
	public void setLocation_upload(String location_upload) {
		this.location_upload = location_upload;
	}
	public String getOpen_date() {
		return open_date;
	}
	public void setOpen_date(String open_date) {
		this.open_date = open_date;
	}
	public String getClose_date() {
		return close_date;
	}
	public void setClose_date(String close_date) {
		this.close_date = close_date;
	}
	public String getTask_cycle() {
		return task_cycle;
	}
	public void setTask_cycle(String task_cycle) {
		this.task_cycle = task_cycle;
	}
	public String getOpen_flag() {
		return open_flag;
	}
	public void setOpen_flag(String open_flag) {
		this.open_flag = open_flag;
	}
	public String getWifi_up() {
		return wifi_up;
	}
	public void setWifi_up(String wifi_up) {
		this.wifi_up = wifi_up;
	}
	public User() {
	}
	public User(Integer id, String username, String cominput, String password) {
		this.id = id;
		this.username = username;
		this.cominput = cominput;
		this.password = password;
	}
	
	/**
	 * id is an Integer, so it stays null here, which is different from an id of 0.
	 */
	public User(String username, String cominput, String password) {
		this.username = username;
		this.cominput = cominput;
		this.password = password;
	}
	

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCominput() {
		return cominput;
	}
	public void setCominput(String cominput) {
		this.cominput = cominput;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Joins only username, cominput and password, with no separator between one value and the next
	 * field name. id, part and the upload settings are left out.
	 */
	@Override
	public String toString() {
		return "username=" + username + "cominput=" + cominput + "password=" + password;
	}
}
