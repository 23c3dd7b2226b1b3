/*
 * Declares success abstract again, so every subclass must implement it; it receives an activity
 * and the parsed result.
 */
package com.netease.epay.sdk;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;

/**
 * Callback of an SDK request whose caller handles its result in success() (INetCallback tells
 * how answers and failures are dispatched).
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {

    @Override
    public abstract void success(FragmentActivity activity, T t);
}
