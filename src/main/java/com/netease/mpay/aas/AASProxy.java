/*
 * Routes each anti-addiction call from the SDK to one of two AasDelegate implementations, chosen
 * once when the single instance is built and switchable later to the older one. If SdkAvailability
 * reports the newer library present, calls go to AasNewImpl; otherwise they go straight to
 * AasOriginImpl and the proxy starts out rolled back. While not rolled back, four configuration
 * calls (timeout alert, init, countdown position, main host) are sent to both implementations, so
 * the origin one is already set up if setAasRollback later swaps it in. All other calls reach only
 * the current delegate.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

public class AASProxy {

    /**
     * The fallback delegate, always built, so rollback can switch to it and the dual-dispatch
     * methods can keep it configured.
     */
    private final AasDelegate originImpl;

    /**
     * The delegate that receives calls; volatile so that a switch made by setAasRollback on one
     * thread is seen by callers on other threads.
     */
    private volatile AasDelegate currentImpl;

    private static volatile AASProxy INSTANCE;

    /**
     * True once calls go to originImpl only; it guards the second dispatch so origin is not called
     * twice while it is also currentImpl.
     */
    private volatile boolean rolledBack = false;

    private AASProxy() {
        originImpl = new AasOriginImpl();
        // Decided once here; nothing in this class switches from origin back to the new
        // implementation.
        if (SdkAvailability.isAntiAddictionAvailable()) {
            currentImpl = new AasNewImpl();
        } else {
            currentImpl = originImpl;
            rolledBack = true;
        }
    }

    public static AASProxy getInstance() {
        // Double-checked locking. The volatile INSTANCE lets this unlocked check skip the lock
        // once the proxy is built, and the check inside the lock stops two threads that both saw
        // null from building two proxies.
        if (INSTANCE == null) {
            synchronized (AASProxy.class) {
                if(INSTANCE == null) {
                    INSTANCE = new AASProxy();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Static and independent of the singleton, so it can run at Application creation before
     * getInstance. The newer library's hook runs only when that library is available; the origin
     * implementation is always initialised because calls may roll back to it.
     */
    public static void onApplicationCreate(Application application) {
        if (SdkAvailability.isAntiAddictionAvailable()) {
            AasNewImpl.onApplicationCreate(application);
        }
        AasOriginImpl.initApplication(application);
    }

    public void checkRealnameStatus(String gameId, String userId, String accessToken) {
        Logger2.info("AASProxy: checkRealnameStatus");
        currentImpl.checkRealnameStatus2(gameId, userId, accessToken);
    }

    public void checkRealnameWithSn(
            String gameId,
            int source,
            String realname,
            String idcard,
            int age,
            String bindTags,
            String extraId
    ) {
        Logger2.info("AASProxy: checkRealnameWithSn");
        currentImpl.checkRealnameWithSn2(gameId, source, realname, idcard, age, bindTags, extraId);
    }

    public void disableAutoTimeoutAlert(boolean disable) {
        Logger2.info("AASProxy: disableAutoTimeoutAlert");
        currentImpl.disableAutoTimeoutAlert(disable);
        // Example: with the new library present and no rollback, disableAutoTimeoutAlert(true)
        // reaches AasNewImpl and then AasOriginImpl; after setAasRollback, the same call reaches
        // AasOriginImpl once.
        if (!rolledBack) {
            // 两套方可
            originImpl.disableAutoTimeoutAlert(disable);
        }
    }

    public void initMpayAAS(Activity activity, String gameId, String userId, MpayConfig config) {
        Logger2.info("AASProxy: initMpayAAS");
        currentImpl.initMpayAAS(activity, gameId, userId, config);
        if (!rolledBack) {
            // 两套方可
            originImpl.initMpayAAS(activity, gameId, userId, config);
        }
    }

    public boolean isAasRollback() {
        return rolledBack;
    }

    public String queryAASLeftTime() {
        Logger2.info("AASProxy: queryAASLeftTime");
        return currentImpl.queryAASLeftTime2();
    }

    public void roleEnter(String id, int channelId, String channelLabel, String roleId, int roleLabelId, String role, String roleLabel) {
        Logger2.info("AASProxy: roleEnter");
        currentImpl.roleEnter2(id, channelId, channelLabel, roleId, roleLabelId, role, roleLabel);
    }

    public void roleQuit(int channelId) {
        Logger2.info("AASProxy: roleQuit");
        currentImpl.roleQuit2(channelId);
    }

    public void setAASStatus(int cast, int unit, boolean isVirtual, String label, String createTime, boolean invalid) {
        Logger2.info("AASProxy: setAASStatus");
        currentImpl.setAASStatus2(cast, unit, isVirtual, label, createTime, invalid);
    }

    /**
     * One-way switch to the origin delegate. Settings sent earlier through the dual-dispatch
     * methods already reached originImpl, and later calls reach only originImpl.
     */
    public void setAasRollback() {
        Logger2.info("AASProxy: setAasRollback");
        rolledBack = true;
        currentImpl = originImpl;
    }

    public void setLoginChannel(String channelTag) {
        Logger2.info("AASProxy: setLoginChannel");
        currentImpl.setLoginChannel2(channelTag);
    }

    public void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String strSrc) {
        Logger2.info("AASProxy: setNtSdkStringWithReplaceH22");
        currentImpl.setNtSdkStringWithReplaceH22(activity, textView, strSrc);
    }

    public void setUnRealnameText(String color, String label) {
        Logger2.info("AASProxy: setUnRealnameText");
        currentImpl.setUnRealnameText(color, label);
    }

    public boolean showAASDialog(String title, String regular, NtSdkTagParser.OnSpanClickListener listener, String leftTxt, DialogInterface.OnClickListener leftClick, String rightTxt, DialogInterface.OnClickListener rightClick) {
        Logger2.info("AASProxy: showAASDialog");
        return currentImpl.showAASDialog2(title, regular, listener, leftTxt, leftClick, rightTxt, rightClick);
    }

    /**
     * Synchronized on the proxy so two threads cannot trigger the timeout alert on the current
     * delegate at the same time.
     */
    public synchronized void showAasTimeoutAlert() {
        Logger2.info("AASProxy: showAasTimeoutAlert");
        currentImpl.showAasTimeoutAlert();
    }

    public void syncGameRoleStatusOnBind(String cookie, boolean isEmpty, int channelId, String channelLabel, String roleId, boolean enough, int roleLabelId) {
        Logger2.info("AASProxy: syncGameRoleStatusOnBind");
        currentImpl.syncGameRoleStatusOnBind2(cookie, isEmpty, channelId, channelLabel, roleId, enough, roleLabelId);
    }

    public void updateAasClientLoginSn(String sn) {
        Logger2.info("AASProxy: updateAasClientLoginSn");
        currentImpl.updateAasClientLoginSn2(sn);
    }

    public void updateAasCountdownPosition(int x, int y, int verticalMaximum, int horizontalMaximum) {
        Logger2.info("AASProxy: updateAasCountdownPosition");
        currentImpl.updateAasCountdownPosition2(x, y, verticalMaximum, horizontalMaximum);
        if (!rolledBack) {
            // 两套方可
            originImpl.updateAasCountdownPosition2(x, y, verticalMaximum, horizontalMaximum);
        }
    }

    public void updateAasMainHost(String host) {
        Logger2.info("AASProxy: updateAasMainHost");
        currentImpl.updateAasMainHost(host);
        if (!rolledBack) {
            // 两套方可
            originImpl.updateAasMainHost(host);
        }
    }

    public void updateRealnameStatus(String gameId, String userId, String accessToken, boolean invalid, boolean isVirtual, boolean avail, boolean isExpired, int createType, int cast) {
        Logger2.info("AASProxy: updateRealnameStatus");
        currentImpl.updateRealnameStatus(gameId, userId, accessToken, invalid, isVirtual, avail, isExpired, createType, cast);
    }
}
