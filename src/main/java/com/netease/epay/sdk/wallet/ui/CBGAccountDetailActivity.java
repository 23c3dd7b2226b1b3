/*
 * Shows a wallet balance page and keeps it in step with the server. onCreate takes the cached
 * account detail from WalletData and the saved mask preference. initContent then fills the views
 * from the detail's balance info, and setAmount shows or masks the figures. Pull-to-refresh and
 * local broadcasts set isNeedRefresh, and refresh() sends a balance request only while that flag
 * is set; onResume calls refresh(), so a broadcast that arrives while the page is in the
 * background is applied on return. A successful response replaces both the shared cache and this
 * activity's copy, then re-renders. onDestroy unregisters the receiver and notifies the wallet
 * controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WalletData;
import com.netease.epay.sdk.wallet.WalletNoteWindow;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CBGAccountDetailActivity extends SdkActivity implements View.OnClickListener {
    private TextView tvName;
    private TextView tvVerifyTag;
    private TextView tvMoney;
    private TextView tvCanWithdrawAmount;
    private TextView tvInspectAmount;
    private TextView tvMoneyType;
    private ImageView ivSmallEye;
    private View vExplain;
    private TextView btnWithdraw;
    private TextView tvBankCardList;
    private TextView tvBillList;
    private TextView tvOnlineService;
    private TextView tvHelpCenter;
    private TextView tvSetting;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced on each successful refresh; when it is null, initContent closes the page instead of
     * rendering.
     */
    private CBGAccountDetail accountDetail;
    /**
     * Set by initContent from accountDetail. setAmount and the withdraw and note clicks read it,
     * so initContent must run before them.
     */
    private CBGAccountDetail.CBGBalanceInfo balanceInfo;
    /**
     * Read from shared preferences in onCreate and flipped by the eye icon, so the choice lasts
     * across visits.
     */
    private boolean isHideAmount;
    private final String amountMask = "****";
    private final String KEY_IS_HIDE_AMOUNT = "KEY_IS_HIDE_AMOUNT";
    private WalletNoteWindow noteWindow;
    /**
     * Gate for refresh(): set by a swipe or a broadcast, and cleared as soon as a request has been
     * started.
     */
    private boolean isNeedRefresh = false;

    private void initContent() {
        // Stops here with finish() so that the balanceInfo reads below never run on a missing
        // detail.
        if (accountDetail == null) {
            finish();
            return;
        }
        balanceInfo = accountDetail.balanceInfo;
        if (accountDetail.identified) {
            tvVerifyTag.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(getString(R.string.epaysdk_somebodys_wallet, accountDetail.maskRealName));
        } else {
            tvVerifyTag.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        }


        setAmount();

        // The explain icon only appears when there is a note for its popup to show.
        vExplain.setVisibility(TextUtils.isEmpty(balanceInfo.walletNote) ? View.GONE : View.VISIBLE);
        // compareTo returns 1 only for a strictly positive amount. For example, 12.50 enables
        // withdraw, while 0.00 disables it.
        boolean canWithdraw = LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount).compareTo(new BigDecimal(0)) == 1;
        btnWithdraw.setEnabled(canWithdraw);

        // Each entry is hidden when its URL is empty, so the matching click branch can only run
        // when there is a page to open.
        tvBillList.setVisibility(TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        tvOnlineService.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl) ? View.GONE : View.VISIBLE);
        tvHelpCenter.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl) ? View.GONE : View.VISIBLE);
    }

    private void initView() {
        tvName = findViewById(R.id.tvName);
        tvVerifyTag = findViewById(R.id.tvVerifyTag);

        tvMoney = findViewById(R.id.tvMoney);
        tvCanWithdrawAmount = findViewById(R.id.tvCanWithdrawAmount);
        tvInspectAmount = findViewById(R.id.tvInspectAmount);
        tvMoneyType = findViewById(R.id.tvMoneyType);
        ivSmallEye = findViewById(R.id.ivEye);

        vExplain = findViewById(R.id.ivExplain);

        btnWithdraw = findViewById(R.id.btnWithdraw);

        tvBankCardList = findViewById(R.id.tvBankCardList);
        tvBillList = findViewById(R.id.tvBillList);
        tvOnlineService = findViewById(R.id.tvOnlineService);
        tvHelpCenter = findViewById(R.id.tvHelpCenter);
        tvSetting = findViewById(R.id.tvSetting);

        ivSmallEye.setOnClickListener(this);
        tvBankCardList.setOnClickListener(this);
        tvBillList.setOnClickListener(this);
        tvOnlineService.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        vExplain.setOnClickListener(this);
        tvHelpCenter.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before refresh() because refresh() ignores calls while the flag is false.
                isNeedRefresh = true;
                refresh();
            }
        });
    }

    private void refresh() {
        if (!isNeedRefresh) {
            return;
        }
        // Broadcast and resume refreshes show the spinner too; a swipe has already turned it on
        // itself.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        JSONObject jsonObject = new JsonBuilder().build();
        // The request asks for the balance of the CBG_WALLET wallet type only.
        LogicUtil.jsonPut(jsonObject, "walletType", "CBG_WALLET");
        HttpClient.startRequest("get_merchant_wallet_balance.htm", jsonObject, false, CBGAccountDetailActivity.this, new NetCallback<CBGAccountDetail>() {

            @Override
            public void onResponseArrived() {
                // Runs when the response arrives and stops the spinner, whichever way refresh
                // started it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void success(FragmentActivity activity, CBGAccountDetail accountDetail) {
                // Also updates the shared cache, so a later onCreate starts from the fresh detail.
                WalletData.cbgAccountDetail = accountDetail;
                CBGAccountDetailActivity.this.accountDetail = accountDetail;

                initContent();
            }
        }, false);
        // Cleared right after the request is started, not when it completes. A broadcast during
        // the request sets the flag again, and the next resume or broadcast sends another request.
        isNeedRefresh = false;
    }

    private void setAmount() {
        ivSmallEye.setImageResource(isHideAmount ? R.drawable.epaysdk_icon_num_off : R.drawable.epaysdk_icon_num_on);
        // Masked mode hides the currency label and shows the same fixed mask for all three
        // amounts.
        if (isHideAmount) {
            tvMoneyType.setVisibility(View.GONE);
            tvMoney.setText(amountMask);
            tvCanWithdrawAmount.setText(amountMask);
            tvInspectAmount.setText(amountMask);
        } else {
            // The pattern groups thousands and always keeps two decimals. For example, 1234.5
            // becomes 1,234.50 and 0 becomes 0.00; the two secondary amounts also get a ¥ prefix.
            DecimalFormat df = new DecimalFormat("#,##0.00");
            tvMoneyType.setVisibility(View.VISIBLE);
            tvMoney.setText(df.format(LogicUtil.getBigDecimalFromString(balanceInfo.walletAmount)));
            tvCanWithdrawAmount.setText("¥"+ df.format(LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount)));
            tvInspectAmount.setText("¥"+ df.format(LogicUtil.getBigDecimalFromString(balanceInfo.inspectAmount)));
        }
    }

    private void trackData(String eventId) {
        DATrackUtil.trackEvent(eventId, "my_cbg_wallet", "wallet_page", null);
    }

    @Override
    public void onClick(View v) {
        if (v == ivSmallEye) {
            // Re-renders first and then saves, so the next onCreate restores the same masked or
            // shown state.
            isHideAmount = !isHideAmount;
            setAmount();
            SharedPreferencesUtil.saveBoolean(this, KEY_IS_HIDE_AMOUNT, isHideAmount);
        } else if (v == tvBankCardList) {
            trackData("click_bankCard");
            Intent intent = new Intent(CBGAccountDetailActivity.this, WalletBankCardListActivity.class);
            startActivity(intent);
        } else if (v == btnWithdraw) {
            trackData("click_getMoney");
            // The business type is set to withdraw before routing to the deposit/withdraw flow
            // with the current balance info.
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", CBGAccountDetailActivity.this, ControllerJsonBuilder.getDepositWithdrawJson(true, balanceInfo),null);
        } else if (v == vExplain) {
            // The popup is built once, with the note text at that moment, and the same window is
            // reused on later clicks.
            if (noteWindow == null) {
                noteWindow = new WalletNoteWindow(this, balanceInfo.walletNote);
            }
            noteWindow.showTipPopupWindow(vExplain);
        } else if (v == tvSetting) {
            trackData("click_saveset");
            Bundle bundle = new Bundle();
            bundle.putBoolean("showModifyPwdHint", false);
            JumpUtil.go2Activity(CBGAccountDetailActivity.this, WalletPayManagerActivity.class, bundle);
        } else if (v == tvHelpCenter) {
            trackData("click_help");
            WebViewActivity.launch(CBGAccountDetailActivity.this, BaseData.helpMainUrl);
        } else if (v == tvOnlineService) {
            trackData("click_service");
            WebViewActivity.launch(CBGAccountDetailActivity.this, BaseData.onlineCustomerServiceUrl);
        } else if (v == tvBillList) {
            trackData("click_detail");
            WebViewActivity.launch(CBGAccountDetailActivity.this, accountDetail.h5AccountDetail);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set even in the background. The request then waits for onResume, which
            // calls refresh().
            isNeedRefresh = true;
            if (!isBackground) {
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the detail that initContent renders and the saved mask choice.
        accountDetail = WalletData.cbgAccountDetail;
        isHideAmount = SharedPreferencesUtil.readBoolean(CBGAccountDetailActivity.this, KEY_IS_HIDE_AMOUNT, false);

        FrameworkActivityManager.getInstance().setTempKeepActivityClass(CBGAccountDetailActivity.this);
        super.onCreate(savedInstanceState);

        // Listens for the generic wallet refresh action and for the card-added action.
        IntentFilter intentFilter = new IntentFilter("epaysdk.wallet.refresh");
        intentFilter.addAction("com.netease.epay.sdk.add.card.suc");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(refreshReceiver,
                intentFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter");
        CoreData.isOnWalletMode = true;
        setContentView(R.layout.epaysdk_actv_cbg_account_detail);
        initView();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver does not outlive the page.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(refreshReceiver);
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);

        WalletController controller = (WalletController) ControllerRouter.getController("wallet");
        if (controller != null) {
            // Tells the wallet controller this page has ended, passing the fixed code 000000 and
            // this activity.
            controller.deal(new BaseEvent("000000", null, CBGAccountDetailActivity.this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests data only when a swipe or broadcast has set isNeedRefresh; a plain return to
        // the page reuses what is shown.
        refresh();
    }
}
