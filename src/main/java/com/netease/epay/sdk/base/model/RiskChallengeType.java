/*
 * One field per kind of challenge: mostly strings, with nested objects for face verify, notice and
 * fingerprint. Unset fields stay null, and isQuickPayMobile defaults to false.
 */
package com.netease.epay.sdk.base.model;

/**
 * The check the server asks for before a request may pass (one field set, checked in
 * RiskController's order).
 */
public class RiskChallengeType {
    public RiskVerify riskVerify;
    public RiskNotice riskNotice;
    public General general;
    public String smsContent;
    public String cardArray;
    public String ursSmsContent;
    public String voiceContent;
    public String voiceQPContent;
    public String pwd;
    public String faceType;
    public FingerprintDto fingerPrint;
    public String shortPwd;
    public String dcepSms;
    public String dcepSmsVvc;
    public String ursToken;
    public boolean isQuickPayMobile;
}
