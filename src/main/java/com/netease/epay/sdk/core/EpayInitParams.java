/*
 * Bundle of the values EpayHelper.initParams applies in one go. The three constructor values are
 * fixed, and bizParamInfo stays null until setBizParamInfo is called. The fields are
 * package-private, so only this package reads them.
 */
package com.netease.epay.sdk.core;

/** What EpayHelper.initParams sets up at once: the user, the app's params with their sign, the business info. */
public class EpayInitParams {
    final UserCredentials userCredentials;
    final String appParam;
    final String platformSign;
    String bizParamInfo;

    public EpayInitParams(UserCredentials userCredentials, String appParam, String platformSign) {
        this.userCredentials = userCredentials;
        this.appParam = appParam;
        this.platformSign = platformSign;
    }

    public void setBizParamInfo(String bizParamInfo) {
        this.bizParamInfo = bizParamInfo;
    }
}
