/*
 * Declares the abstract base for login pages that must refresh and reset their own views. It also
 * holds the config such a page is built from, and the callbacks the page raises to switch pages,
 * start an SMS countdown and pass on an entered code.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;

public abstract class LoginPageBase extends BaseLoginPage<LoginPageBase.Config2, LoginPageBase.Callback2> {
    public LoginPageBase(Activity activity, View rootView, Config2 config, Callback2 callback) {
        super(activity, rootView, config, callback);
    }

    public abstract void refreshView();

    public abstract void resetView();

    public static class Config2 {
        String name;
        boolean isLast;
        boolean showOtherLogin;
        int limit;

        public Config2(int limit, String name, boolean isLast, boolean showOtherLogin) {
            this.name = name;
            this.isLast = isLast;
            this.showOtherLogin = showOtherLogin;
            this.limit = limit;
        }

        /**
         * Falls back to a limit of 14 when no limit is given.
         */
        public Config2(String name, boolean isLast, boolean showOtherLogin) {
            this(14, name, isLast, showOtherLogin);
        }
    }

    public interface Callback2 extends ScreenListener {
        void onSwitchLogin(int page);

        void startCountdown(MobileSmsLogin.CountdownListener countdown);

        void onCodeInput(String code);
    }
}
