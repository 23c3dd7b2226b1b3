/*
 * Two server flags for the add-card form: ask for CVV2, and show the validity period.
 */
package com.netease.epay.sdk.base.model;

/**
 * What a bank's pay gate asks of a new card: CVV2 and the validity period (credit cards).
 */
public class PayGateInfo implements java.io.Serializable {
    public boolean isNeedCvv2;
    public boolean showPeriod;
}
