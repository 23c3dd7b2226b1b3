/*
 * Lets the open presenter run with no open page: the refresh, status and limit callbacks do
 * nothing, and finishing closes the entry activity when there is one.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/**
 * The view of opening password-free pay with no page of its own (opening by default): the entry
 * screen stands in for it.
 */
public class OpenPasswdFreePayDefaultView implements IOpenPasswdFreePayView {
    private final FragmentActivity activity;

    public OpenPasswdFreePayDefaultView(Context context) {
        // A context that is not a FragmentActivity leaves activity null, so getFragmentActivity
        // returns null and finishActivity does nothing.
        this.activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return activity;
    }

    @Override
    public void refreshView(OpenBaseInfo baseInfo) {
    }

    @Override
    public void showOpenStatus() {
    }

    @Override
    public void updatePayLimit(PayLimitInfo payLimitInfo) {
    }

    @Override
    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
