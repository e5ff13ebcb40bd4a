package cn.elrolix.bean;

/** 出差日志 */
public class B_Trip_Log {
	/** id */
	private int id;
	/** 所属出差id */
	private int b_trip_id;
	/** 所属者 */
	private String owner;
	/** 日期 */
	private String date;
	/** 内容 */
	private String content;
	/** 位置 */
	private String poi;
	/** 经度 */
	private double longitude;
	/** 纬度 */
	private double latitude;
	/** 上传标识 0:本地 1：上传 */
	private int up_flag;
	/** 服务器id */
	private int did;
	/**
	 * id is the local row id. After upload, did and up_flag are set together.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getB_trip_id() {
		return b_trip_id;
	}
	public void setB_trip_id(int b_trip_id) {
		this.b_trip_id = b_trip_id;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPoi() {
		return poi;
	}
	public void setPoi(String poi) {
		this.poi = poi;
	}
	/**
	 * Longitude and latitude are stored only on local insert. A sync update keeps the stored
	 * values but does overwrite poi.
	 */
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
	public int getUp_flag() {
		return up_flag;
	}
	public void setUp_flag(int up_flag) {
		this.up_flag = up_flag;
	}
	public int getDid() {
		return did;
	}
	public void setDid(int did) {
		this.did = did;
	}
}
