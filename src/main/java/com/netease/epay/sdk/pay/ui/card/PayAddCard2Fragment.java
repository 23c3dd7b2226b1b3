/*
 * The second add-card step, where the details of a chosen bank's card are filled in. When the view
 * is created, the mobile field is filled from the number already typed into the presenter or from
 * a prefill request. Pay-gate info decides whether CVV2 and the validity period are asked for; it
 * comes from the presenter's cached copy or from a request by bank id, and each result re-runs
 * presenter.initView. Separately, a bind-pay support check for the same bank leads, when
 * supported, to a discount request whose result is shown in tvOrderDiscount. The presenter is
 * created in onCreate and must exist before onViewCreated starts these requests.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class PayAddCard2Fragment extends AddCard2Fragment{

    private PayAddCardSecondPresenter presenter;

    /**
     * Runs only after getSupportBindPay reports support; a reply with an empty
     * couponDeductionAmount leaves the discount view untouched, so only a real amount reaches
     * showDiscount.
     */
    private void getDeductionByBank(String bankId) {
        if (!TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
                    @Override
                    public void success(FragmentActivity activity, GetDeductionByBankMsg result) {
                        if (result != null && !TextUtils.isEmpty(result.couponDeductionAmount)) {
                            showDiscount(result);
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * First link of the discount chain: an empty bank id or a missing presenter sends no request,
     * and a reply with isSupport false stops the chain there.
     */
    private void getSupportBindPay(String bankId) {
        if (!TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
                    @Override
                    public void success(FragmentActivity activity, IsSupportBindPay result) {
                        if (result.isSupport && presenter != null) {
                            getDeductionByBank(bankId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Packs the caller's values under fixed argument keys; of these, onViewCreated in this class
     * reads back only addcard_bank_id.
     */
    public static PayAddCard2Fragment newInstance(boolean isCreditCard, String bankId, String bankName, String userName, String idNum,
                                                  PrefillMobilePhone prefillMobilePhone, BankPayGateInfo bankPayGateInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("addcard_is_credit", isCreditCard);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", bankName);
        bundle.putString("addcard_account_name", userName);
        bundle.putString("addcard_mobile_phone", idNum);
        bundle.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);
        bundle.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);
        PayAddCard2Fragment fragment = new PayAddCard2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies the sign-agreement list and the CVV2 and period flags into inherited fields; when
     * payGateInfo is null, the flags keep their earlier values.
     */
    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) return;
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;
        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        if (payGateInfo != null) {
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }
        // The reply may come after the fragment is detached, so the view is rebuilt only while it
        // is still added.
        if (isAdded() && presenter != null) {
            presenter.initView();
        }
    }

    @Override
    protected void doneClick() {
        super.doneClick();
        if (presenter != null) {
            presenter.doneClick();
        } else {
            ExceptionUtil.uploadSentry("EP1923_P");
            ToastUtil.show(getActivity(),"出错了");
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter =new PayAddCardSecondPresenter(this);
    }

    /**
     * With an empty bank id no request is sent, and the view is built with the current flags.
     */
    public void getCvv2Info(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
        } else {
            // The request body is a base JsonBuilder object plus payGateInfo holding the bankId
            // and a bizType of "order".
            JSONObject param = new JsonBuilder().build();
            JSONObject payGateInfo = new JSONObject();
            LogicUtil.jsonPut(payGateInfo, "bankId", bankId);
            LogicUtil.jsonPut(param, "payGateInfo", payGateInfo);
            LogicUtil.jsonPut(param, "bizType", "order");
            HttpClient.startRequest("get_payGate_info_by_bank.htm", param, false, getActivity(),
                    new NetCallback<BankPayGateInfo>() {
                        @Override
                        public boolean parseFailureBySelf(NewBaseResponse result) {
                            // If the lookup fails, CVV2 is required by default and the form is
                            // rebuilt, so the card can still be entered.
                            isNeedCvv2 = true;
                            if (isAdded() && presenter != null) {
                                presenter.initView();
                            }
                            return false;
                        }

                        @Override
                        public void success(FragmentActivity activity, BankPayGateInfo result) {
                            initCvv2Info(result);
                        }
                    });
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before the phone is filled in, so the phone field exists when
        // showPrefillMobile or the prefill request uses it.
        initView();
        if (presenter != null) {
            if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
                presenter.getPrefillMobilePhone();
            } else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }
        if (getArguments() != null) {
            String bankId = getArguments().getString("addcard_bank_id");

            // A gate-info object cached on the presenter is reused, so no request goes out for it;
            // otherwise it is fetched by bank id.
            if (presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            } else {
                getCvv2Info(bankId);
            }
            // This runs in either case; with a null or empty bank id both lookups return without
            // sending anything.
            getSupportBindPay(bankId);
        }
    }

    @Override
    protected void updateCreditExpire(String creditExpire) {
        if (presenter != null) {
            presenter.updateCreditExpire(creditExpire);
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg data) {
        if (tvOrderDiscount == null) return;

        if (data == null) {
            tvOrderDiscount.setText("");
        } else {
            if (presenter != null) {
                presenter.showDiscount(tvOrderDiscount, data);
                // The presenter decides whether the discount is visible; when it is, the top guide
                // tip is hidden, and otherwise the tip keeps its current state.
                if (tvOrderDiscount.getVisibility() == View.VISIBLE){
                    tvTopGuideTip.setVisibility(View.GONE);
                }
            }
        }
    }
}
