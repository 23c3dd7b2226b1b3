/*
 * Pay-management screen for whichever account WalletData holds. Each state query and update
 * delegates to WalletData. refresh reloads only the account already loaded, stores the new answer
 * back into WalletData and then redraws with refreshViewState. WalletData therefore stays the
 * single place this screen and the other wallet screens read account state from.
 */
package com.netease.epay.sdk.wallet.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

import org.json.JSONObject;

/**
 * The wallet's pay-management screen: the account state comes from WalletData (whichever account
 * the wallet loaded) and a refresh reloads that account.
 */
public class WalletPayManagerActivity extends AbsManagerActivity {

    @Override
    protected boolean hasShortPwd() {
        return WalletData.hasShortPwd();
    }

    @Override
    protected void refresh() {
        // Precedence is the main account, then the channel wallet, then the market wallet. When
        // none is loaded, refresh does nothing and the view is not redrawn.
        if (WalletData.accountDetail != null) {
            HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountDetail>() {
                @Override
                public void success(FragmentActivity activity, AccountDetail detail) {
                    // The new answer replaces the stored one before the redraw, so the redraw
                    // reads fresh state from WalletData.
                    WalletData.accountDetail = detail;
                    refreshViewState();
                }
            }, false);
        } else if (WalletData.cbgAccountDetail != null) {
            JSONObject json = new JsonBuilder().build();
            // The same endpoint serves both merchant wallets; walletType chooses which one
            // answers.
            LogicUtil.jsonPut(json, "walletType", "CBG_WALLET");
            HttpClient.startRequest("get_merchant_wallet_balance.htm", json, false, this, new NetCallback<CBGAccountDetail>() {
                @Override
                public void success(FragmentActivity activity, CBGAccountDetail detail) {
                    WalletData.cbgAccountDetail = detail;
                    refreshViewState();
                }
            }, false);
        } else if (WalletData.marketAccountDetail != null) {
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "walletType", "MARKET_WALLET");
            // A failed refresh leaves the stored detail and the view unchanged, since only success
            // writes.
            HttpClient.startRequest("get_merchant_wallet_balance.htm", json, false, this, new NetCallback<MarketAccountDetail>() {
                @Override
                public void success(FragmentActivity activity, MarketAccountDetail detail) {
                    WalletData.marketAccountDetail = detail;
                    refreshViewState();
                }
            }, false);
        }
    }

    @Override
    protected boolean hasProtect() {
        return WalletData.hasProtect();
    }

    @Override
    protected boolean isFreePassProtect() {
        return WalletData.isFreePassProtect();
    }

    @Override
    protected boolean isOpenFingerprintPay() {
        return WalletData.isOpenFingerprintPay();
    }

    @Override
    protected boolean isCanSetFingerprintPay() {
        return WalletData.isCanSetFingerprintPay();
    }

    @Override
    protected boolean showModifyPhoneEntrence() {
        return WalletData.showModifyPhoneEntrence();
    }

    @Override
    protected boolean showSelfHelpEntrence() {
        return WalletData.showSelfHelpEntrence();
    }

    @Override
    protected String getMaskProtectPhone() {
        return WalletData.getMaskProtectPhone();
    }

    @Override
    protected String getSelfHelperUrl() {
        // Only the channel wallet carries a self-help address; for the main and market accounts
        // this returns null.
        return WalletData.cbgAccountDetail != null ? WalletData.cbgAccountDetail.selfHelpUrl : null;
    }

    @Override
    protected void setMaskProtectPhone(String maskProtectPhone) {
        // Changes are written into WalletData, so other screens that read it see them without a
        // reload.
        WalletData.setMaskProtectPhone(maskProtectPhone);
    }

    @Override
    protected void updateHasShortPwd(boolean has) {
        WalletData.updateHasShortPwd(has);
    }

    @Override
    protected void updateIsOpenFingerprintPay(boolean is) {
        WalletData.updateIsOpenFingerprintPay(is);
    }
}
