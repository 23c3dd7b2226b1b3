/*
 * Recognises one bank for the e-bank schema query, either by id "0404" or by a bank name
 * containing "招商". Reports its app as installed when the package manager finds package "cmb.pb".
 */
package com.netease.epay.sdk.pay.biz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CmbSchemaQuery extends EBankSchemaQuery {
    CmbSchemaQuery(Context appContext) {
        super(appContext);
    }

    @Override
    protected boolean isTargetBank(String id, String bankName) {
        return "0404".equals(id) || (bankName != null && bankName.contains("招商"));
    }

    @Override
    protected boolean targetBankAppInstall() {
        return isCMBAppInstalled(appContext);
    }

    private boolean isCMBAppInstalled(Context ctx) {
        if (ctx == null) {
            return false;
        } else {
            PackageInfo info = null;
            // A NameNotFoundException leaves info null, so a missing package yields false instead
            // of an error.
            try {
                info = ctx.getPackageManager().getPackageInfo("cmb.pb", 0);
            } catch (PackageManager.NameNotFoundException e) {
                //ignore
            }
            return info != null;
        }
    }
}
