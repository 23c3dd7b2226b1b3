/*
 * A single callback through which a sub-page asks its owner to show a message.
 */
package com.netease.mpay.view.login3;

/**
 * What every login sub-page (BaseLoginPage) asks of its owner: show a message to the user.
 */
public interface ScreenListener {
    void showMessage(String message);
}
