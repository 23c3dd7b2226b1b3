/*
 * Response carrying the user's masked ID number and name, plus agreement details.
 */
package com.netease.epay.sdk.base.model;

public class QueryIdentityInfo {
    public String maskedCertNo;     //隐私保护后的身份证号，例如：31******41
    public String maskedTrueName;        //隐私保护后的姓名，例如：张*
    public SignAgreementInfo agreementInfo;   //协议内容
}
