package com.pelsazo.ssx.bean;

/** A person of the org chart (table pr); issuperior 1 marks a superior with a phone. */
public class Pr {
	/**
	 * owner, part, name and phone are plain text copied from the pr row as they stand.
	 */
	private String owner;
	private String part;
	private String name;
	private String phone;
	/**
	 * Kept as an int, not a boolean, so it maps straight to the table's integer column; only 1 is
	 * tested.
	 */
	private int issuperior;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIssuperior() {
		return issuperior;
	}

	public void setIssuperior(int issuperior) {
		this.issuperior = issuperior;
	}
}
