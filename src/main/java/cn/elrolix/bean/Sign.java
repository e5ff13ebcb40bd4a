/*
 * Holds one sign-in for a field task, tied to the task through outtask_id, with the time as text,
 * the position as longitude and latitude doubles, the point-of-interest text, an upload flag and
 * an owner. Its setters store values without checks, and toString lists all eight fields.
 */
package cn.elrolix.bean;

/** 签到 */
public class Sign {
	/** id */
	private int id;
	/** 所属外勤任务id */
	private int outtask_id;
	/** 签到时间 */
	private String sign_date;
	/** 签到经度 */
	private double sign_longitude;
	/** 签到纬度 */
	private double sign_latitude;
	/** 签到人员poi */
	private String sign_poi;
	/** 上传标识 */
	private int upload_flag;
	/** 所属者 */
	private String owner;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOuttask_id() {
		return outtask_id;
	}
	public void setOuttask_id(int outtask_id) {
		this.outtask_id = outtask_id;
	}
	public String getSign_date() {
		return sign_date;
	}
	public void setSign_date(String sign_date) {
		this.sign_date = sign_date;
	}
	public double getSign_longitude() {
		return sign_longitude;
	}
	/**
	 * The fields here are named longitude and latitude directly, unlike OutTask's x (latitude) and
	 * y (longitude). Values copied between the two classes must be matched by meaning, not by
	 * position.
	 */
	public void setSign_longitude(double sign_longitude) {
		this.sign_longitude = sign_longitude;
	}
	public double getSign_latitude() {
		return sign_latitude;
	}
	public void setSign_latitude(double sign_latitude) {
		this.sign_latitude = sign_latitude;
	}
	public String getSign_poi() {
		return sign_poi;
	}
	public void setSign_poi(String sign_poi) {
		this.sign_poi = sign_poi;
	}
	public int getUpload_flag() {
		return upload_flag;
	}
	public void setUpload_flag(int upload_flag) {
		this.upload_flag = upload_flag;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	@Override
	public String toString() {
		return "Sign [id=" + id + ", owner=" + owner + ", outtask_id="
				+ outtask_id + ", sign_date=" + sign_date
				+ ", sign_longitude=" + sign_longitude + ", sign_latitude="
				+ sign_latitude + ", sign_poi=" + sign_poi + ", upload_flag="
				+ upload_flag + "]";
	}
}
