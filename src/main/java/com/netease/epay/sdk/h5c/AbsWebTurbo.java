/*
 * Defines a component that is set up with a WebTurboConfig and torn down later.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;

public abstract class AbsWebTurbo {

    public abstract void init(Context context, WebTurboConfig config);

    public abstract void destroy();

}
