/*
 * Abstract SdkBase whose account and order hooks do nothing. Login, logout, the manager screen,
 * user upload and order checks all return at once. The login uid and session are empty strings,
 * never null.
 */
package com.netease.ntunisdk.netease_realname_guide;

import android.content.Context;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/** Base of sub-channels that have no account or pay of their own. */
public abstract class StubSdkBase extends SdkBase {

    public StubSdkBase(Context context) {
        super(context);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }
}
