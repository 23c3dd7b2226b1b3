/*
 * Adds no behaviour of its own: the constructor passes the view to OpenPasswdFreePayPresenter, so
 * every action runs the parent's code.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import com.netease.epay.sdk.passwdfreepay.ui.IOpenPasswdFreePayView;

/**
 * Presenter of the open page shown right after a payment (or opening by default): it opens and
 * declines as the plain open page does; the controller's isOpenAfterPay shapes the result.
 */
public class OpenPasswordFreePayAfterPayPresenter extends OpenPasswdFreePayPresenter {

    public OpenPasswordFreePayAfterPayPresenter(IOpenPasswdFreePayView view) {
        super(view);
    }
}
