/*
 * Holds the application context that subclasses use for their checks. Each subclass answers both
 * the bank-match question and the installed-app question.
 */
package com.netease.epay.sdk.pay.biz;

import android.content.Context;

/**
 * Base of the checks whether an e-bank's own app can take a payment: which bank it is for and
 * whether its app is installed.
 */
public abstract class EBankSchemaQuery {
    protected final Context appContext;

    protected EBankSchemaQuery(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Each subclass decides how the id and the bank name are weighed.
     */
    protected abstract boolean isTargetBank(String id, String bankName);

    protected abstract boolean targetBankAppInstall();
}
