/*
 * Replaces only onUnhandledFail, with an empty body; every other hook is inherited from
 * NetCallback unchanged.
 */
package com.netease.epay.sdk.base.qconfig;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Callback of a config query: a failed query keeps the cached configs and shows nothing.
 */
public abstract class ConfigQueryNetCallback<T> extends NetCallback<T> {

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
    }
}
