/*
 * Pay-specific presenter for the add-card bank list page. It tags the card-list request with the
 * pay controller's bankStyleId and supplies the pay variant of the bank list fragment. Before the
 * view is built, it loads a marketing banner into the host's header view. PreInitView triggers
 * queryAdvInfos, whose network callback feeds setAdvViews, which shows or hides the banner.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class PayAddCardPresenter extends AddCardPresenter {

    public PayAddCardPresenter(AddCardFragment host) {
        super(host);
    }

    @Override
    protected JSONObject getJsonForCard() {
        // The JSON always carries the biz type. bankStyleId is added only when a "pay" controller
        // exists and its value is non-empty.
        JSONObject dataJo = new JsonBuilder().addBizType().build();
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !TextUtils.isEmpty(controller.bankStyleId)) {
            LogicUtil.jsonPut(dataJo, "bankStyleId", controller.bankStyleId);
        }
        return dataJo;
    }

    /**
     * Header views are looked up on each call, so this is a no-op when the host has no header yet.
     * An empty title hides the whole banner.
     */
    private void setAdvViews(String advTitle, final String advMsg) {
        View rootView = host.getHeaderView();
        if (rootView == null) {
            return;
        }
        RelativeLayout llAdvertisement = rootView.findViewById(R.id.llAdvertisement);
        if (TextUtils.isEmpty(advTitle)) {
            llAdvertisement.setVisibility(View.GONE);
        } else {
            llAdvertisement.setVisibility(View.VISIBLE);
            TextView tvDesc = llAdvertisement.findViewById(R.id.tvDesc);
            tvDesc.setText(advTitle);
            View ivIcon = llAdvertisement.findViewById(R.id.iv_more);
            // A title without a message still shows the banner, but hides the arrow and attaches
            // no click handler in this call.
            if (TextUtils.isEmpty(advMsg)) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                llAdvertisement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking opens a title/message dialog in the activity, showing the
                        // captured advMsg.
                        LogicUtil.showFragmentInActivity(new TitleMessageFragment.Builder().setTitle("活动详情").setMsg(advMsg).build(), actv);
                    }
                });
            }
        }
    }

    @Override
    protected CardBankListFragment getCardBankListFragment(String bankSelectCode) {
        return PayCardBankListFragment.getInstance(bankSelectCode);
    }


    private void queryAdvInfos() {
        // Pre-authorization payments never show the banner and skip the network request entirely.
        if ("preAuth".equals(BaseData.payType)) {
            setAdvViews(null, null);
            return;
        }
        JSONObject dataJo = new JsonBuilder().build();
        // Asks the server for the market entry at position "0".
        LogicUtil.jsonPut(dataJo, "position", "0");
        HttpClient.startRequest("get_market_position.htm", dataJo, false, actv, new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity activity, MarketData marketData) {
                // On success, the title and description go straight to setAdvViews. An empty title
                // there hides the banner again.
                setAdvViews(marketData.title, marketData.desc);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                // Failures the network layer does not handle itself hide the banner, so a stale
                // one never stays visible.
                setAdvViews(null, null);
            }
        },false);
    }


    @Override
    protected void preInitView() {
        // The base setup runs first, and the banner request is started after it.
        super.preInitView();
        queryAdvInfos();
    }
}
