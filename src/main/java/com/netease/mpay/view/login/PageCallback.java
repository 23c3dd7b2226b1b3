/*
 * The owner-side callbacks a page view calls: go back, close the window, and show a text message.
 */
package com.netease.mpay.view.login;

/**
 * What every page view (BaseView) asks of its owner: go back, close the window, show a message.
 */
public interface PageCallback {
    void onBack();

    void onClose();

    void showMessage(String message);
}
