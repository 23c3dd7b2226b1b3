/*
 * Shows the SMS code page of the add-card flow inside a MockDialogFragmentLayout, with a title bar
 * for closing and for opening NoSmsFragment. When the code input reports completion it calls
 * clickDone, and getPhone supplies the number given to NoSmsFragment; here both are empty hooks,
 * the phone being null. Closing dismisses this fragment and finishes the host activity. Events are
 * tracked under the cardBind, codeInput pair.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_card.R;

import java.util.HashMap;
import java.util.Map;

public class AddCard3Fragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * Names for an intent key and stored JSON and id keys, plus the values that select between
     * add-card-and-pay, add-card only and forgot-password-with-card modes; none are read in this
     * class.
     */
    public static final String BIZ_MODE ="AddCard3SmsActivity_biz_mode";
    public static final String KEY_RESEND_SMS_JSON = "reSendSmsJsonString";
    public static final String KEY_PAY_SCHEMA_ID = "paySchemaId";
    public static final int BIZ_MODE_ADDCARD_PAY = 1;//绑卡支付
    public static final int BIZ_MODE_ADDCARD = 2;//只绑卡
    public static final int BIZ_MODE_FORGET_PWD_HAS_CARD = 3;//忘记密码（有卡）


    private ActivityTitleBar titleBar;
    private SmsAuthCodeEditText etInputSms;

    public void clearInput(){
        etInputSms.setText("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Always consumes the back press: the fragment is dismissed allowing state loss and the
     * hosting activity is finished.
     */
    @Override
    public boolean onDialogBackPressed() {
        dismissAllowingStateLoss();
        getActivity().finish();
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is wrapped in MockDialogFragmentLayout, so onViewCreated receives the
        // wrapper, not rootView.
        final View rootView = inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
        return new MockDialogFragmentLayout(getContext(), rootView);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.atb);
        titleBar.setTitle("验证银行预留手机号");
        // The close button tracks a back click before running the same path as a back press.
        titleBar.setCloseListener(v -> {
            trackData("topNavigationBar", "back", "click");
            onDialogBackPressed();
        });
        titleBar.setRightIconClickListener(v -> {
            NoSmsFragment noSmsFragment = NoSmsFragment.getInstance(2, getPhone());
            // The no-SMS sheet and its tracking happen only when the context is a
            // FragmentActivity, as its support fragment manager is needed.
            if (getContext() instanceof FragmentActivity) {
                trackData("codeInput", "notReceived", "click");
                noSmsFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "noSmsFragment");
            }
        });

        etInputSms = view.findViewById(R.id.et_input_sms);
        etInputSms.requestFocus();
        etInputSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener(){
            @Override
            public void onTextInputChanged(String content, int size) {
                // Size 1 marks the first digit entered, so code entry is tracked once rather than
                // per digit.
                if(size == 1){
                    trackData("codeInput", "codeInput", "input");
                }
            }

            @Override
            public void onTextInputCompleted(String content) {
                // The complete code is passed straight to clickDone, with no separate confirm
                // button.
                AddCard3Fragment.this.clickDone(content);
            }
        });
        LogicUtil.showSoftInput(etInputSms);
        updateViews(view);
    }

    protected void clickDone(String smsSpay) {

    }

    protected String getPhone() {
        return null;
    }

    public void trackData(String page, String element, String eventType){
        trackData(page, element, eventType, null);
    }

    /**
     * Adds bizNo, isRealName and epayBizType to the given or a new map, overwriting same keys.
     */
    public void trackData(String page, String element, String eventType, Map<String, String> extData) {
        if (extData == null)
            extData = new HashMap<>();
        extData.put("bizNo", BaseData.getBus().orderId);
        extData.put("isRealName", String.valueOf(BaseData.isRealName()));
        extData.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", page, element, eventType, extData);

    }
}
