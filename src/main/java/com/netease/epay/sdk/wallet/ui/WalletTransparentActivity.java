/*
 * Invisible launcher of the wallet. It picks the account query by the channel extra, stores the
 * answer in the matching WalletData field, then opens that channel's home and closes itself.
 * LoadCallback handles a failed load for all three queries: it runs the default failure handling,
 * reports the server's code and message to the "wallet" controller, then closes the screen.
 */
package com.netease.epay.sdk.wallet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

import org.json.JSONObject;

/**
 * See-through entry of the wallet: loads the account of the controller's channel, keeps it in
 * WalletData and opens the channel's home screen (the pay-management screen for a market account).
 * A failed load ends the wallet flow with the server's code.
 */
public class WalletTransparentActivity extends SdkActivity {
    /**
     * Key of the int channel extra written by startActivity and read in onCreateSdkActivity.
     */
    private static final String EXTRA_CHANNEL = "channel";

    public static void startActivity(Context context, int channel) {
        Intent intent = new Intent(context, WalletTransparentActivity.class);
        intent.putExtra(EXTRA_CHANNEL, channel);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // A missing extra defaults to CHANNEL_EPAY. Any value other than CHANNEL_CBG or MARKET
        // also falls to the main-account branch.
        int channel = getIntent().getIntExtra(EXTRA_CHANNEL, WalletController.CHANNEL_EPAY);
        if (channel == WalletController.CHANNEL_CBG) {
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "walletType", "CBG_WALLET");
            HttpClient.startRequest("get_merchant_wallet_balance.htm", json, false, this, new LoadCallback<CBGAccountDetail>() {
                @Override
                public void success(FragmentActivity activity, CBGAccountDetail detail) {
                    WalletData.cbgAccountDetail = detail;
                    // The detail is stored before the home opens, so the home finds it in
                    // WalletData.
                    open(CBGAccountDetailActivity.class);
                }
            }, true);
        } else if (channel == WalletController.MARKET) {
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "walletType", "MARKET_WALLET");
            HttpClient.startRequest("get_merchant_wallet_balance.htm", json, false, this, new LoadCallback<MarketAccountDetail>() {
                @Override
                public void success(FragmentActivity activity, MarketAccountDetail detail) {
                    WalletData.marketAccountDetail = detail;
                    open(WalletPayManagerActivity.class);
                }
            }, true);
        } else {
            HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this, new LoadCallback<AccountDetail>() {
                @Override
                public void success(FragmentActivity activity, AccountDetail detail) {
                    WalletData.accountDetail = detail;
                    open(AccountDetailActivity.class);
                }
            }, true);
        }
    }

    /**
     * finish() right after startActivity takes the transparent screen off the back stack, so back
     * from the home does not land on it.
     */
    private void open(Class<? extends Activity> home) {
        startActivity(new Intent(this, home));
        finish();
    }

    /**
     * An inner class, so its failure path can call the activity's finish().
     */
    private abstract class LoadCallback<T> extends NetCallback<T> {
        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            // The default handling runs first; the wallet flow is then ended with the server's
            // retcode and retdesc.
            super.onUnhandledFail(activity, response);
            WalletController controller = (WalletController) ControllerRouter.getController("wallet");
            if (controller != null) {
                controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
            }
            // The screen closes even when no wallet controller is registered.
            finish();
        }
    }
}
