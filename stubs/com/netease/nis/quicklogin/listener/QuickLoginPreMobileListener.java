// Stand-in for the one-pass login SDK (com.netease.nis.quicklogin), which no public registry serves: the callers' members only.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    void onGetMobileNumberError(String ydToken, String msg);
}
