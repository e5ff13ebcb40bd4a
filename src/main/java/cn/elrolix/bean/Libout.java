package cn.elrolix.bean;

/** 提货 */
public class Libout {
	/** id */
	private int id;
	/** 所属者 */
	private String owner;
	/** 所属外勤任务id */
	private int outtask_id;
	/** 产品id */
	private String pro_id;
	/** 产品名称 */
	private String pro_name;
	/** 数量 */
	private String num;
	/** 上传标识 */
	private int upload_flag;
	/**
	 * Plain holder with no checks. Setters keep values as given.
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
	public String getPro_id() {
		return pro_id;
	}
	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}
	public String getPro_name() {
		return pro_name;
	}
	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}
	/**
	 * num and pro_id are text, so any numeric check falls to the caller.
	 */
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public int getUpload_flag() {
		return upload_flag;
	}
	public void setUpload_flag(int upload_flag) {
		this.upload_flag = upload_flag;
	}
}
