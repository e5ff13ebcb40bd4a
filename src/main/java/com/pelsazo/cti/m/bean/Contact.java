package com.pelsazo.cti.m.bean;

/**
 * A contact of the caller-ID data: id and name of table contact.
 */
public class Contact {
	public String id;
	public String name;
}
