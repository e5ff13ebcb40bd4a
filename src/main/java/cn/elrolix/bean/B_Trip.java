/*
 * Holds one business-trip record as a mutable, Serializable bean made of plain fields with paired
 * getters and setters, plus int constants for the trip state. The constants B_TRIP_NOTTRIP through
 * B_TRIP_NEWTRIP carry the values 0 to 6 that the status field's comment lists. setStatus accepts
 * any int without a check, so callers compare getStatus() against these constants. Dates, the
 * budget and the id list are kept as Strings, so any date or number parsing happens in the code
 * that reads them. Each getter and setter touches only its own field; only toString reads them all
 * together.
 */
package cn.elrolix.bean;

import java.io.Serializable;

/**
 * 出差
 *
 */
public class B_Trip implements Serializable {

	/**
	 * 出差是否审批状态： 0:未出差  1:出差未申请  2：出差审批待审核  3：出差审批通过  4：出差中   5：出差结束   6：新出差单（点击出差后待出差状态）
	 */
	public static final int B_TRIP_NOTTRIP = 0;
	/**
	 * Each value here matches the number given for that state in the comment above, running from 1
	 * to 6 in declaration order; changing one breaks that agreement for every int already compared
	 * against it.
	 */
	public static final int B_TRIP_NOTAPPLYAPPROVED = 1;
	public static final int B_TRIP_PENDINGAPPROVED = 2;
	public static final int B_TRIP_APPROVED = 3;
	public static final int B_TRIP_ONTRIP = 4;
	public static final int B_TRIP_TRIPOVER = 5;
	public static final int B_TRIP_NEWTRIP = 6;

	/** id */
	private int id;
	/** 部门id */
	private int did;
	/** 所属者 */
	private String owner;
	/** 创建日期 */
	private String createdate;
	/** 标题 */
	private String title;
	/** 出差起始日期 */
	private String stdate;
	/** 出差结束日期 */
	private String endate;
	/** 目的地 */
	private String eaddress;
	/** 交通工具 */
	private String traffic;
	/** 同行人 */
	private String together;
	/** 客户名称 */
	private String cu_name;
	/** 内容 */
	private String content;
	/** 出差预算 */
	private String bmoney;
	/** 审批状态 0:未出差  1:出差未申请  2：出差审批待审核  3：出差审批通过  4：出差中   5：出差结束   6：新出差单（点击出差后待出差状态） */
	private int status;
	/** 审批标志*/
	private int approved;

	/** 审批记录 */
	private String cfm_log;

	/** 上传标识 */
	private int up_flag;

	/** 出差id集合 */
	private String traffic_id;
	/** 提醒状态 */
	private int tip_num;
	/** 出差关联日志 */
	private String record_log;
	/** 客户id */
	private int cu_id;
	/** 操作id */
	private int op_id;
	/** 项目id */
	private int prj_id;
	/** 同行人姓名 */
	private String cu_ids_name;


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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStdate() {
		return stdate;
	}

	/**
	 * The start date is stored as text and is never compared with endate here, so an end date
	 * earlier than the start is accepted without complaint.
	 */
	public void setStdate(String stdate) {
		this.stdate = stdate;
	}

	public String getEndate() {
		return endate;
	}

	public void setEndate(String endate) {
		this.endate = endate;
	}

	public String getEaddress() {
		return eaddress;
	}

	public void setEaddress(String eaddress) {
		this.eaddress = eaddress;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getTogether() {
		return together;
	}

	public void setTogether(String together) {
		this.together = together;
	}

	public String getCu_name() {
		return cu_name;
	}

	public void setCu_name(String cu_name) {
		this.cu_name = cu_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBmoney() {
		return bmoney;
	}

	/**
	 * The budget is text, so an empty or non-numeric value is stored as given and no numeric check
	 * happens on set.
	 */
	public void setBmoney(String bmoney) {
		this.bmoney = bmoney;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * No range check is made: a value outside 0 to 6 is stored unchanged. status and approved are
	 * separate ints, and setting one leaves the other as it was.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getCfm_log() {
		return cfm_log;
	}

	public void setCfm_log(String cfm_log) {
		this.cfm_log = cfm_log;
	}

	public int getUp_flag() {
		return up_flag;
	}

	public void setUp_flag(int up_flag) {
		this.up_flag = up_flag;
	}

	// 审批标志  0：未申请出差  1：未提交  2：待审批  3：出差审批通过
	public int getApproved() {
		return approved;
	}

	public void setApproved(int approved) {
		this.approved = approved;
	}

	/**
	 * Builds the text by concatenating each field, then the same values again through their
	 * getters, then getClass(), Object's hashCode() and Object's toString(), since super here is
	 * Object. A null String field prints as "null". traffic_id, tip_num, record_log, cu_id, op_id,
	 * prj_id and cu_ids_name do not appear in the result.
	 */
	@Override
	public String toString() {
		return "B_Trip [id=" + id + ", did=" + did + ", owner=" + owner + ", createdate=" + createdate + ", title="
				+ title + ", stdate=" + stdate + ", endate=" + endate + ", eaddress=" + eaddress + ", traffic="
				+ traffic + ", together=" + together + ", cu_name=" + cu_name + ", content=" + content + ", bmoney="
				+ bmoney + ", approved=" + approved + ", status=" + status + ", cfm_log=" + cfm_log + ", up_flag="
				+ up_flag + ", getId()=" + getId() + ", getDid()=" + getDid() + ", getOwner()=" + getOwner()
				+ ", getCreatedate()=" + getCreatedate() + ", getTitle()=" + getTitle() + ", getStdate()=" + getStdate()
				+ ", getEndate()=" + getEndate() + ", getEaddress()=" + getEaddress() + ", getTraffic()=" + getTraffic()
				+ ", getTogether()=" + getTogether() + ", getCu_name()=" + getCu_name() + ", getContent()="
				+ getContent() + ", getBmoney()=" + getBmoney() + ", getStatus()=" + getStatus() + ", getCfm_log()="
				+ getCfm_log() + ", getUp_flag()=" + getUp_flag() + ", getApproved()=" + getApproved() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}

	/** 出差id集合 */
	public String getTraffic_id() {
		// The whole collection of ids is held as a single String, so splitting it into separate
		// ids is left to whoever reads it.
		return traffic_id;
	}

	public void setTraffic_id(String traffic_id) {
		this.traffic_id = traffic_id;
	}

	/** 提醒状态 */
	public int getTip_num() {
		return tip_num;
	}

	public void setTip_num(int tip_num) {
		this.tip_num = tip_num;
	}

	/** 出差关联日志 */
	public String getRecord_log() {
		return record_log;
	}

	/**
	 * The log text is replaced as a whole; nothing here appends to an earlier value.
	 */
	public void setRecord_log(String record_log) {
		this.record_log = record_log;
	}

	/** 客户id */
	public int getCu_id() {
		return cu_id;
	}

	public void setCu_id(int cu_id) {
		this.cu_id = cu_id;
	}

	/** 操作id */
	public int getOp_id() {
		return op_id;
	}

	public void setOp_id(int op_id) {
		this.op_id = op_id;
	}

	/** 项目id */
	public int getPrj_id() {
		return prj_id;
	}

	public void setPrj_id(int prj_id) {
		this.prj_id = prj_id;
	}

	/** 同行人姓名 */
	public String getCu_ids_name() {
		return cu_ids_name;
	}

	public void setCu_ids_name(String cu_ids_name) {
		this.cu_ids_name = cu_ids_name;
	}


}
