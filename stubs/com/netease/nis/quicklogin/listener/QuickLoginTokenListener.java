// Stand-in for the one-pass login SDK (com.netease.nis.quicklogin), which no public registry serves: the callers' members only.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String ydToken, String accessCode);

    void onGetTokenError(String ydToken, String msg);
}
