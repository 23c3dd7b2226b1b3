/*
 * Plain answer holder of the same type as PayData.checkBindMobileInfo. Its flags and mobile fields
 * are read directly, and only greyGroup has a getter.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

/**
 * Answer of check_to_bind_mobile_info.htm: whether the account must bind a mobile before paying.
 */
public class CheckBindMobileInfo {
    public boolean needAuth;
    public boolean needSmsVerify;
    public boolean inputMobileForbidden;
    public String mobile;
    public String maskedMobile;
    public String greyGroup;
    public List<SignAgreementInfo> agreementInfos;

    public String getGreyGroup() {
        return greyGroup;
    }
}
