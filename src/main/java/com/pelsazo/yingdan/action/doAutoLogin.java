/*
 * Logs in using stored system properties and the caller's arguments, then reports through one
 * handler Message obtained per run. actionRun keeps that message and the arguments in fields so
 * AutoLogin, saveLogin and parseErr can reach them, including the single repeat login. A
 * successful reply is copied into shared preferences before the success JSON is sent.
 */
package com.pelsazo.yingdan.action;

import android.os.Message;

import com.pelsazo.zzb.util.BaseSP;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.login.s.loginService;

public class doAutoLogin extends BaseAction {
    /**
     * Obtained once per actionRun and shared by the success path and the error path in parseErr.
     */
    Message msg;
    Object[] args;
    boolean retried;

    @Override
    public void actionRun(Object... args) {
        this.msg = this.ctrler.handler.obtainMessage();
        this.args = args;
        AutoLogin(args);
    }

    /**
     * Each key is committed on its own, so a missing string key stops the rest but keeps those
     * already written, including islogin=true. The two integer flags have their own try, so their
     * absence leaves the string keys in place.
     */
    public void saveLogin(JSONObject result, Ctrler ctrler) {
        BaseSP bSP = new BaseSP(ctrler);
        bSP.sp.edit().putBoolean("islogin", true).commit();
        try {
            bSP.sp.edit().putString("sid", result.getString("sid")).commit();
            bSP.sp.edit().putString("ssn", result.getString("ssn")).commit();
            bSP.sp.edit().putString("ccn", result.getString("ccn")).commit();
            bSP.sp.edit().putString("part", result.getString("part")).commit();
            try {
                bSP.sp.edit().putInt("cti_caiji", result.getInt("cti_caiji")).commit();
                bSP.sp.edit().putInt("cti_luyin", result.getInt("cti_luyin")).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public void parseErr(JSONObject res) {
        try {
            // session expired on the server: log in again
            if (res.getString("errmsg").equals("NO LOGIN未登录") && !retried) {
                // The first such reply starts one more login with the same arguments; a second
                // one goes to the handler like any other error.
                retried = true;
                AutoLogin(args);
            } else {
                this.msg.obj = res;
                this.msg.sendToTarget();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply whose ok is "1" is saved and reported as success. An ok of "0" wipes every stored
     * preference and sends nothing. Any other value, or no ok key at all, goes to parseErr. A
     * reply that is not JSON ends the run without a message.
     */
    public void AutoLogin(Object... args) {
        JSONObject json_resutl;
        JSONObject res;
        try {
            json_resutl = new JSONObject();
            res = new JSONObject(
                    loginService.login(this.ctrler.getSystemProperty("login"), this.ctrler.getSystemProperty("market"), args));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            String ok = res.getString("ok");
            if (ok.equals("1")) {
                saveLogin(res, this.ctrler);
                json_resutl.put("cmd", "AutoLogin");
                json_resutl.put("result", "登录成功");
                this.msg.obj = json_resutl;
                this.msg.sendToTarget();
            } else if (ok.equals("0")) {
                new BaseSP(this.ctrler).sp.edit().clear().commit();
            } else {
                parseErr(res);
            }
        } catch (JSONException e) {
            parseErr(res);
        }
    }
}
