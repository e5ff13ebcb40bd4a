package cn.elrolix.bean;

/** 出差总结 */
public class B_Trip_Summary {
	/** 内容 */
	private String content;
	/** 日期 */
	private String date;
	/**
	 * B_TripDB stores this as date + " " + content in record_log. It is never split back.
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
