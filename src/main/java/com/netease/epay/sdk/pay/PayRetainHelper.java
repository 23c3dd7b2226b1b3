/*
 * Gates a follow-up action behind a payment retention dialog. check shows PayRetainDialogFragment,
 * whose callback runs the action, only when three conditions hold: the degrade config is not of
 * type "protect", the order close time and fetch timestamps are set, and more than one second
 * remains before the order closes. Otherwise the action runs at once. The remaining time comes
 * from the server time recorded when pay methods were fetched, plus the local time that has
 * elapsed since then.
 */
package com.netease.epay.sdk.pay;

import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.ui.PayRetainDialogFragment;

/**
 * 描述：支付挽留拦截工具，满足条件时先弹出挽留弹框，否则直接执行后续操作
 */
public class PayRetainHelper {
    
    public static void check(FragmentActivity activity, String from, Runnable next) {
        if (shouldShowRetainDialog()) {
            PayRetainDialogFragment dialog = PayRetainDialogFragment.newInstance(() -> fire(next), from, getRetainTickCount());
            LogicUtil.showFragmentKeepAll(dialog, "retainDialog", activity);
        } else {
            fire(next);
        }
    }
    
    private static void fire(Runnable next) {
        if (next != null) {
            next.run();
        }
    }
    
    /**
     * 获取挽留时间，单位：s
     */
    private static long getRetainTickCount() {
        long currentLocalTimestamp = SystemClock.elapsedRealtime();
        // Estimates the current server time from elapsed-realtime drift. For example, server time
        // 1,000,000 ms recorded at local 5,000, with local time now 65,000, gives 1,060,000.
        long currentServerTimestamp = BaseData.serverTimestampWhenGetPayMethods + (currentLocalTimestamp - BaseData.localTimestampWhenGetPayMethods);
        // Integer division truncates: a close time of 1,090,500 against the 1,060,000 above gives
        // 30 s.
        return (BaseData.orderCloseTime - currentServerTimestamp) / 1000;
    }
    
    private static boolean isDegradeEnabled() {
        if (BaseData.sCfgData != null && BaseData.sCfgData.payRetainDegrade != null) {
            return "protect".equals(BaseData.sCfgData.payRetainDegrade.type);
        } else {
            return false;
        }
    }
    
    private static boolean isOrderTimestampValid() {
        return BaseData.orderCloseTime != null
                && BaseData.serverTimestampWhenGetPayMethods != null && BaseData.localTimestampWhenGetPayMethods > 0;
    }
    
    private static boolean shouldShowRetainDialog() {
        if (isDegradeEnabled()) {
            return false;
        }
        if (!isOrderTimestampValid()) {
            return false;
        }
        // A result of 1 or less, including a negative one once the order has closed, skips the
        // dialog.
        return getRetainTickCount() > 1;
    }
    
}
