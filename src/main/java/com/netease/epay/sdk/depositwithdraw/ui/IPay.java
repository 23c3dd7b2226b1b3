/*
 * Lets presenters report a pay answer back without knowing the view.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

/**
 * A pay view told when its pay request has been answered.
 */
public interface IPay {
    void payResponse(Boolean isSuccess);
}
