/*
 * Implemented by both open activities; current in showPayLimit may be null, and the activities
 * then pass a null id to PayLimitFragment.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

/**
 * A host screen that keeps the password-free limit the user chose.
 */
public interface IPayLimitListener {
    PayLimitInfo getPayLimitInfo();

    void showPayLimit(List<PayLimitInfo> payLimitInfoList, PayLimitInfo current);
}
