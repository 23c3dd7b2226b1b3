/*
 * Shows the wallet account summary held in WalletData.accountDetail (balance, bank-card count and
 * red-paper count) and opens the deposit, withdraw, red-paper, bank-card and payment-settings
 * screens from it. The first render uses the cached detail. Later renders come from a main.htm
 * request, whose homeCallback stores the new detail back into WalletData and redraws through the
 * same initView. Pull-to-refresh, the local refresh broadcast and onResume all go through refresh,
 * which sends a request only while isNeedRefresh is set and then clears it. On destroy, the
 * receiver is dropped and the wallet controller, if present, is sent a BaseEvent with code 000000.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.model.BalanceInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;

public class AccountDetailActivity extends SdkActivity implements View.OnClickListener {
    private String couponMainUrl;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View vBalanceHint;
    private View vBtnDeposit;
    private View vBtnWithdraw;
    private View vRedPaper;
    private View vBtnBank;
    private View vPayManager;

    /**
     * Starts true but is cleared at the end of onCreateSdkActivity; swipe and broadcast set it
     * again to request a fetch.
     */
    public boolean isNeedRefresh = true;
    /**
     * Text shown by the balance hint icon; taken from balanceInfo.msg, or null when the detail has
     * no balance info.
     */
    private String hintMsg = "";

    @Override
    public void onClick(View v) {
        if (vBalanceHint == v) {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(hintMsg), this);
        } else if (v == vBtnDeposit) {
            // Deposit and withdraw route to the same dw flow with identical JSON; only the
            // CoreData.biz value set just before tells them apart.
            CoreData.biz = BizType.BIZ_DEPOSIT;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == vBtnWithdraw) {
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == vRedPaper) {
            Intent intent = new Intent(this, RedPaperActivity.class);
            intent.putExtra("key_redpaper_url", couponMainUrl);
            startActivity(intent);
        } else if (v == vBtnBank) {
            WalletBankCardListActivity.launch(this, false);
        } else if (v == vPayManager) {
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class, new Bundle());
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        IntentFilter intentFilter = new IntentFilter("epaysdk.wallet.refresh");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_account_detail);
        CoreData.isOnWalletMode = true;
        // Expects WalletData.accountDetail to be filled before this screen opens. A missing
        // balanceInfo is reported through uploadSentry with a literal code and rendered as
        // unavailable.
        AccountDetail detail = WalletData.accountDetail;

        String amount = null;
        String useable = null;
        BalanceInfo balanceInfo = detail.balanceInfo;
        if (balanceInfo != null) {
            amount = balanceInfo.amount;
            useable = balanceInfo.useable;
            hintMsg = balanceInfo.msg;
        } else {
            ExceptionUtil.uploadSentry("EP0031_P");
            hintMsg = null;
        }

        initView(amount, detail.cardCount, detail.hongbaoCount, detail.isAllowCharge, useable);
        couponMainUrl = detail.couponMainUrl;
        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isNeedRefresh = true;
                refresh();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.epaysdk_button_bg));
        // Cleared after the cached detail is drawn, so the refresh call in onResume does not
        // immediately repeat the request.
        isNeedRefresh = false;
        // The red-paper row stays visible unless the stored preference is false; when the
        // preference is absent it reads as true.
        if (!SharedPreferencesUtil.readBoolean(this, "epaysdk_wallet_need_redpaper_inter", true)) {
            findViewById(R.id.rl_redpaper).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, looks up the controller named wallet and sends it a BaseEvent
        // carrying code 000000 and this activity; nothing is sent if that lookup returns null.
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", null, this));
        }
    }

    /**
     * Used for both the cached and the fetched detail, so it rebinds views and listeners on each
     * call. Any balanceStatus other than the literal USEABLE, including null, shows the
     * unavailable text at 28sp and reveals the hint icon. Counts starting with 0 are blanked: "0"
     * shows nothing, while "3" shows 3 followed by its unit suffix.
     */
    private void initView(String amount, String cardCount, String hongbaoCount, boolean isAllowCharge, String balanceStatus) {

        vBalanceHint = findViewById(R.id.ivBalanceHint);
        vBtnDeposit = findViewById(R.id.btn_deposit);
        vBtnWithdraw = findViewById(R.id.btn_withdraw);
        vRedPaper = findViewById(R.id.rl_redpaper);
        vBtnBank = findViewById(R.id.rl_item_bankcard);
        vPayManager = findViewById(R.id.rl_paymanage);

        vBalanceHint.setOnClickListener(this);
        vBtnDeposit.setOnClickListener(this);
        vBtnWithdraw.setOnClickListener(this);
        vRedPaper.setOnClickListener(this);
        vBtnBank.setOnClickListener(this);
        vPayManager.setOnClickListener(this);


        if ("USEABLE".equals(balanceStatus)) {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(35);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText(amount);
            vBalanceHint.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(28);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText("余额不可用");
            vBalanceHint.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvCardsCount)).setText(cardCount.startsWith("0") ? "" : cardCount + "张");
        ((TextView) findViewById(R.id.tvRedPapersCount)).setText(hongbaoCount.startsWith("0") ? "" : hongbaoCount + "个");
        vBtnDeposit.setVisibility(isAllowCharge ? View.VISIBLE : View.GONE);
    }

    /**
     * onResponseArrived stops the swipe spinner whenever the base callback reports a response;
     * success then caches and redraws the new detail.
     */
    NetCallback<AccountDetail> homeCallback = new NetCallback<AccountDetail>() {

        @Override
        public void onResponseArrived() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void success(FragmentActivity activity, AccountDetail accountDetail) {
            WalletData.accountDetail = accountDetail;
            // Unlike onCreateSdkActivity, this path does not report a missing balanceInfo; it is
            // rendered as unavailable.
            BalanceInfo balanceInfo = accountDetail.balanceInfo;
            initView(balanceInfo != null ? balanceInfo.amount : null, accountDetail.cardCount, accountDetail.hongbaoCount, accountDetail.isAllowCharge, balanceInfo != null ? balanceInfo.useable : null);
            couponMainUrl = accountDetail.couponMainUrl;
        }
    };

    /**
     * Synchronized on the activity so that checking and clearing isNeedRefresh happen as one step.
     * The flag is cleared as soon as the request is sent, so further triggers before the response
     * do not start a second request.
     */
    void refresh() {
        synchronized (this) {
            if (isNeedRefresh) {
                if (!swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(true);
                HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this, homeCallback, false);
                isNeedRefresh = false;
            }
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits it. While the
            // activity is in the background, the raised flag leaves the reload to onResume.
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {

                isNeedRefresh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        // refresh runs before super.onResume and only sends a request if a swipe or broadcast left
        // isNeedRefresh set.
        refresh();
        super.onResume();
    }
}
