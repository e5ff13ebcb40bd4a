package com.pelsazo.yingdan.action;

import com.pelsazo.cti.c.base.BaseAction;
import com.pelsazo.cti.s.cti.RecordService;

import java.util.ArrayList;
import java.util.HashMap;

public class doFloatRecord extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		ArrayList<HashMap<String, Object>> result = RecordService.select(ctrler.getCurrentActivity(),ctrler.sp);
		ctrler.returnResult(result);
	}

}
