/*
 * Subclasses supply the layout and clearPwd, and call startCheck with the typed password. onCreate
 * picks the presenter from the arguments before any view exists. From then on the presenter owns
 * the request and calls back into clearPwd after a refusal.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.SdkFragment;

/**
 * A page asking the payment password: its layout, and the check of what was typed through the
 * presenter its arguments' type picks (2 the loan check of the short password, else the app's).
 */
public abstract class VerifyPwdBaseFragment extends SdkFragment {
    private SdkInnerVerifyPwdBasePresenter presenter;

    abstract int getLayoutRes();

    public abstract void clearPwd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments, or no "type" key, counts as 1. For example, type 2 gives
        // LoanVerifyPwdBasePresenter, while 1 or 3 gives AppVerifyPwdBasePresenter.
        int type = getArguments() == null ? 1 : getArguments().getInt(VerifyPwdActivity.KEY_TYPE, 1);
        presenter = type == 2 ? new LoanVerifyPwdBasePresenter(this) : new AppVerifyPwdBasePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root view's layout_* attributes get no
        // parent to act on.
        return inflater.inflate(getLayoutRes(), null);
    }

    /**
     * Callers must wait until onCreate has run; before that presenter is null.
     */
    protected void startCheck(String pwd) {
        presenter.startVerify(pwd);
    }
}
