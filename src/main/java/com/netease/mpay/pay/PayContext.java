/*
 * A process-wide singleton that holds the current pay session: the activity, app ids and config
 * from init, an enabled flag, and the cached OrderInit. init must run before getPayConfig or
 * getPayChannelType, because dataCache is created there. The config's channel style picks the page
 * variant that the static helpers return.
 */
package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;

public class PayContext {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PayContext instance;

    private Activity activity;
    private String appId;
    private String appKey;
    private boolean enabled;
    private MpayConfig config;
    private OrderInit orderInit;
    private PayConfigLoader dataCache;

    private PayContext() {
    }

    public static PayContext getInstance() {
        if (instance == null) {
            synchronized (PayContext.class) {
                if (instance == null) {
                    instance = new PayContext();
                }
            }
        }
        return instance;
    }

    /**
     * Channel type 3 maps to SelectPayChannel3Activity and 2 maps to SelectPayChannel2Activity.
     * Anything else, in practice 1, gets the base page.
     */
    public static ActivityLauncher.ActivityName getSelectPayChannelPage() {
        switch (PayContext.getInstance().getPayChannelType()) {
            case 2:
                return ActivityLauncher.ActivityName.SelectPayChannel2Activity;
            case 3:
                return ActivityLauncher.ActivityName.SelectPayChannel3Activity;
            default:
                return ActivityLauncher.ActivityName.SelectPayChannelActivity;
        }
    }

    /**
     * Types 2 and 3 share PayResult2Activity, and type 1 uses PayResultActivity.
     */
    public static ActivityLauncher.ActivityName getPayResultPage() {
        switch (PayContext.getInstance().getPayChannelType()) {
            case 3:
            case 2:
                return ActivityLauncher.ActivityName.PayResult2Activity;
            default:
                return ActivityLauncher.ActivityName.PayResultActivity;
        }
    }

    /**
     * Never returns null: with no cached order, or an unknown key, the result is PayChannel.EMPTY.
     */
    public OrderInit.PayChannel getPayChannel(String channelKey) {
        if (orderInit == null) {
            return OrderInit.PayChannel.EMPTY;
        }
        OrderInit.PayChannel channel = orderInit.getChannel(channelKey);
        return channel != null ? channel : OrderInit.PayChannel.EMPTY;
    }

    /**
     * Each call builds a new PayConfigLoader. The cached orderInit and the enabled flag are left
     * untouched.
     */
    public void init(Activity activity, String appId, String appKey, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.config = config;
        this.dataCache = new PayConfigLoader(activity, appId);
    }

    public void cacheOrderInit(OrderInit orderInit) {
        Logger2.log("PayContext: cacheOrderInit: " + orderInit);
        this.orderInit = orderInit;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public AccountConfig getPayConfig() {
        return dataCache.configCache().get();
    }

    public void clearOrderInit() {
        Logger2.log("PayContext: clearOrderInit");
        this.orderInit = null;
    }

    /**
     * Plus style takes precedence over multiPayChannelEnabled, so a config with both gives 3.
     * Neither gives 1.
     */
    public int getPayChannelType() {
        AccountConfig accountConfig = PayContext.getInstance().getPayConfig();
        if (LoginTypeHelper.AccountTypeUtil.isPlusStyle(accountConfig.payChannelStyle)) {
            return 3;
        } else if (accountConfig.multiPayChannelEnabled) {
            return 2;
        }
        return 1;
    }
}
