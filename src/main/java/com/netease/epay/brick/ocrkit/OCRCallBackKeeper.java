/*
 * Holds the business callback and the network caller in static fields. callback delivers a result
 * at most once and then clears it, so later calls do nothing until a new callback is set.
 */
package com.netease.epay.brick.ocrkit;

import com.netease.epay.brick.ocrkit.open.BizNetCaller;

/**
 * 保存业务线设置的回调
 */
public class OCRCallBackKeeper {

    public static void clearCallBack() {
        callBack = null;
    }

    protected static OcrKitsHelper.CardResult callBack;

    protected static BizNetCaller netCaller;

    public static<T> void callback(int resultCode, T t) {
        if (callBack != null) {
            callBack.result(resultCode, t);
        }
        callBack = null;
    }

    public static BizNetCaller getNetCaller() {
        return netCaller;
    }
}
