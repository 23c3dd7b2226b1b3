/*
 * Passes a failure code and message straight to ExitUtil.failCallback, so static helpers can end
 * the flow.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.ExitUtil;

/**
 * Ends the SDK with a failure from places that hold no controller.
 */
public class SdkExitKeeper {

    public static void callExitFailed(String code, String msg) {
        ExitUtil.failCallback(code, msg);
    }
}
