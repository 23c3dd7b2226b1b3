/*
 * Implemented by the open pages and by OpenPasswdFreePayDefaultView; the presenter works on the
 * page through it and may get a null activity from the default view.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/**
 * A page that opens password-free pay.
 */
public interface IOpenPasswdFreePayView {
    FragmentActivity getFragmentActivity();

    void refreshView(OpenBaseInfo baseInfo);

    void showOpenStatus();

    void finishActivity();

    /** Shows the limit the user picked. */
    void updatePayLimit(PayLimitInfo payLimitInfo);
}
