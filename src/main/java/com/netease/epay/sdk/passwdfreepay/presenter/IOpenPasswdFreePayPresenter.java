/*
 * Implemented by the open presenters; through it a page asks to load the offer, open or leave, and
 * reads back or shows the chosen limit and pay-method order.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

/**
 * What an open-password-free page asks of its presenter.
 */
public interface IOpenPasswdFreePayPresenter {
    void requestData();

    void open(String payPwdAes);

    void exit();

    PayLimitInfo getPayLimitInfo();

    List<String> getPaySequence();

    DefaultPaySequence getDefaultOnlyPaySequence();

    void showPaySequence();

    void showPayLimit();
}
