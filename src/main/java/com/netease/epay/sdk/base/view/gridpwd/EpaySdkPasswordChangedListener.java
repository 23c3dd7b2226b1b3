package com.netease.epay.sdk.base.view.gridpwd;

/**
 * Told of each change of a 6-digit password input; isCompleted once all digits are in.
 */
public interface EpaySdkPasswordChangedListener {
    void onPwdChanged(boolean isCompleted, String pwd);
}
