package cn.elrolix.bean;

/** 出差费用明细 */
public class B_Trip_Costdetail {
	/** id */
	private int id;
	/** 所属出差id */
	private int b_trip_id;
	/** 所属者 */
	private String owner;
	/** 费用类型名称 */
	private String type;
	/** 费用类型id */
	private String type_id;
	/** 用途说明 */
	private String purpose;
	/** 客户名称 */
	private String cu_name;
	/** 客户id */
	private String cu_name_id;
	/** 日期 */
	private String date;
	/** 金额 */
	private String money;
	/** 状态 */
	private int status;
	/** 服务器id */
	private int did;
	/**
	 * id is the local row id. did is the server id, written back after upload by
	 * B_Trip_CostdetailDB.updateCostByID.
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	/**
	 * cu_name and cu_name_id are stored only on local insert. A sync update by did leaves the
	 * stored values as they were.
	 */
	public String getCu_name() {
		return cu_name;
	}
	public void setCu_name(String cu_name) {
		this.cu_name = cu_name;
	}
	public String getCu_name_id() {
		return cu_name_id;
	}
	public void setCu_name_id(String cu_name_id) {
		this.cu_name_id = cu_name_id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * The amount is kept as text. Nothing here parses or checks it.
	 */
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getDid() {
		return did;
	}
	public void setDid(int did) {
		this.did = did;
	}
}
