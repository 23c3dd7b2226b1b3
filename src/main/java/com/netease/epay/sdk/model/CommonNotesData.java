/*
 * Plain holder for display and configuration values: several URLs, a service phone number, a
 * config map, agreement data and default-choice flags. It has no logic, and every field stays null
 * or false until something assigns it.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.core.FrontConfigMap;
import com.netease.epay.sdk.base.model.GeneralAgreementInfos;
import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

public class CommonNotesData {

    public String onlineCustomerServiceUrl;
    public String serviceMobile;
    public FrontConfigMap frontConfigMap;
    public GeneralAgreementInfos generalAgreementInfos;
    public String queryCardGuideUrl;
    public String helpMainUrl;
    public String appDownloadUrl;
    /**
     * Stays null rather than empty when no list was assigned.
     */
    public List<SignAgreementInfo> passwdFreePayAgreements;
    public boolean defaultChoosePreAuthAgreement;
    public boolean defaultChooseSignAgreement;
    public String sentryURL;
    public boolean isOpenSTOcr;
}
