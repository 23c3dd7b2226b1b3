/*
 * Starts the wallet flow by choosing an entry channel and launching the matching activity. It ends
 * the flow either by exiting the SDK or by returning a result through the callback. The channel
 * comes from the "channel" parameter. The login type of the current user credentials can then
 * replace it, unless bank-card management was requested. Destroying the controller clears the
 * static account details held in WalletData.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.ui.WalletBankCardListActivity;
import com.netease.epay.sdk.wallet.ui.WalletTransparentActivity;

import org.json.JSONObject;

public class WalletController extends BaseController {

    public static final int CHANNEL_EPAY = 0;
    public static final int CHANNEL_CBG = 1;
    public static final int CHANNEL_BANK_MANAGER = 2;
    public static final int MARKET = 3;
    /**
     * Holds one of the four constants above; start() reads it to pick the screen.
     */
    public int channel = CHANNEL_EPAY;


    public WalletController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        if (params != null) {
            channel = params.optInt("channel", CHANNEL_EPAY);
        }
        // 银行卡管理入口不受账号类型影响
        if(isBankManagerMode()) {
            return;
        }
        // A market login wins over a channel or third-party login. For example, a param of 0 with
        // a MARKET login gives 3, while any other login type keeps the param value.
        if(isMarketAccount()){
            channel = MARKET;
        }else if (isChannelAccount()) {
            channel = CHANNEL_CBG;
        }

    }

    private boolean isBankManagerMode() {
        return channel == CHANNEL_BANK_MANAGER;
    }

    private boolean isChannelAccount() {
        if (BaseData.getBus().userCredentials != null
                && (UserCredentialsInternal.LoginType.CHANNELWALLET.equals(BaseData.getBus().userCredentials.getLoginType())
                || UserCredentialsInternal.LoginType.THIRD_PARTY.equals(BaseData.getBus().userCredentials.getLoginType()))) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isMarketAccount() {
        if (BaseData.getBus().userCredentials != null && UserCredentialsInternal.LoginType.MARKET.equals(BaseData.getBus().userCredentials.getLoginType())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deal(BaseEvent event) {
        if (callback == null) {
            // Without a callback, the SDK exits with a fixed event code and resets the wallet
            // business flags. With a callback, the incoming event code is passed back instead.
            CoreData.biz = BizType.BIZ_WALLET;
            CoreData.isOnWalletMode = false;

            exitSDK(new BaseEvent("000000", null));
        } else {
            exitByCallBack(new ControllerResult(event.code, null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static account details so a later wallet session does not read this one's
        // data.
        WalletData.clearData();
    }

    @Override
    public void start(Context context) {
        if (channel == CHANNEL_BANK_MANAGER) {
            // Bank-card management opens the card list directly; every other channel goes through
            // the transparent activity, which receives the channel value.
            WalletBankCardListActivity.launch(context, true);
        } else {
            WalletTransparentActivity.startActivity(context, channel);
        }
    }

}
