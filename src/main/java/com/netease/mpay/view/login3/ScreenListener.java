package com.netease.mpay.view.login3;

/**
 * What every login sub-page (BaseLoginPage) asks of its owner: a line for the login log.
 */
public interface ScreenListener {
    void onLoggerOutput(String message);
}
