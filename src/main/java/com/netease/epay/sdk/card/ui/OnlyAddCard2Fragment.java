/*
 * Second step of adding a card, where the user enters the card's extra details. It picks a
 * presenter by the host activity's config type in onCreate and hands clicks, expiry updates and
 * view setup to it. onViewCreated loads the bank's pay-gate info, from the presenter or by a
 * network lookup on the bank id, to set the CVV2, period and agreement flags before the presenter
 * redraws the form. It then fills the phone field from the presenter's input or asks the presenter
 * for a prefilled number.
 */
package com.netease.epay.sdk.card.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.ResignCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardSecondPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import org.json.JSONObject;

public class OnlyAddCard2Fragment extends AddCard2Fragment {

    /**
     * Read from the host activity in onCreate; it stays null when the activity does not implement
     * ICardConfigMade.
     */
    private AddCardConfig config = null;

    /**
     * Set in onCreate only when a config exists, so every use below checks for null.
     */
    private OnlyAddCardSecondPresenter presenter;

    @Override
    protected void doneClick() {
        // The base handling runs first; the presenter then does the submit work for this flow.
        super.doneClick();
        if (presenter != null) {
            presenter.doneClick();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0404_P");
        }
    }

    public void getCvv2Info(String bankId) {
        // A missing bank id skips the lookup, and the presenter draws the form with whatever CVV2
        // and period flags are already set.
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
            return;
        }
        // The request body is the shared card JSON from the controller, plus a nested payGateInfo
        // object that holds only the bank id.
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject payGateInfo = new JSONObject();
        LogicUtil.jsonPut(payGateInfo, "bankId", bankId);
        LogicUtil.jsonPut(jsonObject, "payGateInfo", payGateInfo);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", jsonObject, false, getActivity(), new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity activity, BankPayGateInfo bankPayGateInfo) {
                initCvv2Info(bankPayGateInfo);
            }

            // On a failed lookup the form falls back to requiring CVV2, then redraws only if the
            // fragment is still attached.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                isNeedCvv2 = true;
                if (isAdded() && presenter != null) {
                    presenter.initView();
                }
                return false;
            }
        });
    }

    /**
     * Copies the bank's agreement list and, when present, the CVV2 and period flags into
     * base-class fields, then asks the presenter to redraw.
     */
    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) {
            return;
        }
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;

        PayGateInfo gateInfo = bankPayGateInfo.payGateInfo;
        // A missing payGateInfo keeps the current CVV2 and period values while still taking the
        // agreement list.
        if (gateInfo != null) {
            isNeedCvv2 = gateInfo.isNeedCvv2;
            showPeriod = gateInfo.showPeriod;
        }
        // The response can arrive after the fragment is detached, so the redraw is skipped then.
        if (isAdded() && presenter != null) {
            presenter.initView();
        }
    }


    /**
     * Packs every argument under the bundle keys the base fragment and presenters read; the two
     * model objects travel as Serializable.
     */
    public static AddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNo, String name,
                                               String mobileNum, PrefillMobilePhone prefillMobilePhone, BankPayGateInfo bankPayGateInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("addcard_is_credit", isCredit);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", cardNo);
        bundle.putString("addcard_account_name", name);
        bundle.putString("addcard_mobile_phone", mobileNum);
        bundle.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);
        bundle.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);
        AddCard2Fragment fragment = new OnlyAddCard2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        // No config means the flow cannot continue, so the card controller, if one is registered,
        // gets an internal-error event and no presenter is made.
        if (config != null) {
            if (config.type == 4) {//升级身份
                presenter = new UpgradeIdentityAddCardSecondPresenter(this);

            } else if (config.type == 8) {//重新签约
                presenter = new ResignCardSecondPresenter(this);

            } else {
                presenter = new OnlyAddCardSecondPresenter(this);
            }
        } else {
            AddOrVerifyCardController cardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (cardController != null) {
                cardController.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }

    @Override
    protected void updateCreditExpire(String expire) {
        if (presenter != null)
            presenter.updateCreditExpire(expire);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        if (getArguments() != null) {
            // Pay-gate info the presenter already holds is used directly, which avoids a second
            // request; otherwise it is fetched by the bank id from the arguments.
            if (presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            } else {
                getCvv2Info(getArguments().getString("addcard_bank_id"));
            }
        }

        if (presenter != null) {
            // An empty typed phone number triggers a prefill lookup through the presenter; a
            // non-empty one is shown as is.
            if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
                presenter.getPrefillMobilePhone();
            } else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }
    }
}
