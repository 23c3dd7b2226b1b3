/*
 * Lists the user's bound bank cards. The needRefrsh flag gates refresh(): onCreateSdkActivity sets
 * it, so the first load happens in onResume. A wallet refresh broadcast or a successful add-card
 * flow sets it again, and a reload runs immediately unless the page is in the background. A loaded
 * list toggles between the empty-state add button and the title bar's add action, then goes to the
 * adapter. Tapping a card opens WalletBankCardDetailActivity, whose unbind broadcast triggers a
 * reload here. In direct mode, onDestroy also notifies the wallet controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.QuickpayCardsArray;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 零钱钱包银行卡列表页面
 */
public class WalletBankCardListActivity extends SdkActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra carrying the directMode flag set by launch().
     */
    private static final String EXTRA_KEY_DIRECT_MODE = "is_directMode";
    /**
     * Height in dp of the blank footer that pads the end of the list.
     */
    private static final int FOOT_SPACE_VIEW_HEIGHT_DP = 50;
    private ActivityTitleBar activityTitleBar;
    /**
     * Empty-state add button, shown only when the list comes back empty.
     */
    private View vBtnAddCard;

    public static void launch(Context context, boolean isDirectMode) {
        Intent intent = new Intent(context, WalletBankCardListActivity.class);
        intent.putExtra(EXTRA_KEY_DIRECT_MODE, isDirectMode);
        context.startActivity(intent);
    }

    WalletBankCardListAdapter adapter = null;
    /**
     * Set when the list must be reloaded and cleared by refresh() before it sends the request.
     */
    boolean needRefrsh = false;
    /**
     * When true, leaving this page also ends the wallet flow through the controller.
     */
    private boolean directMode = false;

    private synchronized void refresh() {
        if (needRefrsh) {
            JsonBuilder params = new JsonBuilder();
            JSONObject jsonObject = params.build();
            // Clearing the flag before starting the request makes repeated resumes or broadcasts
            // do nothing until the flag is set again.
            needRefrsh = false;
            HttpClient.startRequest("get_user_bank_card_list.htm", jsonObject, false, WalletBankCardListActivity.this, new NetCallback<QuickpayCardsArray>() {

                @Override
                public void success(FragmentActivity activity, QuickpayCardsArray quickpayCardsArray) {
                    ArrayList<Card> cards = quickpayCardsArray.cardInfos;
                    // With a null or empty list, the in-page add button shows and the title bar
                    // action hides; with one card or more, it is the other way round.
                    if (cards == null || cards.size() == 0) {
                        vBtnAddCard.setVisibility(View.VISIBLE);
                        activityTitleBar.setDoneShow(false);
                    } else {
                        vBtnAddCard.setVisibility(View.GONE);
                        activityTitleBar.setDoneShow(true);
                    }
                    // The adapter receives the list even when it is null or empty, so old rows are
                    // replaced.
                    adapter.setDatas(quickpayCardsArray.cardInfos);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    View.OnClickListener addCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "addButton", "click", null);
            // The business type is set to add card for the routed flow and put back to wallet in
            // the callback, whatever the result.
            CoreData.biz = BizType.BIZ_ADD_CARD;
            ControllerRouter.route("card", WalletBankCardListActivity.this,ControllerJsonBuilder.getCardJson(false,3,null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    CoreData.biz = BizType.BIZ_WALLET;
                    // Only a successful bind marks the list for reload. Without isBackground being
                    // false, the request waits for onResume.
                    if (result.isSuccess) {
                        needRefrsh = true;
                        if (!isBackground) {
                            refresh();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void back(View view) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "back", "click", null);
        super.back(view);
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a null intent and any action other than the refresh action.
            if (intent == null) {
                return;
            }

            if ("epaysdk.wallet.refresh".equals(intent.getAction())) {
                needRefrsh = true;
                if (!isBackground) {
                    refresh();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.directMode = intent.getBooleanExtra(EXTRA_KEY_DIRECT_MODE, false);
        }

        IntentFilter intentFilter = new IntentFilter("epaysdk.wallet.refresh");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(refreshReceiver,
                intentFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", null, null, "enter", null);

        setContentView(R.layout.epaysdk_actv_wallet_bankcard_list);
        activityTitleBar = (ActivityTitleBar) findViewById(R.id.atb);
        ListView lvBankCardList = (ListView) findViewById(R.id.lv_wallet_bank_card_list);
        vBtnAddCard = findViewById(R.id.fl_add_card);
        vBtnAddCard.setOnClickListener(addCardClick);
        adapter = new WalletBankCardListAdapter(WalletBankCardListActivity.this, null);
        lvBankCardList.setAdapter(adapter);
        lvBankCardList.setOnItemClickListener(this);

        // A blank, non-selectable footer of FOOT_SPACE_VIEW_HEIGHT_DP keeps the last card clear of
        // the list's bottom edge.
        View footView = new View(WalletBankCardListActivity.this);
        footView.setMinimumHeight(UiUtil.dp2px(WalletBankCardListActivity.this, FOOT_SPACE_VIEW_HEIGHT_DP));
        lvBankCardList.addFooterView(footView, null, false);

        // Marks the list for loading; the request itself is sent by the refresh() call in
        // onResume.
        needRefrsh = true;

        // The title bar's done button is relabelled as add and shares the same add-card listener.
        activityTitleBar.getTvDone().setText(R.string.epaysdk_add);
        activityTitleBar.getTvDone().setOnClickListener(addCardClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(refreshReceiver);

        // Only a page launched in direct mode reports its end to the wallet controller.
        if (directMode) {
            WalletController controller = (WalletController) ControllerRouter.getController("wallet");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, WalletBankCardListActivity.this));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Card card = (Card) adapter.getItem(position);
        // A null item from the adapter opens nothing.
        if (card != null) {
            WalletBankCardDetailActivity.startActivity(this, card);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the pending reload if needRefrsh is set, covering the first load and any change
        // made while the page was hidden.
        refresh();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

}
