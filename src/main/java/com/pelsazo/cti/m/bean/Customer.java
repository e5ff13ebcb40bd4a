package com.pelsazo.cti.m.bean;

/**
 * The customer of a contact: cu_id and cu_name of table contact.
 */
public class Customer {
	public String id;
	public String name;
}
