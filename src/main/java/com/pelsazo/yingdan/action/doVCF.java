/*
 * Converts contact data by passing all action arguments, plus the "vcfapi" and "vcfcmd"
 * properties, to VCFService.vcf2cu.
 */
package com.pelsazo.yingdan.action;

import android.os.Message;

import com.pelsazo.zzb.s.VCFService;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

public class doVCF extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		JSONObject res = VCFService.vcf2cu(ctrler.getSystemProperty("vcfapi"), ctrler.getSystemProperty("vcfcmd"), parmobj);
		// The message's "what" is never set, so the controller's handler must work with only the
		// JSON object.
		Message msg = ctrler.handler.obtainMessage();
		msg.obj = res;
		msg.sendToTarget();
	}

}
