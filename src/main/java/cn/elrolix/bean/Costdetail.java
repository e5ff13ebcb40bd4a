/*
 * Holds one cost line of a field task, tied to the task through outtask_id, with its amount,
 * purpose text, upload flag and owner. Unlike OutTask it does not implement Serializable, and its
 * toString prints every field it declares.
 */
package cn.elrolix.bean;

/** 费用明细 */
public class Costdetail {
	/** id */
	private int id;
	/** 所属外勤任务id */
	private int outtask_id;
	/** 金额 */
	private String money;
	/** 用途说明 */
	private String use_path;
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
	public String getMoney() {
		return money;
	}
	/**
	 * The amount is kept as text, so no numeric check is made when it is set.
	 */
	public void setMoney(String money) {
		this.money = money;
	}
	public String getUse_path() {
		return use_path;
	}
	public void setUse_path(String use_path) {
		this.use_path = use_path;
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
		return "Costdetail [id=" + id + ", owner=" + owner + ", outtask_id="
				+ outtask_id + ", money=" + money + ", use_path=" + use_path
				+ ", upload_flag=" + upload_flag + "]";
	}
	
}
