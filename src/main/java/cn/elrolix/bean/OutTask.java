/*
 * Holds one field task as a mutable, Serializable bean with customer and contact details, the
 * assigned person, a deadline, a description and notes. It also keeps the start and completion
 * positions and a sign-in distance. Each getter and setter touches only its own field. The
 * coordinates are doubles that stay 0.0 until set, while the dates and the distance are Strings,
 * so parsing and unit handling happen wherever they are read. Cost lines and sign-ins refer to a
 * task through their own outtask_id, which holds this class's id.
 */
package cn.elrolix.bean;

import java.io.Serializable;

/**
 * 外勤任务
 * 
 * 
 */
public class OutTask implements Serializable {
	
	
	/** id */
	private int id;
	/** 部门id */
	private int did;
	/** 所属者 */
	private String owner;
	/** 任务标题 */
	private String title;
	/** 客户名称 */
	private String cu_name;
	/** 联系人名称 */
	private String con_name;
	/** 联系电话 */
	private String con_tel;
	/** 客户地址 */
	private String address;
	/** 指定负责人名称 */
	private String owner_name;
	/** 指定负责人联系电话号码 */
	private String owner_tel;
	/** 限制日期 */
	private String date_limit;
	/** 任务描述 */
	private String detail;
	/** 执行备注 */
	private String execute_note;
	/** 新任务标识 0:否 1:是 */
	private int status;
	/** 上传标识 0:本地 1：上传 */
	private int upload_flag;
	/** 起始地址纬度 */
	private double x;
	/** 起始地址经度 */
	private double y;
	/** 完成地址纬度 */
	private double complete_x;
	/** 完成地址经度 */
	private double complete_y;
	/** 完成地址poi */
	private String complete_poi;
	/** 完成外勤任务时间*/
	private String complete_date;
	/** 签到人员距离外勤地址长度（单位：米）*/
	private String addr_len;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCu_name() {
		return cu_name;
	}

	public void setCu_name(String cu_name) {
		this.cu_name = cu_name;
	}

	public String getCon_name() {
		return con_name;
	}

	public void setCon_name(String con_name) {
		this.con_name = con_name;
	}

	public String getCon_tel() {
		return con_tel;
	}

	public void setCon_tel(String con_tel) {
		this.con_tel = con_tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_tel() {
		return owner_tel;
	}

	public void setOwner_tel(String owner_tel) {
		this.owner_tel = owner_tel;
	}

	public String getDate_limit() {
		return date_limit;
	}

	public void setDate_limit(String date_limit) {
		this.date_limit = date_limit;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getExecute_note() {
		return execute_note;
	}

	public void setExecute_note(String execute_note) {
		this.execute_note = execute_note;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is stored unchanged, though only 0 and 1 have a meaning in the field's comment.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getUpload_flag() {
		return upload_flag;
	}

	/**
	 * Any int is accepted here; only 0 and 1 have a documented meaning.
	 */
	public void setUpload_flag(int upload_flag) {
		this.upload_flag = upload_flag;
	}

	public double getX() {
		return x;
	}

	/**
	 * x holds latitude and y holds longitude, per the field comments, which is the reverse of the
	 * common x-as-longitude order. A caller that passes them the other way round stores a
	 * different point.
	 */
	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	/** 完成地址纬度*/
	public double getComplete_x() {
		return complete_x;
	}

	/**
	 * complete_x and complete_y use the same latitude-then-longitude order as x and y. They stay
	 * 0.0 until set, and 0.0 is a valid coordinate, so a zero alone does not show that no
	 * completion position was recorded.
	 */
	public void setComplete_x(double complete_x) {
		this.complete_x = complete_x;
	}
	/** 完成地址经度*/
	public double getComplete_y() {
		return complete_y;
	}

	public void setComplete_y(double complete_y) {
		this.complete_y = complete_y;
	}

	/** 完成地址poi*/
	public String getComplete_poi() {
		return complete_poi;
	}

	public void setComplete_poi(String complete_poi) {
		this.complete_poi = complete_poi;
	}
	/** 完成外勤任务时间*/
	public String getComplete_date() {
		return complete_date;
	}

	public void setComplete_date(String complete_date) {
		this.complete_date = complete_date;
	}
	
	/** 签到人员距离外勤地址长度*/
	public String getAddr_len() {
		return addr_len;
	}

	/**
	 * The distance in metres is kept as text and stored as given; nothing here derives it from the
	 * coordinates or checks it against them.
	 */
	public void setAddr_len(String addr_len) {
		this.addr_len = addr_len;
	}
	/**
	 * Prints every field declared above this method; part, declared after it, is not included.
	 */
	@Override
	public String toString() {
		return "OutTask [id=" + id + ", did=" + did + ", owner=" + owner
				+ ", title=" + title + ", cu_name=" + cu_name + ", con_name="
				+ con_name + ", con_tel=" + con_tel + ", address=" + address
				+ ", owner_name=" + owner_name + ", owner_tel=" + owner_tel
				+ ", date_limit=" + date_limit + ", detail=" + detail
				+ ", execute_note=" + execute_note + ", status=" + status
				+ ", upload_flag=" + upload_flag + ", x=" + x + ", y=" + y
				+ ", complete_x=" + complete_x + ", complete_y=" + complete_y
				+ ", complete_poi=" + complete_poi + ", complete_date="
				+ complete_date + ", addr_len=" + addr_len + "]";
	}
	
	/**
	 * Like the other String fields, part is null until setPart is called, and toString leaves it
	 * out.
	 */
	private String part;//参与员工

	public void setPart(String part) {
		this.part = part;		
	}

	public String getPart() {
		return part;
	}
	
	
}
