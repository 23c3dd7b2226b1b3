/*
 * Web screen for payment management, forced into portrait. On each page start it compares the
 * WebView history index with the last one seen, and when the user has moved back to a page whose
 * URL contains "payment_manage" it reloads that page so it shows current content.
 */
package com.netease.mpay.pay.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.OneStepPayHandler;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.WebLinkData;

public class PaymentManageActivity extends OneStepPayHandler {
    /**
     * Starts at a value no history index can take, so the first page start is always recorded.
     */
    private int lastPageIndex = -999;

    public PaymentManageActivity(FragmentActivity activity) {
        super(activity);
    }

    // Reloads the payment management page when navigating back to it in the history
    private void checkReload(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int listSize = webBackForwardList.getSize();
        int currentPageIndex = webBackForwardList.getCurrentIndex();
        Logger2.debug("PaymentManageAct: checkReload: listSize:" + listSize + ", " +
                "from page" + lastPageIndex + " to page" + currentPageIndex + "\n" + url);
        // A reload starts the same entry again with the same index; returning here keeps that
        // reload from starting another one.
        if (lastPageIndex == currentPageIndex) {
            return;
        }
        lastPageIndex = currentPageIndex;

        // An index below the last entry means the user went back. For example, with 3 entries and
        // a current index of 1, a payment_manage URL is reloaded.
        if (url.contains("payment_manage") && currentPageIndex < listSize - 1) {
            Logger2.debug("PaymentManageAct: checkReload: reload");
            webView.reload();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkAvailability.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((WebLinkData) data).getMpayConfig().mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        loadPage();
    }

    @Override public boolean isBackEnabled() {
        Logger2.debug("PaymentManageAct: onBackPressed");
        return super.isBackEnabled();
    }

    @Override public void onPageFinished(WebView view, String url) {
        Logger2.debug("PaymentManageAct: onPageFinished: " + url);
        super.onPageFinished(view, url);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger2.debug("PaymentManageAct: onPageStarted: " + url);
        super.onPageStarted(view, url, favicon);
        checkReload(view, url);
    }
}
