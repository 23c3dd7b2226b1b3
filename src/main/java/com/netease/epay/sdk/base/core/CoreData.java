/*
 * Holds process-wide static state that the SDK's flows read and write directly, so the running
 * call's business and timing are seen alike by every class.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.model.EpayBiz;

/**
 * State of the running SDK call.
 */
public class CoreData {
    /** Business of the running call; ORIGINAL_BIZ when none runs. */
    public static EpayBiz biz = EpayBiz.ORIGINAL_BIZ;
    public static boolean isOnWalletMode;
    /** Time of the last accepted API call (Epay.isActionTooFrequent). */
    public static long lastActionTime;
}
