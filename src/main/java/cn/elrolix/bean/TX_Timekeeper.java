/*
 * Holds one attendance punch record: who signed and on whose behalf, when and where, the punch
 * type and preset time, the device code, the customer id, notes and an upload flag. It can be
 * built empty or through the long constructor, which fills the sign-in fields. did, dtname and
 * kq_note are set only through their setters. Dates are kept as Strings, so comparing sign_date
 * with preset_date means parsing them elsewhere.
 */
package cn.elrolix.bean;

/** 考勤活动 的签到打卡表*/
public class TX_Timekeeper {
/**
 * Both constructors leave this at 0; only setDid changes it.
 */
private int did;
/** 考勤备注 */
private String kq_note;
/** id */
private int id;
/** 所属者 */
private String owner;
/** 当前签到的poi */
private String poi;
/** 签到时间 */
private String sign_date;
/** 签到类型 */
private int type;
/** 签到经度 */
private double longitude;
/** 签到纬度 */
private double latitude;
/** 签到地点 */
private String sign_point;
/** 签到预设时间 */
private String preset_date;
/** 打卡机器码 */
private int machine_code;
/** 谁给签的（代签人显示“替”签人id）*/
private String to_man;
/** 所属客户id */
private int customer_id;
/** 所属者名字 */
private String name;
/**提交备注 */
private String note;
/** 上传标识 */
private int upload_flag;
/** 当前时间 */
private String upload_date;

public String getKq_note() {
	return kq_note;
}

public void setKq_note(String kq_note) {
	this.kq_note = kq_note;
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

/**
 * Like every String field here, dtname is null until its setter runs, and neither constructor sets
 * it.
 */
private String dtname;

public TX_Timekeeper() {
	
}

/**
 * Arguments follow this parameter list, not the field order. upload_date comes right after
 * preset_date, upload_flag is last, and longitude precedes latitude, so swapping two values of the
 * same type still compiles but stores the wrong data.
 */
public TX_Timekeeper(int id, String owner, String poi, String sign_date, int type, double longitude, double latitude,
		double longitude_bz, double latitude_bz, String sign_point, String preset_date, String upload_date,
		int machine_code, String to_man, int customer_id, String name,String note,int upload_flag) {
	super();
	this.id = id;
	this.owner = owner;
	this.poi = poi;
	this.sign_date = sign_date;
	this.type = type;
	this.longitude = longitude;
	this.latitude = latitude;
	this.sign_point = sign_point;
	this.preset_date = preset_date;
	this.machine_code = machine_code;
	this.to_man = to_man;
	this.customer_id = customer_id;
	this.name = name;
	this.note = note;
	this.upload_flag=upload_flag;
	this.upload_date=upload_date;
}

public int getId() {
	return id;
}

public void setId(int id) {
	this.id = id;
}

public String getOwner() {
	return owner;
}

public void setOwner(String owner) {
	this.owner = owner;
}

public String getPoi() {
	return poi;
}

public void setPoi(String poi) {
	this.poi = poi;
}

public String getSign_date() {
	return sign_date;
}

public void setSign_date(String sign_date) {
	this.sign_date = sign_date;
}

public int getType() {
	return type;
}

/**
 * Any int is stored; the meaning of each punch type code is not defined in this class.
 */
public void setType(int type) {
	this.type = type;
}

public double getLongitude() {
	return longitude;
}

public void setLongitude(double longitude) {
	this.longitude = longitude;
}

public double getLatitude() {
	return latitude;
}

public void setLatitude(double latitude) {
	this.latitude = latitude;
}

public String getSign_point() {
	return sign_point;
}

public void setSign_point(String sign_point) {
	this.sign_point = sign_point;
}

public String getPreset_date() {
	return preset_date;
}

public void setPreset_date(String preset_date) {
	this.preset_date = preset_date;
}

public String getUpload_date() {
	return upload_date;
}

public void setUpload_date(String upload_date) {
	this.upload_date = upload_date;
}

public int getMachine_code() {
	return machine_code;
}

/**
 * The device code is an int, so a code with leading zeros or letters cannot be kept here.
 */
public void setMachine_code(int machine_code) {
	this.machine_code = machine_code;
}

public String getTo_man() {
	return to_man;
}

public void setTo_man(String to_man) {
	this.to_man = to_man;
}

public int getCustomer_id() {
	return customer_id;
}

public void setCustomer_id(int customer_id) {
	this.customer_id = customer_id;
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public String getNote() {
	return note;
}

public void setNote(String note) {
	this.note = note;
}

public int getUpload_flag() {
	return upload_flag;
}

public void setUpload_flag(int upload_flag) {
	this.upload_flag = upload_flag;
}



}
