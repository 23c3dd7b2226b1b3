/*
 * Collects name, ID number and phone for real-name confirmation and then activates the account.
 * Intent extras set the phone, agreement link, short password and flags, and the controller
 * supplies uuid and button text. On next, with hasValidRiskSms set, realNameId runs at once;
 * otherwise an SMS code is requested and ConfirmIdSmsFragment is shown, which calls realNameId
 * after the code is verified. realNameId sends the encrypted name and ID, then sets the short pay
 * password and ends the flow with "000000" whether that call succeeds or fails, while back ends it
 * with "FC0000".
 */
package com.netease.epay.sdk.acid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.acid.ConfirmIdController;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.FrontConfigMap;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.TipsView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmIDActivity extends SdkActivity {
    private EditText edName;
    private ContentWithSpaceEditText edIdNum;
    private ContentWithSpaceEditText edPhoneNum;
    private Button btnNext;
    private TextView tvAgree;

    /**
     * When non-empty it is shown in the phone field, which is then locked.
     */
    private String phoneNum;
    private String serverUrl;
    /**
     * Sent unchanged as shortPayPwd in the set_short_pay_pwd.htm request after activation
     * succeeds.
     */
    private String dwspDecode;
    private String uuid;
    /**
     * Forwarded to the SMS fragment, where it selects protectSmsValidItem over phoneMsgValidItem.
     */
    private boolean hadProtect;
    //相对于风险验证方式为短信时，实名引导页进行特殊文案的显示
    private boolean hasValidRiskSms;
    /**
     * Used as button text here only with hasValidRiskSms, and in the SMS fragment whenever
     * non-empty.
     */
    private String btnString;

    /**
     * Ends the flow through the routed controller, whose deal finishes the event's activity; with
     * no controller registered nothing happens and this screen stays open.
     */
    private void exitController(BaseEvent event) {
        ConfirmIdController controller = (ConfirmIdController) ControllerRouter.getController("confirmID");
        if (controller != null) {
            controller.deal(event);
        }
    }

    @Override
    public void back(View view) {
        DATrackUtil.trackEventWithBizType("backButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
        super.back(view);
        // The event carries this activity so the controller's deal can finish it if super.back has
        // not already done so.
        exitController(new BaseEvent("FC0000", "用户手动退出该业务", this));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(com.netease.epay.sdk.psw.R.layout.epaysdk_actv_conf_id);

        View v = findViewById(android.R.id.content);
        if (v != null) {
            v.setBackgroundDrawable(getResources().getDrawable(com.netease.epay.sdk.psw.R.drawable.epaysdk_actv_bg_withlogo));
            v.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        edName = (EditText) findViewById(com.netease.epay.sdk.psw.R.id.etName);
        edIdNum = (ContentWithSpaceEditText) findViewById(com.netease.epay.sdk.psw.R.id.etIdentity);
        edPhoneNum = (ContentWithSpaceEditText) findViewById(com.netease.epay.sdk.psw.R.id.etPhone);
        btnNext = (Button) findViewById(com.netease.epay.sdk.psw.R.id.btnNext);
        tvAgree = (TextView) findViewById(com.netease.epay.sdk.psw.R.id.tvAgreement);
        tvAgree.setOnClickListener(onClickListener);

        // Only the name and ID fields get the trailing cleanup icon; the phone field, often
        // locked, gets none.
        edIdNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.netease.epay.sdk.psw.R.drawable.epaysdk_icon_cleanup, 0);
        edName.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.netease.epay.sdk.psw.R.drawable.epaysdk_icon_cleanup, 0);

        btnNext.setOnClickListener(onClickListener);

        // Without an intent all extras keep their defaults: null strings and false flags, so the
        // phone stays editable.
        if (getIntent() != null) {
            phoneNum = getIntent().getStringExtra("phone");
            serverUrl = getIntent().getStringExtra("server_url");
            dwspDecode = getIntent().getStringExtra("dwspDecode");
            hadProtect = getIntent().getBooleanExtra("hadProtect", false);
            hasValidRiskSms = getIntent().getBooleanExtra("hasValidRiskSms", false);
        }

        if (!TextUtils.isEmpty(phoneNum)) {
            edPhoneNum.setText(phoneNum);
            edPhoneNum.setEnabled(false);
        }

        TipsView tpv = (TipsView) findViewById(com.netease.epay.sdk.psw.R.id.ivTips);

        // No phone gives the no-phone tip; with a phone, a non-empty CONFIRM_ID_KEY from the front
        // config replaces the default has-phone tip.
        if (TextUtils.isEmpty(phoneNum)) {
            tpv.setContent(getString(R.string.epaysdk_phone), getString(R.string.epaysdk_acid_phone_tips_nop));
        } else {
            FrontConfigMap frontConfigMap = BaseData.frontConfigMap;
            String tip = getString(R.string.epaysdk_acid_phone_tips_hasp);
            if (frontConfigMap != null && !TextUtils.isEmpty(frontConfigMap.CONFIRM_ID_KEY)) {
                tip = BaseData.frontConfigMap.CONFIRM_ID_KEY;
            }
            tpv.setContent(getString(R.string.epaysdk_phone), tip);
        }
        // If no controller is registered, uuid stays null and realNameId sends a null uuid.
        if (ConfirmIdController.getInstance() != null) {
            uuid = ConfirmIdController.getInstance().getUuid();
            btnString = ConfirmIdController.getInstance().getBtnString();
            if (!TextUtils.isEmpty(btnString) && hasValidRiskSms) {
                btnNext.setText(btnString);
            }
        }

        DATrackUtil.trackEventWithBizType("enter", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvAgree) {
                JumpUtil.gotoServePact(ConfirmIDActivity.this, "网易支付服务协议", serverUrl);
            } else if (v == btnNext) {
                // Checks run in order and stop at the first empty field with a toast; ID and phone
                // are judged with spaces stripped, so a field of only spaces counts as empty.
                if (TextUtils.isEmpty(edName.getText().toString())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请填写本人姓名");
                    return;
                }
                if (TextUtils.isEmpty(edIdNum.getTextWithoutSpace())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(edPhoneNum.getTextWithoutSpace())) {
                    ToastUtil.show(ConfirmIDActivity.this, "请输入手机号");
                    return;
                }

                DATrackUtil.trackEventWithBizType("nextButtonClicked", "threeFactor", "threeFactorCertificate", CoreData.biz.getEpayNetReqVal(false));
                // With a valid risk SMS already done, the SMS step is skipped and activation
                // starts directly.
                if (hasValidRiskSms) {
                    realNameId();
                } else {
                    JSONObject request = new JsonBuilder().build();
                    LogicUtil.jsonPut(request, "phoneNo", edPhoneNum.getTextWithoutSpace());
                    // Failures fall to the default NetCallback handling and the user stays on this
                    // screen.
                    HttpClient.startRequest("send_phone_auth_code.htm", request, false, ConfirmIDActivity.this, new NetCallback<Object>() {
                        @Override
                        public void success(FragmentActivity activity, Object result) {
                            // The fragment gets the stripped phone read again at success time, not
                            // the value sent in the request.
                            LogicUtil.showFragmentInActivity(ConfirmIdSmsFragment.newInstance(edPhoneNum.getTextWithoutSpace(), hadProtect, btnString), ConfirmIDActivity.this);
                        }
                    });
                }
            }
        }
    };

    /**
     * Also called by ConfirmIdSmsFragment after a successful code check, so it must stay reachable
     * from that fragment.
     */
    protected void realNameId() {
        JSONObject companyNode = new JsonBuilder().addBizType().build();
        JSONObject activateInfoNode = new JSONObject();
        try {
            // One key from the top bus encrypts both fields; each is AES-encrypted and then
            // Base64-encoded.
            String aesKey = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            activateInfoNode.put("realNameEncrypt", SdkBase64.encode(AES.encode(edName.getText().toString(), aesKey)));
            activateInfoNode.put("identityNoEncrypt", SdkBase64.encode(AES.encode(edIdNum.getTextWithoutSpace(), aesKey)));
            companyNode.put("activateInfo", activateInfoNode);
            companyNode.put("uuid", uuid);
        } catch (JSONException e) {
            // After a JSON error the request is still sent with whatever fields were put before
            // the failure.
            ExceptionUtil.handleException(e, "EP0601_P");
        }
        HttpClient.startRequest("real_name_activate.htm", companyNode, false, this, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                JSONObject companyNode2 = new JsonBuilder().build();
                LogicUtil.jsonPut(companyNode2, "shortPayPwd", dwspDecode);
                LogicUtil.jsonPut(companyNode2, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                // This second request is sent only after activation succeeds.
                HttpClient.startRequest("set_short_pay_pwd.htm", companyNode2, false, ConfirmIDActivity.this, new NetCallback<Object>() {

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        // A failed password set still ends the flow with the success code, after
                        // the default failure handling has run.
                        exitController(new BaseEvent("000000", "", activity));
                    }

                    @Override
                    public void success(FragmentActivity activity, Object result) {
                        exitController(new BaseEvent("000000", "", activity));
                    }
                });

                // Logged as soon as the password request is sent, before its outcome is known.
                DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "success", null);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Tracks the failure with the server's description, if any, and leaves the
                // handling decision to the default.
                DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "fail", response != null ? response.retdesc : null);
                return super.parseFailureBySelf(response);
            }
        });
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
}
