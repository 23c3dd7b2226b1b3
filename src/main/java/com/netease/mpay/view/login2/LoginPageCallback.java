/*
 * Two callbacks, one taking a MobileSmsLogin countdown listener and one taking an account string.
 */
package com.netease.mpay.view.login2;

import com.netease.mpay.view.login3.MobileSmsLogin;

public interface LoginPageCallback {

    void onSelected(MobileSmsLogin.CountdownListener listener);

    void onInput(String account);
}
