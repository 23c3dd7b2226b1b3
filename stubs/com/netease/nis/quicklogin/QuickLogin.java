// Stand-in for the one-pass login SDK (com.netease.nis.quicklogin), which no public registry serves: the callers' members only.
// It answers as on a device without a mobile-data SIM: no carrier network, and prefetch and one-pass fail.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    public static final int NETWORK_UNKNOWN = 5;
    private static QuickLogin instance;

    private QuickLogin() {
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    public static synchronized QuickLogin getInstance() {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    public void setPrefetchNumberTimeout(int seconds) {
    }

    /**
     * The real SDK gives its own version string here; this stub always gives the same fixed text,
     * so nothing can be learned from it.
     */
    public String getSDKVersion() {
        return "stand-in";
    }

    public int checkNetWork(Context context) {
        return NETWORK_UNKNOWN;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError("", "no mobile data network");
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError("", "no mobile data network");
    }
}
