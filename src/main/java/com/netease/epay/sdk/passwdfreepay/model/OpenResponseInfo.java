/*
 * Plain fields: the agreement, the limits offered, and the status and id returned after opening.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.util.List;

/**
 * Answer of open_passwd_free_pay.
 */
public class OpenResponseInfo {
    public PasswdFreePayInfo passwdFreePayInfo;
    public List<PayLimitInfo> payLimitInfoList;
    public String passwdFreePayStatus;
    public String passwdFreePayId;
}
