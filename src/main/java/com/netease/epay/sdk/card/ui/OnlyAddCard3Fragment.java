/*
 * SMS-code step of the add-card and forgot-password flows. onCreate reads a business mode from the
 * arguments and makes the matching SMS presenter, then lets it read the argument bundle before any
 * view exists. onViewCreated and the done click are handed to that presenter. Every tracking event
 * carries the presenter's bank and quick-pay ids, the real-name state and the business types.
 */
package com.netease.epay.sdk.card.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.AddCard3SmsBasePresenter;
import com.netease.epay.sdk.card.presenter.ForgetPwdHasCards3SmsPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCard3SmsPresenter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class OnlyAddCard3Fragment extends AddCard3Fragment {
    private AddCard3SmsBasePresenter presenter = null;
    private AddCardConfig config;

    /**
     * Stores each value under the key the presenter reads in getExDatasBeforeView; mode picks the
     * presenter in onCreate.
     */
    public static OnlyAddCard3Fragment newInstance(int mode, String bankId, String cardNo, String phone, String certNum,
                                                   String accContName, String expire, String cvv2,
                                                   String quickPayId, String smsAttach, String chargeId, boolean mustSetPwd, String prefillmobilephone, String prefillquickpayid) {

        Bundle bundle = new Bundle();
        bundle.putInt("AddCard3SmsActivity_biz_mode", mode);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", cardNo);
        bundle.putString("addcard_phone", phone);
        bundle.putString("forget_pwdsms_certNum", certNum);
        bundle.putString("addcard_account_name", accContName);
        bundle.putString("addcard_creditExpire", expire);
        bundle.putString("addcard_cvv2", cvv2);
        bundle.putString("addcard_quickPayId", quickPayId);
        bundle.putString("addcard_sms_attach", smsAttach);
        bundle.putString("addcard_chargeId", chargeId);
        bundle.putBoolean("addcardsms_must_set_pwd", mustSetPwd);
        bundle.putString("prefill_mobile_phonetype", prefillmobilephone);
        bundle.putString("prefill_mobile_quickpayid", prefillquickpayid);
        OnlyAddCard3Fragment fragment = new OnlyAddCard3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void clickDone(String pwd) {
        // Stays null if onCreate met an unknown mode, in which case the click only shows an error
        // toast and reports to Sentry.
        if (presenter != null) {
            presenter.clickDone(pwd);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0406_P");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so this fragment must be made through
        // newInstance; a missing mode defaults to 0 and takes the error branch.
        int bizMode = getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (bizMode) {
            case 2:
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            case 3:
                presenter = new ForgetPwdHasCards3SmsPresenter(this);
                break;
            // Any mode other than 2 or 3 reports the error, finishes the host activity and returns
            // early, so the config and the presenter setup below never run.
            default:
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0405_P");
                getActivity().finish();
                return;
        }
        Activity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }

        // The presenter must read the arguments here, before initViews runs in onViewCreated.
        presenter.getExDatasBeforeView(getArguments());
        // The enter event goes through the four-argument trackData below, so it already carries
        // the presenter's ids.
        trackData(null, null, "enter");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guards against the early return in onCreate, which leaves no presenter to build the
        // views.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP0407");
            return;
        }
        presenter.initViews();

    }

    @Override
    public void trackData(String actionId, String actionType, String actionName, Map<String, String> attrs) {
        // A null map is replaced; a map that is passed in is filled in place, so the caller sees
        // the added keys.
        if (attrs == null) {
            attrs = new HashMap<>();
        }
        // Bank and quick-pay ids are added only when a presenter exists; the other attributes are
        // always added.
        if (presenter != null) {
            attrs.put("bankId", presenter.bankId);
            attrs.put("quickPayId", presenter.quickPayId);
        }
        attrs.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(attrs);
        attrs.put("epayBizType", CoreData.biz.getBindCardEpayBizType());

        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", actionId, actionType, actionName, attrs);
    }

}
