/*
 * Shows and hides the shared netLoading dialog for an activity through LogicUtil, timing
 * dismissals with a main-looper Handler. An activity's pending dismissals share one message code
 * from getMessageId, so a single removeMessages cancels them all. showLoading reuses an existing
 * dialog or shows one with a 60 s fallback dismissal. dismissLoading replaces any pending
 * dismissals with one after 150 ms, and dismissRightNow hides the dialog immediately.
 */
package com.netease.epay.sdk.base.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import epay.monitor.LoadingDelayManager;

import java.util.List;

public class LoadingHandler {

    private static LoadingHandler instance;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static LoadingHandler getInstance() {
        if (instance == null) {
            synchronized (LoadingHandler.class) {
                if (instance == null) {
                    instance = new LoadingHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Message code that groups one activity's pending dismissals; a null activity always gets 123.
     */
    private int getMessageId(Activity activity) {
        if (activity == null) {
            return 123;
        } else {
            return activity.hashCode() % 10000;
        }
    }

    public void showLoading(FragmentActivity epayContext) {
        showLoading(null, 0, epayContext);

    }

    public void showLoading(FragmentActivity epayContext, String url) {
        // LoadingDelayManager chooses, per activity and url, how long to wait before the dialog
        // appears.
        long delayMillis = LoadingDelayManager.getInstance().getDelayMillis(epayContext, url);
        showLoading(url, delayMillis, epayContext);
    }

    public void showLoading(final String url, final long delayMillis, final FragmentActivity epayContext) {
        LogUtil.i("LoadingHandler #showLoading url=%s, delayMillis=%s act=%s", url, delayMillis, epayContext);

        if (epayContext == null || epayContext.getSupportFragmentManager() == null) return;

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        boolean isDialogExisted = false;

        List<Fragment> fragmentList = epayContext.getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment != null && "netLoading".equals(fragment.getTag())) {
                    isDialogExisted = true;
                    break;
                }
            }
        }
        // An existing dialog is kept, and any queued dismissal, including the 60 s fallback, is
        // cancelled, so it stays up until the next dismiss call.
        if (isDialogExisted) {
            handler.removeMessages(getMessageId(epayContext));
            return;
        }
        LogicUtil.showLoading(url, delayMillis, "netLoading", epayContext);
        // Fallback in case no dismiss call arrives; when it fires, it reports EP01F1_P and then
        // hides the dialog.
        dismissDelayed(epayContext, 60000);
    }


    public void dismissDelayed(final FragmentActivity activity, final long delayMillis) {
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, new Runnable() {
                @Override
                public void run() {
                    // Only the 60000 ms fallback path is reported; the normal 150 ms dismissal is
                    // not.
                    if (delayMillis == 60000) {
                        ExceptionUtil.handleException(new Throwable(), "EP01F1_P");
                    }
                    LogicUtil.dismissLoading("netLoading", activity);
                }
            });
            msg.what = getMessageId(activity);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    public void dismissLoading(FragmentActivity epayContext) {
        if (handler != null) {
            handler.removeMessages(getMessageId(epayContext));
        }
        // Queued dismissals are removed first, so only this 150 ms one stays pending.
        dismissDelayed(epayContext, 150);
    }


    public void dismissRightNow(FragmentActivity epayContext) {
        if (epayContext == null || epayContext.getSupportFragmentManager() == null) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(getMessageId(epayContext));
            LogicUtil.dismissLoading("netLoading", epayContext);
        }
    }
}
