package com.pelsazo.cti.m.bean;

/** One caller of the incoming-call history: latest call time and number of calls. */
public class Record {
	public String number;
	public String time;
	/**
	 * Starts at 1 and grows by one for each call saved.
	 */
	public int count;
}
