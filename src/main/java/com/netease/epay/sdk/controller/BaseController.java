/*
 * Holds what every flow shares: the routing callback and a data bus. The bus comes from the route
 * parameters' customDataBus when that value is a CustomerDataBus, and from the global BaseData bus
 * otherwise. Subclasses override start, deal and onDestroy, while exit chooses between returning
 * to the router's caller and leaving the SDK.
 */
package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;

/**
 * Base of every flow controller. ControllerRouter creates it by reflection with (params, callback),
 * caches it under its route key and calls start(); screens report back through deal().
 */
public abstract class BaseController {
    protected ControllerCallback callback;
    protected CustomerDataBus bus;
    /** The controller cached under the same key before this one (restored on removal). */
    public BaseController preSameTypeCtrl;
    /**
     * Read and written only through getA and setA.
     */
    private String psw;

    public BaseController(JSONObject params, ControllerCallback callback) {
        this.callback = callback;
        // A null params, or a value of any other type, falls back to BaseData.getBus().
        Object dataBus = params == null ? null : params.opt("customDataBus");
        if (dataBus instanceof CustomerDataBus) {
            bus = (CustomerDataBus) dataBus;
        } else {
            bus = BaseData.getBus();
        }
    }

    public CustomerDataBus getBus() {
        return bus;
    }

    /** Starts the flow (its first screen or request); subclasses do their part after this. */
    public void start(Context context) {
    }

    public void deal(BaseEvent event) {
    }

    protected void onDestroy() {
    }

    /**
     * destroy is the public entry point; subclasses put their cleanup in onDestroy.
     */
    public void destroy() {
        onDestroy();
    }

    /**
     * Ends this flow: the controller leaves the router and its result goes to whoever routed it.
     */
    public void exitByCallBack(ControllerResult result) {
        // With no callback nothing happens: neither removal nor a result.
        if (callback != null) {
            // The controller is removed under the callback's key before the result is delivered.
            ControllerRouter.removeController(callback.getKey());
            callback.sendResult(result);
        }
    }

    /**
     * Ends the whole SDK with the event's result, back to the host app.
     */
    public void exitSDK(BaseEvent event) {
        // A success passes no quickPayId; the two-argument form passes one.
        if (event.isSuccess) {
            ExitUtil.successCallback(null, event.obj);
        } else {
            ExitUtil.failCallback(event.code, event.msg, event.obj);
        }
    }

    /**
     * Ends this flow with the event: back to whoever routed it, or out of the SDK when it was
     * started without a callback.
     */
    public void exit(BaseEvent event) {
        // The presence of a callback alone decides which way the flow ends.
        if (callback != null) {
            exitByCallBack(new ControllerResult(event));
        } else {
            exitSDK(event);
        }
    }

    /**
     * Ends the whole SDK with the event's result; a success carries the card (quickPayId) the flow
     * bound.
     */
    public void exitSDK(BaseEvent event, String quickPayId) {
        // A failure ignores quickPayId and reports only the code, message and object.
        if (event.isSuccess) {
            ExitUtil.successCallback(quickPayId, event.obj);
        } else {
            ExitUtil.failCallback(event.code, event.msg, event.obj);
        }
    }

    public String getA() {
        return psw;
    }

    public void setA(String psw) {
        this.psw = psw;
    }
}
