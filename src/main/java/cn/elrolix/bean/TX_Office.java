/*
 * Holds one attendance location with a name and address, two coordinate pairs, a punch range, the
 * work start and end times and a note. It can be built empty and filled through setters, or built
 * in one step by the twelve-argument constructor, which sets every field. The range and both times
 * are Strings, so units and time formats are left to the code that reads them.
 */
package cn.elrolix.bean;

/** 考勤活动 您的位置*/

public class TX_Office {

	/**
	 * id is an Integer, so it stays null until set, whereas the int ids of the other beans default
	 * to 0.
	 */
	private Integer id;
	private String owner;
	/** 停车点名称 */
	private String name;
	/** 停车点体现位置(实际地址) */
	private String addr;
	/** 停车点经度 */
	private double longitude;
	/** 停车点纬度 */
	private double latitude;
	/** 停车点百度经度 */
	private double longitude_bz;
	/** 停车点百度纬度 */
	private double latitude_bz;
	/** 打卡范围 */
	private String range;
	/** 上班时间 */
	private String work_start;
	/** 下班时间 */
	private String work_end;
	/** 备注 */
	private String note;

	public TX_Office() {

	}

	/**
	 * Longitude comes before latitude in each coordinate pair. Swapping two double arguments still
	 * compiles but stores a wrong position.
	 */
	public TX_Office(Integer id, String owner, String name, String addr, double longitude, double latitude,
			double longitude_bz, double latitude_bz, String range, String work_start, String work_end, String note) {
		super();
		this.id = id;
		this.owner = owner;
		this.name = name;
		this.addr = addr;
		this.longitude = longitude;
		this.latitude = latitude;
		this.longitude_bz = longitude_bz;
		this.latitude_bz = latitude_bz;
		this.work_start = work_start;
		this.work_end = work_end;
		this.note = note;
		this.range = range;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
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

	public double getLongitude_bz() {
		return longitude_bz;
	}

	public void setLongitude_bz(double longitude_bz) {
		this.longitude_bz = longitude_bz;
	}

	public double getLatitude_bz() {
		return latitude_bz;
	}

	public void setLatitude_bz(double latitude_bz) {
		this.latitude_bz = latitude_bz;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getWork_start() {
		return work_start;
	}

	public void setWork_start(String work_start) {
		this.work_start = work_start;
	}

	public String getWork_end() {
		return work_end;
	}

	public void setWork_end(String work_end) {
		this.work_end = work_end;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
