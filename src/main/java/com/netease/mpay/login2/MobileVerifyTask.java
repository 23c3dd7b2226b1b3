/*
 * Runs the mobile check with login type "14". It copies the answer field by field into a
 * MobileCheckResp, adding two fields derived from it.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileCheckResp;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Mobile check of the second mobile-entry page (login type 14).
 */
public class MobileVerifyTask extends MobileCheckTask<MobileCheckResp> {
    public MobileVerifyTask(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<MobileCheckResp> callback) {
        super(activity, gameId, gameKey, mobile, "14", specialLogin, callback);
    }

    @Override
    protected MobileCheckResp toResult(MobileLoginInfo info) {
        // Every field is set here from the answer. None are left at their defaults.
        MobileCheckResp resp = new MobileCheckResp();
        resp.registered = info.registered;
        resp.regAgreement = info.regAgreement;
        resp.privacyAgreement = info.privacyAgreement;
        resp.methodOneAllowed = info.methodOneAllowed;
        resp.methodTwoAllowed = info.methodTwoAllowed;
        resp.defaultMethod = info.defaultMethod;
        // Agreed only mirrors the registered flag, so an unregistered number is treated as not yet
        // agreed.
        resp.agreed = info.registered;
        // The rule address is the same value as the registration agreement.
        resp.ruleUrl = info.regAgreement;
        return resp;
    }
}
