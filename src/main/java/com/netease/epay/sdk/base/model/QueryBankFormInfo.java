/*
 * Holds the bank-form answer: a sign result with quickPayId, or the scheme and form of the bank's
 * page.
 */
package com.netease.epay.sdk.base.model;

/**
 * Answer of a bank-form query: the signed quick-pay id, or the bank's page (scheme/form) to sign on.
 */
public class QueryBankFormInfo {
    public String quickPayId;
    public String bankScheme;
    public String bankForm;
    public boolean isSignSuccess;
}
