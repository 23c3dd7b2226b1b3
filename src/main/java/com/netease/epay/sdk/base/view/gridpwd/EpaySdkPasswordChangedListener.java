/*
 * Callback base for a six-digit password input: onPwdChanged must be implemented, while riskInput
 * defaults to doing nothing.
 */
package com.netease.epay.sdk.base.view.gridpwd;

/**
 * Told of each change of a 6-digit password input; isCompleted once all digits are in. riskInput
 * is told of each key typed or deleted (the risk service's input timing).
 */
public abstract class EpaySdkPasswordChangedListener {
    public abstract void onPwdChanged(boolean isCompleted, String pwd);

    public void riskInput(boolean isDel) {
    }
}
