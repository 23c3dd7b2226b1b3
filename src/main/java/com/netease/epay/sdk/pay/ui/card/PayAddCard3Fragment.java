/*
 * The SMS-code step of adding a card. onCreate reads a biz mode from the arguments and picks a
 * presenter: mode 1 uses the pay-with-new-card presenter and mode 2 the add-card-only one. Any
 * other mode reports an error, shows a toast and finishes the activity, so no presenter exists.
 * The presenter loads its extra data from the arguments on first creation, or from the state it
 * saved in onSaveInstanceState after a restore. Tracking events carry quickPayId, order id,
 * real-name status and bind-card biz type.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

import java.util.HashMap;
import java.util.Map;

public class PayAddCard3Fragment extends AddCard3Fragment {

    /**
     * Stays null when the biz mode is unknown; the callbacks that check it then report errors
     * instead of going on.
     */
    private AddCard3SmsBasePresenter presenter = null;

    /**
     * The whole bundle is handed to the presenter through getExDatasBeforeView; this class itself
     * reads back only the biz mode.
     */
    public static PayAddCard3Fragment newInstance(int bizMode, String bankId, String mobilePhone, String quickPayId,
                                              String sendSmsJsonString, String resendSmsJsonString, AddCardInfoPay.Amount amount,
                                              String sendSmsActionType, String paySchemaId) {
        Bundle args = new Bundle();
        args.putInt("AddCard3SmsActivity_biz_mode", bizMode);
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_phone", mobilePhone);
        args.putString("reSendSmsJsonString", sendSmsActionType);
        args.putString("addcard_quickPayId", quickPayId);
        args.putString("addcard_sms_attach", sendSmsJsonString);
        args.putString("addcard_chargeId", resendSmsJsonString);
        args.putString("paySchemaId", paySchemaId);
        args.putParcelable("pay_order_amount", amount);
        PayAddCard3Fragment mFragment = new PayAddCard3Fragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    protected void clickDone(String smsArg) {
        if (presenter != null) {
            presenter.clickDone(smsArg);
        } else {
            ExceptionUtil.uploadSentry("EP1927_P");
            ToastUtil.show(getActivity(),  "出错了");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives 0, which takes the default branch below.
        int bizMode = getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (bizMode) {
            case 1:
                presenter = new AddCardPay3SmsPresenter(this);
                break;
            case 2:
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            default:
                ExceptionUtil.uploadSentry("EP1925_P");
                ToastUtil.show(getActivity(), "出错了");
                // The method returns before any data loading or tracking, and onViewCreated, if it
                // still runs, reports EP1926_P for the missing presenter.
                getActivity().finish();
                return;
        }

        Bundle intent;
        // After a restore, the saved bundle is used instead of the arguments, so the presenter
        // gets back what saveExData wrote rather than the first values.
        if (savedInstanceState == null) {
            intent = getArguments();
        } else {
            intent = savedInstanceState;
        }
        presenter.getExDatasBeforeView(intent);
        // Records the "enter" event for this page as soon as the presenter has its data.
        trackData(null, null, "enter");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null && outState != null) {
            presenter.saveExData(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initViews();
        } else {
            ExceptionUtil.uploadSentry("EP1926_P");
        }
    }

    @Override
    public void trackData(String elementId, String page, String eventType, Map<String, String> map) {
        // A null map becomes a new one, so callers can pass null; quickPayId is added only when a
        // presenter exists, while the order and user fields are always added, under the cardBind /
        // codeInput category.
        if (map == null) {
            map = new HashMap<>();
        }
        if (presenter != null)
            map.put("quickPayId", presenter.quickPayId);
        map.put("bizNo", BaseData.getBus().orderId);
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        map.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput",
                elementId, page, eventType, map);
    }

    @Override
    protected String getPhone() {
        return presenter.getPhone();
    }

}
