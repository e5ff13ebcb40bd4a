package cn.elrolix.bean;

/** 外勤文件 */
public class OutTaskFile {
	/** id */
	private int id;
	/** 所属者 */
	private String owner;
	/** 所属外勤任务id */
	private int outtask_id;
	/** 文件类型 0:mp3 1:图片 */
	private int filetype;
	/** 文件名 */
	private String filename;
	/** 时长 */
	private String duration;
	/** 文件路径 */
	private String filepath;
	/** 上传标识 */
	private int upload_flag;
	/**
	 * Plain holder with no checks. filetype 0 means mp3 and 1 means image.
	 */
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
	public int getOuttask_id() {
		return outtask_id;
	}
	public void setOuttask_id(int outtask_id) {
		this.outtask_id = outtask_id;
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
	 * duration is text and no unit is fixed here.
	 */
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	/**
	 * Unlike B_Trip_Log_File, no trailing "/" is promised for this path.
	 */
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public int getUpload_flag() {
		return upload_flag;
	}
	public void setUpload_flag(int upload_flag) {
		this.upload_flag = upload_flag;
	}
}
