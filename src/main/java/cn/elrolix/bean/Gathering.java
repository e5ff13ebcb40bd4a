package cn.elrolix.bean;

/** 收款 */
public class Gathering {
	/** id */
	private int id;
	/** 所属者 */
	private String owner;
	/** 所属外勤任务id */
	private int outtask_id;
	/** 金额 */
	private String money;
	/** 收款方式 */
	private String type;
	/** 收款字段 */
	private String key;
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
	/**
	 * money is text, so parsing and validation fall to whoever reads it.
	 */
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getUpload_flag() {
		return upload_flag;
	}
	public void setUpload_flag(int upload_flag) {
		this.upload_flag = upload_flag;
	}
}
