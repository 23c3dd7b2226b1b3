/*
 * Holds a risk notice's message and the token that goes with it.
 */
package com.netease.epay.sdk.base.model;

public class RiskNotice {
    public String riskNoticeToken;
    public String riskNoticeMsg;
}
