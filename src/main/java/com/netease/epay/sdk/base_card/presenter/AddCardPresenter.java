/*
 * Drives the add-card screen's data loading for an AddCardFragment. initView requests identity
 * info, and when that response arrives, while the fragment is still visible, it queries the bank
 * list. The bank-list response is merged into one list for the fragment. The one-key (gate-sign)
 * banks are kept in supportGateSignBanks, which jumpToOneKeyAddCardBankList later serializes into
 * a CardBankListFragment. Identity data and the encoded bank list are written to static BaseData
 * fields, where other screens read them.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.model.QuerySupportGateSign;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddCardPresenter {

    protected AddCardFragment host;
    protected SdkActivity actv;

    public AddCardPresenter(AddCardFragment host) {
        this.host = host;
        // The cast assumes the fragment sits in an SdkActivity; getActivity is read only once
        // here, so actv keeps that first activity.
        this.actv = (SdkActivity) host.getActivity();
    }

    public void initView() {
        HttpClient.startRequest("get_identity_info.htm", getJsonForCard(), false, actv, new NetCallback<IdentityData>() {
            // queryBanks is started from this hook rather than from success, so the bank list does
            // not wait on identity data being present.
            public void onResponseArrived() {
                if (isFragmentAlive())
                    preInitView();

            }

            @Override
            public void success(FragmentActivity activity, IdentityData data) {
                if (isFragmentAlive()) {
                    // Null data or a missing identityInfo leaves BaseData and the card hint
                    // unchanged.
                    if (data != null && data.identityInfo != null) {
                        updateIdentityInfo(data);
                    }
                }

            }

        });
    }

    /**
     * Stores identity globally, where CardBankDetailPresenter.isIdentified reads it, then lets the
     * fragment refresh its card-number hint.
     */
    protected void updateIdentityInfo(IdentityData data) {
        BaseData.setUserName(data.identityInfo.trueName);
        BaseData.identityInfo = data.identityInfo;
        host.updateInputCardHint();
    }

    /**
     * Hook run after the identity request answers; by default it only loads the bank list, and
     * subclasses may override it to add steps.
     */
    protected void preInitView() {
        queryBanks();
    }

    /**
     * True only while the fragment is visible and its activity is not finishing, so callbacks
     * don't update a screen that has gone.
     */
    private boolean isFragmentAlive() {
        return host != null && host.isVisible() && actv != null && !actv.isFinishing();
    }

    protected void queryBanks() {
        JSONObject params = getJsonForCard();
        // payType is forwarded only for "preAuth"; any other pay type sends just the bizType from
        // getJsonForCard.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        // cmbAppInstallFlag参数，校验是否安装招行app
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject bankAppInstallFlag = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallFlag, "cmbAppInstallFlag", false);
            // The flag is sent as a JSON string rather than a nested object, and only when the app
            // check fails; otherwise the key is absent.
            LogicUtil.jsonPut(params, "bankAppInstallFlag", bankAppInstallFlag.toString());
        }
        HttpClient.startRequest("query_all_sign_bank_list.htm", params, false, actv, new NetCallback<QueryBankInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryBankInfo data) {
                afterRequestBanks(data);
            }

        });
    }

    /**
     * Filled by afterRequestBanks and null until the bank list arrives, so
     * jumpToOneKeyAddCardBankList does nothing before then.
     */
    protected ArrayList<SupportAllBank> supportGateSignBanks;

    public void querySupportGateSign(String bankId) {
        JSONObject params = getJsonForCard();
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        // cmbAppInstallFlag参数，校验是否安装招行app
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject bankAppInstallFlag = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallFlag, "cmbAppInstallFlag", false);
            LogicUtil.jsonPut(params, "bankAppInstallFlag", bankAppInstallFlag.toString());
        }
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("query_support_gate_sign.htm", params, false, actv, new NetCallback<QuerySupportGateSign>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportGateSign data) {
                // Only the first returned bank is used; a null or empty list means no jump.
                if (data != null && data.banks != null && !data.banks.isEmpty())
                    host.jumpToBankPage(data.banks.get(0));
            }

            // Empty override: an unhandled failure causes no jump and no further action from this
            // presenter.
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse r) {
                //do noting
            }
        });
    }

    private void afterRequestBanks(QueryBankInfo data) {
        if (data == null)
            return;
        supportGateSignBanks = data.getSupportGateSignBanks();
        ArrayList<SupportAllBank> supportAllBanks = new ArrayList<>();
        // Gate-sign banks go first in the merged list unless bankFilter returns true; e.g. 2
        // gate-sign and 5 supported banks give 7 entries, or 5 when filtered, while
        // supportGateSignBanks keeps the 2 either way.
        if (supportGateSignBanks != null && !host.bankFilter()) {//一键绑卡
            supportAllBanks.addAll(supportGateSignBanks);
        }
        if (data.supportBanks != null) {
            supportAllBanks.addAll(data.supportBanks);
        }

        host.updateBankListView(supportAllBanks);
        host.updateRecommendBanks(data.recommendBanks);
        host.updateOrderInfo(data.proposalCoupon);

        // The response's toString form is kept globally for later screens.
        BaseData.supportBanksJsonEnCodes = data.toString();
        // 此页面有且只有单卡支持时自动跳转页面
        host.autoJumpToFirstBankPage(data.supportBanks);
    }

    protected CardBankListFragment getCardBankListFragment(String bankListJson) {
        return CardBankListFragment.getInstance(bankListJson);
    }

    public void jumpToOneKeyAddCardBankList() {
        // Swapping content needs a FragmentLayoutActivity host; any other activity makes this call
        // a no-op.
        if (supportGateSignBanks != null && actv instanceof FragmentLayoutActivity) {
            String gateSignBanksJson = SdkGson.getGson().toJson(supportGateSignBanks);
            if (!TextUtils.isEmpty(gateSignBanksJson)) {
                ((FragmentLayoutActivity) actv).setContentFragment(getCardBankListFragment(gateSignBanksJson));
            }
        }
    }

    protected JSONObject getJsonForCard() {
        return new JsonBuilder()
                .addBizType()
                .build();
    }

}
