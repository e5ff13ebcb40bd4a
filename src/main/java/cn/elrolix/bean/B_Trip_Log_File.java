package cn.elrolix.bean;

/** 出差日志附件 */
public class B_Trip_Log_File {
	/** id */
	private int id;
	/** 所属日志id */
	private int b_trip_log_id;
	/** 所属者 */
	private String owner;
	/** 文件类型 0:mp3 1:图片 */
	private int filetype;
	/** 文件名 */
	private String filename;
	/** 文件路径（以/结尾） */
	private String filepath;
	/**
	 * save never writes id; SQLite assigns it, and only rows read back carry it.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getB_trip_log_id() {
		return b_trip_log_id;
	}
	public void setB_trip_log_id(int b_trip_log_id) {
		this.b_trip_log_id = b_trip_log_id;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public int getFiletype() {
		return filetype;
	}
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	/**
	 * The path ends with "/", so the full path is filepath + filename with nothing in between.
	 */
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
}
