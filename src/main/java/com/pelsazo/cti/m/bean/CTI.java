package com.pelsazo.cti.m.bean;

/** A phone number of the caller-ID data. */
public class CTI {
	/**
	 * find fills it with the number that was looked up.
	 */
	public String number;
}
