/*
 * A result receiver that keeps the route key it was registered under.
 * BaseController.exitByCallBack removes the controller under that key and then calls sendResult,
 * which goes straight to dealResult.
 */
package com.netease.epay.sdk.controller;

/**
 * Receives the result of a routed controller.
 */
public abstract class ControllerCallback {
    private String key;

    public abstract void dealResult(ControllerResult result);

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Overriding this lets a subclass act on every result before or instead of dealResult.
     */
    public void sendResult(ControllerResult result) {
        dealResult(result);
    }
}
