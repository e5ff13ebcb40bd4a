package com.pelsazo.cti.c.base;

public abstract class BaseAction {
	/**
	 * Set by Ctrler.doAction before actionRun is called.
	 */
	protected Ctrler ctrler;

	/**
	 * Runs on a worker thread, not the UI thread.
	 */
	public abstract void actionRun(Object... parmobj);
}
