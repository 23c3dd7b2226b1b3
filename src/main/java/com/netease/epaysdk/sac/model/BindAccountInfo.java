/*
 * Groups what is needed to decide on binding a URS account: the login account, a bind flag,
 * optional mobile info, payment accounts, and two lists of agreements.
 */
package com.netease.epaysdk.sac.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

public class BindAccountInfo {

    /**
     * 用户登录的URS账号
     */
    public String bindUrsAccount;

    /**
     * 是否需要绑定主账号
     */
    public boolean bindUrsAccountFlag;
    /**
     * 手机号信息
     */
    public MobileAccountInfo mobileInfo;

    /**
     * 支付账号列表
     */
    public List<PayAccount> payAccounts;

    /**
     * 注册协议
     */
    public List<SignAgreementInfo> registerAgreements;
    /**
     * 绑定协议
     */
    public List<SignAgreementInfo> bindAccountAgreements;

    public boolean hasMobileInfo() {
        return mobileInfo != null;
    }

    /**
     * A null list and an empty list both count as having no accounts.
     */
    public boolean hasPayAccounts() {
        return payAccounts != null && !payAccounts.isEmpty();
    }
}
