/*
 * Looks up records through RecordService for the current activity and hands the result back to the
 * controller.
 */
package com.pelsazo.yingdan.action;

import com.pelsazo.cti.c.base.BaseAction;
import com.pelsazo.cti.s.cti.RecordService;

public class doFloatRecord extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		ctrler.returnResult(RecordService.select(ctrler.getCurrentActivity(),ctrler.sp));
	}

}
