package xt.crm.mobi.c.base;

/** An action run by {@link Ctrler#doAction}; it replies on ctrler.handler. */
public abstract class BaseAction {
	public Ctrler ctrler;

	public abstract void actionRun(Object... args);
}
