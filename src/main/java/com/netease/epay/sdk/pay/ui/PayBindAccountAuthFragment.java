/*
 * Shows the authorization step before binding a payment account, in one of two modes chosen by the
 * shared PayData.checkBindMobileInfo.needSmsVerify flag. In SMS mode the user supplies or confirms
 * a mobile number, requests a code through send_auth_code.htm and submits it to
 * validate_auth_code.htm. On success the verified number is written back to
 * checkBindMobileInfo.mobile before PayBindAccountFragment is opened. Otherwise only the masked
 * number is shown, and the next button opens PayBindAccountFragment directly. The title bar's
 * close and back buttons and the system back key all abort the pay flow through exitPay.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ClearEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SimpleEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayBindAccountAuthFragment extends SdkFragment implements IFullScreenDialogFragment, BackPressedListener {

    private SimpleEditText etInputSms;
    private ClearEditText etAccount;
    private SendSmsButton sendSmsButton;
    private Button btnNext;
    private TextView tvModify;
    /**
     * Keeps btnNext's enabled state tied to its registered inputs; the button and both inputs are
     * registered in initView, and only in SMS mode.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    /**
     * Number the pending code belongs to. It comes from the prefilled checkBindMobileInfo.mobile
     * or is set after a successful send, and it is reset to null by any edit of etAccount or by
     * the modify link. Validation posts this value rather than the field text, because the field
     * may hold only the masked number.
     */
    private String verifyMobile;
    /**
     * True while etAccount shows the editable masked prefill; the first edit then wipes the whole
     * field instead of changing the mask.
     */
    boolean showMobilePhone = false;

    /**
     * checkBindMobileInfo must be non-null before this is called, since initTitleBar and initView
     * read it without a check.
     */
    public static void showPayBindAccountAuthFragment(FragmentActivity fragmentActivity) {
        LogicUtil.showFragmentInActivity(new PayBindAccountAuthFragment(), fragmentActivity);
    }

    @Nullable
    @Override
    public MockDialogFragmentLayout onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_bind_account_auth, null);
        initTitleBar(v.findViewById(R.id.ftb));
        initView(v);
        // The enter event is tracked each time the view is created, so a recreated view logs it
        // again.
        trackData(null, null, "enter", null);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    /**
     * The title reflects the mode; both close and back abort the whole pay flow rather than
     * returning to an earlier screen.
     */
    private void initTitleBar(FragmentTitleBar fragmentTitleBar) {
        if (PayData.checkBindMobileInfo.needSmsVerify) {
            fragmentTitleBar.setTitle("换绑支付账号");
        } else {
            fragmentTitleBar.setTitle("授权提示");
        }
        fragmentTitleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPay();
            }
        });
        fragmentTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPay();
            }
        });
    }

    private void initView(View v) {
        etAccount = v.findViewById(R.id.etAccount);
        tvModify = v.findViewById(R.id.tvModify);
        etInputSms = v.findViewById(R.id.etInputSms);
        sendSmsButton = v.findViewById(R.id.btnSendSms);
        btnNext = v.findViewById(R.id.btn_done);
        // SMS mode shows the number and code inputs and hides the plain masked-number label.
        if(PayData.checkBindMobileInfo.needSmsVerify) {
            SmsErrorTextView tvErrorGetSms = v.findViewById(R.id.tv_receiving_sms_error);
            tvErrorGetSms.setVisibility(View.VISIBLE);
            v.findViewById(R.id.rlAccountContainer).setVisibility(View.VISIBLE);
            etAccount.setVisibility(View.VISIBLE);
            v.findViewById(R.id.rlSmsContainer).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_phone_auth).setVisibility(View.GONE);
            tvErrorGetSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoSmsFragment noSmsFragment = NoSmsFragment.getInstance(getString(R.string.epaysdk_acid_no_sms_tips, BaseData.getSerivcePhone()));
                    noSmsFragment.show(getFragmentManager(), "noSmsFragment");
                }
            });
            sendSmsButton.setListener(new SendSmsButton.ISendSmsListener() {
                @Override
                public void sendSms() {
                    sendSmsAction();
                }
            });
            // With a known number, the send button is triggered at once and focus goes to the code
            // box; the field shows only the masked form while verifyMobile holds the real number.
            if (!TextUtils.isEmpty(PayData.checkBindMobileInfo.mobile)) {
                verifyMobile = PayData.checkBindMobileInfo.mobile;
                etAccount.setText(PayData.checkBindMobileInfo.maskedMobile);
                setAccountInputView();
                sendSmsButton.sendSms(true);
                etInputSms.requestFocus();
                forceShowKeyboard(etInputSms, 500);
            } else {
                // Without a number, sending stays disabled until the watcher below sees exactly 11
                // characters.
                sendSmsButton.setEnabled(false);
                etAccount.requestFocus();
                forceShowKeyboard(etAccount);
            }


            // This watcher is added after the prefill setText above, so the prefill does not
            // trigger it and clear verifyMobile.
            etAccount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: typing into a prefilled masked number empties the field through
                    // clearAccountInputView. Its setText("") re-enters this watcher with
                    // showMobilePhone already false, so it does not loop.
                    if (showMobilePhone) {
                        clearAccountInputView();
                    }
                    // Any other edit also drops the number recorded by the last send.
                    verifyMobile = null;
                    sendSmsButton.resetColdTime();
                    // Only the length is checked: 11 characters such as 13800138000 enable
                    // sending, while 10 or 12 do not.
                    sendSmsButton.setEnabled((s.toString().length() == 11));
                }
            });
            // Registers the found btnNext and both inputs with util once the views exist.
            util.clearEditTexts();
            util.setButton(btnNext);
            util.addEditText(etInputSms);
            util.addEditText(etAccount);
        } else {
            SmsErrorTextView tvErrorGetSms = v.findViewById(R.id.tv_receiving_sms_error);
            tvErrorGetSms.setVisibility(View.GONE);
            v.findViewById(R.id.rlAccountContainer).setVisibility(View.GONE);
            etAccount.setVisibility(View.GONE);
            v.findViewById(R.id.rlSmsContainer).setVisibility(View.GONE);
            v.findViewById(R.id.tv_phone_auth).setVisibility(View.VISIBLE);
            // The label keeps its layout text when no masked number is provided.
            if (!TextUtils.isEmpty(PayData.checkBindMobileInfo.maskedMobile)) {
                ((TextView)v.findViewById(R.id.tv_phone_auth)).setText(PayData.checkBindMobileInfo.maskedMobile);
            }
        }

        // Agreement links appear only for a non-empty list. LinkMovementMethod makes the spans
        // clickable, and the transparent highlight removes the tap tint.
        if (PayData.checkBindMobileInfo.agreementInfos != null && PayData.checkBindMobileInfo.agreementInfos.size() > 0) {
            TextView protocolTv = v.findViewById(R.id.tv_protocol);
            protocolTv.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), PayData.checkBindMobileInfo.agreementInfos));
            protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
            protocolTv.setHighlightColor(Color.TRANSPARENT);
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackData(null, "confirmAuth", "click", null);
                // The mode is read again at click time from the shared PayData object.
                if (PayData.checkBindMobileInfo.needSmsVerify) {
                    validateSmsAction();
                } else {
                    PayBindAccountFragment.showPayBindAccountFragment(getActivity());
                }
            }
        });
    }

        private void sendSmsAction() {
            // Sends to verifyMobile when it is set, otherwise to the typed text, so in the
            // prefilled case the real number is sent rather than the masked one shown.
            String phone = TextUtils.isEmpty(verifyMobile) ? etAccount.getText().toString() : verifyMobile;
            JSONObject jsonObject = new JsonBuilder().build();
            LogicUtil.jsonPut(jsonObject, "businessType", "bindMobileAuth");
            LogicUtil.jsonPut(jsonObject, "smsType", "MOBILE_SMS");
            LogicUtil.jsonPut(jsonObject, "mobile", phone);
            HttpClient.startRequest("send_auth_code.htm", jsonObject, false, getActivity(), new NetCallback<Object>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                    super.onUnhandledFail(activity, newBaseResponse);
                    // On failure, the button's cool-down is reset so the user can request another
                    // code.
                    sendSmsButton.resetColdTime();
                }

                @Override
                public void success(FragmentActivity activity, Object data) {
                    // Recorded only on success, so validateSmsAction posts the number the code
                    // actually went to.
                    verifyMobile = phone;
                }
            });
        }

        private void validateSmsAction() {
            // An empty code stops here with a toast and sends no request.
            if(TextUtils.isEmpty(etInputSms.getText().toString())) {
                ToastUtil.show(getActivity(), getString(R.string.epaysdk_input_sms_code));
                return;
            }
            JSONObject jsonObject = new JsonBuilder().build();
            LogicUtil.jsonPut(jsonObject, "businessType", "bindMobileAuth");
            LogicUtil.jsonPut(jsonObject, "smsType", "MOBILE_SMS");
            // Uses verifyMobile, which is null if the field was edited after the last send.
            LogicUtil.jsonPut(jsonObject, "mobile", verifyMobile);
            LogicUtil.jsonPut(jsonObject, "validContent", etInputSms.getText().toString());

            HttpClient.startRequest("validate_auth_code.htm", jsonObject, false, getActivity(), new NetCallback<Object>() {
                @Override
                public boolean parseFailureBySelf(final NewBaseResponse baseResponse) {
                    // Every failure handled here clears the typed code, and the cool-down is reset
                    // according to the server's flagAuthCodeEffective.
                    if (baseResponse != null) {
                        sendSmsButton.resetColdTime(baseResponse.flagAuthCodeEffective);
                    }
                    etInputSms.setText("");
                    // Retcode 069140 gets its own two-button dialog and returns true, so the
                    // default failure handling is skipped; other codes fall through to super.
                    if(baseResponse != null && "069140".equals(baseResponse.retcode)) {
                        //取消和重新输入
                        TwoButtonMessageFragment dialogFrag = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                            @Override
                            public String getMsg() {
                                return baseResponse.retdesc;
                            }

                            @Override
                            public void leftClick() {
                                // Cancel ends the flow with the server's code and message, through
                                // the pay controller when one is registered or through ExitUtil
                                // otherwise.
                                PayController controller = (PayController) ControllerRouter.getController("pay");
                                if (controller != null) {
                                    controller.deal(new BaseEvent(baseResponse.retcode, baseResponse.retdesc, getActivity()));
                                } else {
                                    ExitUtil.failCallback(baseResponse.retcode, baseResponse.retdesc);
                                }
                            }

                            @Override
                            public String getLeft() {
                                return "取消";
                            }

                            // Re-enter does nothing here and leaves the cleared code box for new
                            // input.
                            @Override
                            public void rightClick() {

                            }

                            @Override
                            public String getRight() {
                                return "重新输入";
                            }
                        });

                        dialogFrag.show(getFragmentManager(), "errorDialog");
                        trackData("noAvailableAccountWindow", null, "exposure", null);
                        return true;
                    } else {
                        return super.parseFailureBySelf(baseResponse);
                    }

                }

                @Override
                public void success(FragmentActivity activity, Object data) {
                    // Writes the verified number back to the shared state so later steps use it,
                    // then moves on.
                    PayData.checkBindMobileInfo.mobile = verifyMobile;
                    PayBindAccountFragment.showPayBindAccountFragment(getActivity());
                }
            });
        }


    /**
     * With inputMobileForbidden the number is fixed and cannot be edited. Otherwise it stays
     * editable, with the clear icon hidden and a modify link that empties it.
     */
    private void setAccountInputView() {
        if (PayData.checkBindMobileInfo.inputMobileForbidden) {
            etAccount.setEnabled(false);
        } else {
            showMobilePhone = true;
            etAccount.setEnabled(true);
            etAccount.setShowClearIcon(false);
            tvModify.setVisibility(View.VISIBLE);
            tvModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAccountInputView();
                }
            });
            etAccount.setClearIconVisible(false);
        }

    }

    /**
     * showMobilePhone is cleared before setText("") so the watcher this triggers does not call
     * back into this method. verifyMobile is dropped so the next send uses what is typed.
     */
    private void clearAccountInputView() {
        showMobilePhone = false;
        etAccount.setText("");
        etAccount.requestFocus();
        tvModify.setVisibility(View.GONE);
        etAccount.setClearIconVisible(false);
        etAccount.setShowClearIcon(true);
        verifyMobile = null;
    }

    /**
     * Consumes the back key and aborts the pay flow, the same as the title bar buttons.
     */
    @Override
    public boolean handleBackPressed() {
        exitPay();
        return true;
    }

    private void exitPay() {
        // Reports a user abort to the pay controller; with no controller registered, the failure
        // is reported directly through ExitUtil.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(
                    new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        } else {
            ExitUtil.failCallback("FC0000", "用户手动退出该业务");
        }
    }

    /**
     * A caller-supplied params map is modified in place with greyGroup, and null gets a fresh map.
     * Every event here is logged under the bindAuth category.
     */
    public void trackData(String moudule, String subModule, String eventType, @Nullable Map<String, String> params) {
        Map<String, String> trackingParams = params == null ? new HashMap<String, String>() : params;
        trackingParams.put("greyGroup", PayData.checkBindMobileInfo.getGreyGroup());
        EpayDaTrackUtil.trackEvent("bindAuth", "bindAuth", moudule, subModule, eventType, trackingParams);
    }
}
