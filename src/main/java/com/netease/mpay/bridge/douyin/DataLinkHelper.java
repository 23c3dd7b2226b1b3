/*
 * Gates Douyin data-link analytics reports behind two checks and forwards them to the DataLink
 * singleton. Each report first asks DouYinProxy whether the link is enabled, then whether the
 * event name is in the set given to setEnableReportEvents, so nothing is sent until that list is
 * supplied. Account, role and pay reports attach the game user id from DouYinProxy, and role and
 * pay reports also read the stored user uid from SharedPrefs. updateUserInfo records per-uin
 * registration flags that onAccountLogin later uses to turn a login into a registration report.
 */
package com.netease.mpay.bridge.douyin;

import android.text.TextUtils;

import com.netease.mpay.widget.SharedPrefs;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.netease_douyinlink.ttgame.DataLink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataLinkHelper {
    private static volatile DataLinkHelper instance;
    /**
     * Maps a uin to whether its latest login was a registration; filled by updateUserInfo and read
     * by onAccountLogin.
     */
    private Map<String, Boolean> accountRegistered = new HashMap<>();
    /**
     * Event names allowed to report; it is empty until setEnableReportEvents runs, so every event
     * check fails before then.
     */
    private Set<String> reportEvents = new HashSet<>();

    private boolean isReportEnabled() {
        return DouYinProxy.getInst().isEnable();
    }

    private boolean isEventEnabled(String event) {
        if (!isReportEnabled()) {
            return false;
        }
        return reportEvents.contains(event);
    }

    private int currentTimeSeconds() {
        // Unix time in whole seconds, truncated; e.g. 12,345 ms gives 12.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static DataLinkHelper getInst() {
        if (instance == null) {
            synchronized (DataLinkHelper.class) {
                if (instance == null) {
                    instance = new DataLinkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the enable flag is checked here, not the event set; an empty uin is dropped and a
     * repeated uin overwrites its earlier flag.
     */
    public void updateUserInfo(String uin, boolean isRegister) {
        if (!isReportEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(uin)) {
            return;
        }
        accountRegistered.put(uin, isRegister);
    }

    /**
     * Replaces the whole allow-list rather than adding to it; an empty list turns every event off.
     */
    public void setEnableReportEvents(List<String> events) {
        reportEvents.clear();
        reportEvents.addAll(events);
    }

    public void onAccountRegister() {
        if (!isEventEnabled("ACCOUNT_CREATE")) {
            return;
        }
        DataLink.getInst().onAccountRegister(
            DouYinProxy.getInst().getGameUserId()
        );
    }

    public void onAccountLogin() {
        if (!isEventEnabled("ACCOUNT_LOGIN")) {
            return;
        }
        // The uin of the last login is looked up in the flags from updateUserInfo; a missing entry
        // or false sends a login with the current time, while true sends a registration report
        // instead.
        String lastLoginUin = SharedPrefs.getString("UIN", "");
        Boolean isRegister = accountRegistered.get(lastLoginUin);
        if (isRegister != null && isRegister) {
            DataLink.getInst().onAccountRegister(
                DouYinProxy.getInst().getGameUserId()
            );
        } else {
            DataLink.getInst().onAccountLogin(
                DouYinProxy.getInst().getGameUserId(),
                currentTimeSeconds()
            );
        }
    }

    public void onRoleRegister() {
        if (!isEventEnabled("ROLE_CREATE")) {
            return;
        }
        String uid = SharedPrefs.getString("USERINFO_UID", "");
        DataLink.getInst().onRoleRegister(
            DouYinProxy.getInst().getGameUserId(),
            uid
        );
    }

    public void onRoleLogin() {
        if (!isEventEnabled("ROLE_LOGIN")) {
            return;
        }
        String uid = SharedPrefs.getString("USERINFO_UID", "");
        DataLink.getInst().onRoleLogin(
            DouYinProxy.getInst().getGameUserId(),
            uid,
            currentTimeSeconds()
        );
    }

    public void onGameActive() {
        if (!isEventEnabled("GAME_ACTIVATION")) {
            return;
        }
        DataLink.getInst().onGameActive();
    }

    /**
     * Returns DataLink's result, or false without reporting when PAY is not enabled; the price is
     * passed through unchanged.
     */
    public boolean onPay(String orderId, long price, String uid, String productId, String productName, String orderExtra) {
        if (!isEventEnabled("PAY")) {
            return false;
        }
        return DataLink.getInst().onPay(
            DouYinProxy.getInst().getGameUserId(),
            uid,
            orderId,
            price,
            productId,
            productName,
            orderExtra
        );
    }

    public void onPay(OrderInfo orderInfo) {
        if (!isEventEnabled("PAY")) {
            return;
        }
        if (orderInfo == null) {
            return;
        }
        String uid = SharedPrefs.getString("USERINFO_UID", "");
        // The product price is multiplied by 100 and rounded, e.g. 6.99 becomes 699; the SDK order
        // id and order description fill the order id and extra fields.
        DataLink.getInst().onPay(
            DouYinProxy.getInst().getGameUserId(),
            uid,
            orderInfo.getSdkOrderId(),
            Math.round(orderInfo.getProductPrice() * 100),
            orderInfo.getProductId(),
            orderInfo.getProductName(),
            orderInfo.getOrderDesc()
        );
    }

}
