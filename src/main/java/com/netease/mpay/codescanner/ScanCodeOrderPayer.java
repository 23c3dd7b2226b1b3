/*
 * Pays a scanned order in two steps. First it saves the scanned order's account as the logged-in
 * account under the pay's user type. Then it opens the checkstand's pay channel page with a
 * PayData2 built from the order id, the account's user id and the chosen pay method.
 */
package com.netease.mpay.codescanner;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.pay.PayContext;

/**
 * Pays a scanned order with an account of this device: opens the checkstand for the order; the
 * payment's end goes to the callback. (The scan pay page calls it by the scanner page's name,
 * ScanCodePayPresenter, a page class of its own.)
 */
public class ScanCodeOrderPayer {
    private final Activity activity;
    private final IntentData.CommonData payConfig;
    private final String gameId;
    private final MpayConfig sdkConfig;

    public ScanCodeOrderPayer(Activity activity, IntentData.CommonData payConfig, String gameId, MpayConfig sdkConfig) {
        this.activity = activity;
        this.payConfig = payConfig;
        this.gameId = gameId;
        this.sdkConfig = sdkConfig;
    }

    /** The checkstand reads this device's registration itself; deviceId is the one the order was found with. */
    public void pay(String orderId, String deviceId, LoginAccount account, String payMethod, PaymentCallback callback) {
        // The user type comes from payConfig and is null when none was given; the game id and sdk
        // config are used as passed in.
        IntentData.CommonData common = new IntentData.CommonData(gameId, payConfig != null ? payConfig.userType : null, sdkConfig);
        // the checkstand pays as the account logged in under the pay's key: the scanned order's account
        new PayConfigLoader(activity, gameId).getAccountStore().saveAccount(account, common.userType, true);
        // Must come after the save above. The account must be non-null, since its userId is read
        // here.
        ActivityLauncher.launch(activity, PayContext.getSelectPayChannelPage(),
                new PayData2(common, account.userId, orderId, payMethod, false, callback), null, null);
    }
}
