/*
 * Drives the payment screen of PayingActivity: it picks the fragment for the chosen payment
 * source, runs that source's verification policies one after another, and then sends the final pay
 * request. All progress lives in static PayData fields: the chooser, the policy index, the current
 * verify item and the array of passed items. Fragments report back through baseVerifyResult, which
 * either calls base_verify.htm or records SMS locally. finishCurrentVerify then moves to the next
 * policy or calls finishAllVerify, which leads to sendPayRequest and startPayRequest. Face checks
 * leave through the face controller and come back into the same flow.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.BankSendSmsCheck;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.biz.SendRiskPrePay;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayEbankFragment;
import com.netease.epay.sdk.pay.ui.PayFingerFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifyFingerFragment;
import com.netease.epay.sdk.pay.ui.VerifyPwdFragment;
import com.netease.epay.sdk.pay.ui.VerifyShortyFragment;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Index 0 of a chooser's policy list is the payment verification, and later indices are risk
 * verifications. Most methods read and write PayData directly, so they must run in the order the
 * flow sets out.
 */
public class EpayPayActvPresenter implements PayingActivity.IPayingPresenter {
    /**
     * Host activity, used as context for requests, tracking and fragment display.
     */
    private PayingActivity actv;
    /**
     * Set only by showCurrentVerifyFragment, to "balance" or "bindQuick", and sent as payMethod to
     * base_verify.htm; it stays at its last value otherwise.
     */
    protected String payMethod = null;

    /**
     * Notified by the title-bar switch button with the item to switch to; face recognition is
     * handled here instead and never reaches the listener.
     */
    public interface VerifyChangeListener {
        void onVerifyChange(String curVerifyItem);
    }

    public EpayPayActvPresenter(PayingActivity actv) {
        this.actv = actv;
    }

    @Override
    public void showCurrentPayFragment() {
        // The pay controller's isSupportPay flag forces the user back to choosing a payment
        // method.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        // 没有支付方式或pay controller标记为不支持支付时，还原isSupportPay标识为true，并new一个新的PayChooserImpl
        if (PayData.nowPayChooser == null || (controller != null && !controller.isSupportPay)) {
            if (controller != null) {
                controller.isSupportPay = true;
            }
            // A fresh PayChooserImpl makes the instanceof chain below open the chooser fragment.
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        IPayChooser param = PayData.nowPayChooser;
        // Dispatch depends on the chooser's runtime type; a chooser matching none of these
        // branches shows nothing.
        if (param instanceof PayChooserImpl) {
            PayChooserFragment.showPayChooserFragment(actv);
        } else if (param instanceof BalanceInfo) {
            showCurrentVerifyFragment();
        } else if (param instanceof HomeData.EbankInfo.Ebank) {
            SdkFragment ebankFragment = PayEbankFragment.getInstance();
            LogicUtil.showFragmentInActivity(ebankFragment, actv);
        } else if (param instanceof Card) {
            Card bankCard = (Card) param;
            // A result of 1 skips the verify policies and opens SMS directly. The verify state is
            // cleared so that items left from an earlier chooser are not sent with the pay
            // request.
            int bankCheck = BankSendSmsCheck.getBankCheck(bankCard);
            if (bankCheck == 1) {// 直接进入短信验证
                new TrackEventBiz().execute(actv, "SMS");
                PayData.baseVerifyItemList = null;
                PayData.nowVerifyPolicyIndex = 0;
                PayData.nowBaseVerifyItem = null;
                SdkFragment smsFragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
                LogicUtil.showFragmentInActivity(smsFragment, actv);
                return;
            }
            // Any other check result follows the card's verification policy like a balance
            // payment.
            showCurrentVerifyFragment();
        }
    }

    @Override
    public void switchVerifyItem(String verifyItem) {
        new TrackEventBiz().execute(actv, verifyItem);
        // An empty item means toggle within the current policy between its base item and its
        // switch item.
        if (TextUtils.isEmpty(verifyItem)) {
            String switchVerifyName = getSwitchVerifyItem();
            if ("FACE_RECOGNITION".equals(switchVerifyName)) {
                // nowBaseVerifyItem is left unchanged, so a failed face check can reopen the
                // current item.
                gotoFacePay();
                return;
            }

            // Called again with unchanged state, so it returns the same item as above.
            PayData.nowBaseVerifyItem = getSwitchVerifyItem();
            if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
                // Nothing to switch to: report it and keep the current fragment.
                ExceptionUtil.uploadSentry("EP1964");
                return;
            }
        } else {
            PayData.nowBaseVerifyItem = verifyItem;
        }

        SdkFragment fragment;
        // 第 0 个 verifyItem 是支付验证，从 1 开始为风险验证
        if (PayData.nowVerifyPolicyIndex < 1) {
            fragment = getCurrentVerifyItemFragment();
        } else {
            fragment = getRiskVerifyItemFragment();
        }
        // Items with no fragment mapping (e.g. FACE_RECOGNITION) yield null, and nothing is shown.
        if (fragment != null) {
            LogicUtil.showFragmentInActivity(fragment, actv);
        }
    }

    @Override
    public void setVerifyChangeVisible(FragmentTitleBar titleBar, VerifyChangeListener listener) {
        // Each guard below returns without touching the title bar, so the switch text is only set
        // up when every check passes.
        if (titleBar == null || titleBar.getRightText() == null || listener == null) {
            return;
        }

        if (PayData.nowPayChooser == null) {
            return;
        }

        String curVerifyItemName = PayData.nowBaseVerifyItem;
        if (TextUtils.isEmpty(curVerifyItemName)) {
            return;
        }

        String switchVerifyItem = getSwitchVerifyItem();
        if (TextUtils.isEmpty(switchVerifyItem)) {// 找不到可切换的验证项，隐藏切换按钮
            return;
        }

        // 若为一次性指纹，且切换项为指纹，则不展示切换按钮
        if (PayData.isUseFingerprintOnce && "BIOMETRICS".equals(switchVerifyItem)) {
            return;
        }

        String itemName = BaseVerifyPolicy.getVerifyItemName(switchVerifyItem);
        if (TextUtils.isEmpty(itemName)) {
            return;
        }

        titleBar.getRightText().show()
                .setText(itemName)
                .setTextColor(actv.getResources().getColor(R.color.epaysdk_v2_text_link))
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setOnClickListener((v) -> {
                    if ("FACE_RECOGNITION".equals(switchVerifyItem)) {
                        gotoFacePay();
                    } else {
                        listener.onVerifyChange(switchVerifyItem);
                    }
                });
    }

    /**
     * Entry into the verification flow for balance and card choosers; it resets the policy index
     * before reading the current item.
     */
    private void showCurrentVerifyFragment() {
        IPayChooser param = PayData.nowPayChooser;
        if (param instanceof BalanceInfo) {
            payMethod = "balance";
        } else if (param instanceof Card) {
            payMethod = "bindQuick";
        }

        ArrayList<BaseVerifyPolicy> baseVerifyPolicy = param.getBaseVerifyPolicy();
        // One slot per policy; a slot is filled as each item passes. With a null or empty policy
        // list the array is left as it was.
        if (baseVerifyPolicy != null && !baseVerifyPolicy.isEmpty()) {
            PayData.baseVerifyItemList = new String[baseVerifyPolicy.size()];
        }
        // Must be reset before updateNowBaseVerifyItem, which reads the index.
        PayData.nowVerifyPolicyIndex = 0;

        updateNowBaseVerifyItem();

        SdkFragment fragment = getCurrentVerifyItemFragment();

        // An unknown or missing item falls back to the SMS pay fragment after reporting it.
        if (fragment == null) {
            ExceptionUtil.uploadSentry("EP1960");
            fragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
            new TrackEventBiz().execute(actv, "SMS");
        } else {
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
        }
        LogicUtil.showFragmentInActivity(fragment, actv);
    }

    @Override
    public void baseVerifyResult(JSONObject jsonObject, String secret) {
        String curVerifyItem = PayData.nowBaseVerifyItem;
        if (TextUtils.isEmpty(curVerifyItem)) {
            ExceptionUtil.uploadSentry("EP1961");
            return;
        }

        // SMS ends verification at once, even if later policies remain.
        if ("SMS".equals(curVerifyItem)) {
            // 短信验证无需调用"base_verify.htm"接口
            // 保存短信验证，在发起支付请求调用"pay.htm"中添加
            if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length) {
                PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = curVerifyItem;
            }
            finishAllVerify(jsonObject);
        } else {
            // Example: PAY_PASSWORD with secret "s" and a balance chooser builds the bizType
            // fields plus payPwd "s", challengeType "PAY_PASSWORD" and payMethod "balance".
            JSONObject json = new JsonBuilder().addBizType().build();
            // jsonObject为null时，secret为指纹token或密码
            if (jsonObject == null) {
                if ("BIOMETRICS".equals(curVerifyItem)) {
                    LogicUtil.jsonPut(json, "fingerprintPayToken", secret);
                } else {
                    LogicUtil.jsonPut(json, "payPwd", secret);
                }
            } else {
                // 复制传入的验证参数
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LogicUtil.jsonPut(json, key, jsonObject.opt(key));
                }
            }
            LogicUtil.jsonPut(json, "challengeType", curVerifyItem);
            LogicUtil.jsonPut(json, "payMethod", payMethod);

            // Only success advances the flow. onLaterDeal restarts the activity and onUIChanged
            // re-shows the current pay fragment.
            HttpClient.startRequest("base_verify.htm", json, false, actv, new NetCallback<Object>() {
                @Override
                public void onLaterDeal(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                    PayingActivity.startActivity(activity);
                }

                @Override
                public void onUIChanged(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                    ((PayingActivity) activity).showCurrentPayFragment();
                }

                @Override
                public void success(FragmentActivity activity, Object object) {
                    // The request json is passed on, so pay.htm receives the same verification
                    // fields.
                    finishCurrentVerify(curVerifyItem, json);
                }
            });
        }
    }

    /**
     * Records the item that just passed, then advances to the next policy or finishes; it also
     * receives face-check success with a null json.
     */
    private void finishCurrentVerify(String curVerifyItem, JSONObject curJson) {
        // 先保存当前验证
        if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length) {
            PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = curVerifyItem;
        }

        ArrayList<BaseVerifyPolicy> baseVerifyPolicy = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (baseVerifyPolicy == null) {
            finishAllVerify(curJson);
            return;
        }

        // 升级类型的切换项验证通过后，直接完成全部验证
        if (PayData.nowVerifyPolicyIndex < baseVerifyPolicy.size()
                && "UPGRADES".equals(baseVerifyPolicy.get(PayData.nowVerifyPolicyIndex).switchVerifyItemType)
                && !TextUtils.isEmpty(curVerifyItem) && curVerifyItem.equals(baseVerifyPolicy.get(PayData.nowVerifyPolicyIndex).switchVerifyItem)) {
            finishAllVerify(curJson);
            return;
        }

        // Example: with 3 policies, index 0 moves to 1 and 1 moves to 2; at index 2 every policy
        // is done and the flow finishes.
        if (PayData.nowVerifyPolicyIndex < baseVerifyPolicy.size() - 1) {
            // 启动下一个验证项
            PayData.nowVerifyPolicyIndex++;

            updateNowBaseVerifyItem();

            // gotoFacePay does its own tracking, so the track call below is skipped for face.
            if ("FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
                gotoFacePay();
                return;
            }

            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            // Index is now at least 1, so risk verification fragments are used.
            SdkFragment fragment = getRiskVerifyItemFragment();
            if (fragment != null) {
                LogicUtil.showFragmentInActivity(fragment, actv);
            }
        } else {
            // 所有验证都已完成
            finishAllVerify(curJson);
        }
    }

    /**
     * Builds the final request body from the last verify json, or from a fresh bizType json when
     * none was given (the face path).
     */
    private void finishAllVerify(JSONObject curJson) {
        // 进入支付接口
        if (curJson == null) {
            curJson = new JsonBuilder().addBizType().build();
        }

        // Always false on this path.
        LogicUtil.jsonPut(curJson, "frontSwitchedVerifyItem", false);

        // 把已完成的验证项传入pay接口
        if (PayData.baseVerifyItemList != null) {
            JSONArray baseVerifyItemListJson = new JSONArray();
            for (int i = 0; i < PayData.baseVerifyItemList.length; i++) {
                if (!TextUtils.isEmpty(PayData.baseVerifyItemList[i])) {
                    baseVerifyItemListJson.put(PayData.baseVerifyItemList[i]);
                }
            }
            LogicUtil.jsonPut(curJson, "baseVerifyItemList", baseVerifyItemListJson);
        }
        // challengeType survives only for SMS when the json already has one. Example: a
        // PAY_PASSWORD json from base_verify has its "PAY_PASSWORD" replaced by "none".
        if (!"SMS".equals(PayData.nowBaseVerifyItem)
                || !curJson.has("challengeType")) {// 非短信验证或没有challengeType时，传none
            LogicUtil.jsonPut(curJson, "challengeType", "none");
        }
        sendPayRequest(curJson);
    }

    /**
     * 获取当前验证策略中可切换的验证项：当前项不是切换项时返回切换项，否则返回基础验证项
     */
    private String getSwitchVerifyItem() {
        ArrayList<BaseVerifyPolicy> curBaseVerifyPolicies = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (curBaseVerifyPolicies == null || curBaseVerifyPolicies.isEmpty()) {
            return null;
        }

        BaseVerifyPolicy baseVerifyPolicy = curBaseVerifyPolicies.get(PayData.nowVerifyPolicyIndex);
        String switchVerifyItem = baseVerifyPolicy.switchVerifyItem;
        if (!TextUtils.isEmpty(switchVerifyItem)) {
            if (!switchVerifyItem.equals(PayData.nowBaseVerifyItem)) {
                return switchVerifyItem;
            } else {
                return baseVerifyPolicy.baseVerifyItem;
            }
        }
        return null;
    }

    /**
     * Fragments for the payment verification at index 0; null for any other item, including
     * FACE_RECOGNITION.
     */
    public SdkFragment getCurrentVerifyItemFragment() {
        if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            return PayPwdFragment.getInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            return PayShortyFragment.getInstance();
        } else if ("SMS".equals(PayData.nowBaseVerifyItem)) {
            return PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            // The second argument is the negation of isCanUseFingerprintPay.
            return PayFingerFragment.getInstance(BaseData.getPK(), !PayData.isCanUseFingerprintPay);
        }
        return null;
    }

    /**
     * Counterparts of the index-0 fragments, used for risk verification at index 1 and later.
     */
    public SdkFragment getRiskVerifyItemFragment() {
        if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            return VerifyPwdFragment.newInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            return VerifyShortyFragment.newInstance();
        } else if ("SMS".equals(PayData.nowBaseVerifyItem)) {
            return VerifySmsFragment.getInstance();
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            return VerifyFingerFragment.newInstance();
        }
        return null;
    }

    /**
     * Opens face verification through the face controller. Success counts as the current policy
     * item passing; failure reopens the fragment for nowBaseVerifyItem.
     */
    public void gotoFacePay() {
        EpayCashierDaTrackUtil.trackData(null, "faceButton", "click", null);

        JSONObject faceJson = ControllerJsonBuilder.getFaceJson("base_verify", null);
        // The close option is offered only when face was reached from fingerprint.
        LogicUtil.jsonPut(faceJson, "isShowClose", "BIOMETRICS".equals(PayData.nowBaseVerifyItem));
        ControllerRouter.route("face", actv, faceJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    finishCurrentVerify("FACE_RECOGNITION", null);
                } else {
                    // 人脸认证未成功，回到原来的验证项
                    switchVerifyItem(PayData.nowBaseVerifyItem);
                }
            }
        });

        // Runs right after route returns, not after the face result.
        new TrackEventBiz().execute(actv, "FACE_RECOGNITION");
    }

    @Override
    public void sendPayRequest(JSONObject curJson) {
        JSONObject payMethodJson = new JsonBuilder().addBizType().build();
        String challengeType = null;
        if (curJson != null) {
            // optString gives "" when the key is missing.
            challengeType = curJson.optString("challengeType");
            uploadPwdType(challengeType);

            // Added before curJson is copied, so curJson values overwrite keys of the same name.
            PayController.addPasswordFreePayInfo(payMethodJson);

            Iterator<String> iterator = curJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                LogicUtil.jsonPut(payMethodJson, key, curJson.opt(key));
            }
        }

        // ——————————————渠道营销START（红包or抵用券or优惠）——————————

        LogicUtil.jsonPut(payMethodJson, "hongbaoIds", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(payMethodJson, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(payMethodJson, "promotionId", PayConstants.getSelectedPromotionId());
        // ——————————————渠道营销END（红包or抵用券or优惠）——————————

        LogicUtil.jsonPut(payMethodJson, "payAdditionalInfo", BaseData.payAdditionalInfo);
        IPayChooser param = PayData.nowPayChooser;
        // Balance payments go through the pay controller's rsa route for a signature when
        // needPaySign is set.
        if (param instanceof BalanceInfo) {
            LogicUtil.jsonPut(payMethodJson, "payMethod", "balance");
            if (PayData.balanceInfo.needPaySign) {
                JSONObject rsaJson = ControllerJsonBuilder.getRsaJson(1, challengeType, "balance", ControllerRouter.getTopBus());
                ControllerRouter.route("rsa", actv, rsaJson, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // The request is sent even when no result or no signature comes back;
                        // paySign is then simply left out.
                        if (result != null) {
                            JSONObject jsonObject = result.otherParams;
                            if (jsonObject != null) {
                                LogicUtil.jsonPut(payMethodJson, "paySign", jsonObject.optString("pay_rca_sign_data"));
                            }
                        }
                        startPayRequest(payMethodJson);
                    }
                });
            } else {
                startPayRequest(payMethodJson);
            }

        } else {
            // ——————————————bankJifenInfo START——————————
            BankJifenDto jifenDto = null;
            // Bank points are sent only for PayCard choosers whose points are marked as used.
            if (param instanceof PayCard) {
                jifenDto = ((PayCard) param).getJifen();
            }

            if (jifenDto != null && jifenDto.isMark) {
                LogicUtil.jsonPut(payMethodJson, "bankJifenInfo", jifenDto.toJson());
            }
            // ——————————————bankJifenInfo END——————————
            LogicUtil.jsonPut(payMethodJson, "payMethod", "quickpay");

            startPayRequest(payMethodJson);
        }
    }

    /**
     * Maps challengeType to a risk password type for SendRiskPrePay. Matching is exact, so any
     * other value, such as the "none" set by finishAllVerify, maps to "pay_pwd".
     */
    private void uploadPwdType(String pwdType) {
        String riskPwdType;
        if (TextUtils.equals(pwdType, "fingerprintPay")) {
            riskPwdType = "pay_fp";
        } else if (TextUtils.equals(pwdType, "paypwd")) {
            riskPwdType = "pay_pwd";
        } else if (TextUtils.equals(pwdType, "sms")) {
            riskPwdType = "pay_sms";
        } else {
            riskPwdType = "pay_pwd";
        }
        new SendRiskPrePay().upload(actv, riskPwdType);
    }

    private void startPayRequest(JSONObject payMethodJson) {
        // The fragment is captured when the request starts; callbacks check isAdded because it may
        // be gone by the time the response arrives.
        final Fragment frag = actv.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        LogicUtil.jsonPut(payMethodJson, "invokeByH5", BaseData.invokeByH5);// 加到pay接口中
        // Installment also sends the method infos; preAuth sends only payType; other pay types add
        // neither.
        if ("installment".equals(BaseData.payType)) {
            LogicUtil.jsonPut(payMethodJson, "payMethodInfos", PayConstants.getPayMethodInfos());
            LogicUtil.jsonPut(payMethodJson, "payType", BaseData.payType);
        } else if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(payMethodJson, "payType", BaseData.payType);
        }

        IPayChooser param = PayData.nowPayChooser;
        if (param instanceof Card) {// 银行卡支付时传入快捷支付id
            LogicUtil.jsonPut(payMethodJson, "quickPayId", ((Card) param).getBankQuickPayId());
        }

        HttpClient.startRequest("pay.htm", payMethodJson, false, actv, new PayCallback<PayingResponse>() {
            @Override
            protected void beforeSecondPay() {
                // Lets the current pay fragment reset its paying state before a second pay and on
                // a risk block.
                if (frag instanceof PayFragment && frag.isAdded()) {
                    ((PayFragment) frag).payResponse(false);
                }
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse ori) {
                if (frag instanceof PayFragment && frag.isAdded()) {
                    ((PayFragment) frag).payResponse(false);
                }
            }

            @Override
            protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {
                super.other_toast_issue(response, activity);
                // The delayed branch runs only for a PayFragment. After 1000 ms it updates the
                // fragment if it is still added, or else hands the response to the pay controller
                // as an event.
                if (frag instanceof PayFragment) {
                    UIDispatcher.runOnUiThread(frag, () -> {
                        if (frag != null && frag.isAdded()) {
                            ((PayFragment) frag).payResponse(response.flagAuthCodeEffective);
                        } else {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.deal(new BaseEvent(response, activity));
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                // Tracks the failure with its code, message and request id, then leaves failure
                // handling to PayCallback.
                if (frag instanceof PayFragment && frag.isAdded()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "FAILED");
                    map.put("errorSource", "after");
                    map.put("errorCode", newBaseResponse.retcode);
                    map.put("errorMsg", newBaseResponse.retdesc);
                    map.put("frid", clientRequestId);
                    ((PayFragment) frag).trackData(null, null, "callResult", map);
                }
                return super.parseFailureBySelf(actv, newBaseResponse);
            }

            @Override
            public void success(FragmentActivity activity, PayingResponse pkResponse) {
                // Tracks success with the request id before the default success handling.
                if (frag instanceof PayFragment && frag.isAdded()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "SUCCESS");
                    map.put("frid", clientRequestId);
                    ((PayFragment) frag).trackData(null, null, "callResult", map);
                }
                super.success(activity, pkResponse);
            }
        });
    }

    /**
     * Loads the item for the current policy index, or leaves it unchanged when the list is empty
     * or the index is out of range.
     */
    private void updateNowBaseVerifyItem() {
        ArrayList<BaseVerifyPolicy> list = PayData.nowPayChooser.getBaseVerifyPolicy();
        if (list != null && !list.isEmpty() && PayData.nowVerifyPolicyIndex < list.size()) {
            PayData.nowBaseVerifyItem = list.get(PayData.nowVerifyPolicyIndex).baseVerifyItem;

            // 已使用过一次性指纹且本次为指纹验证时，改用可切换的验证项
            if (PayData.isUseFingerprintOnce) {
                // getSwitchVerifyItem now sees BIOMETRICS as current. Example: a switch item of
                // PAY_PASSWORD gives PAY_PASSWORD; no switch item gives null.
                if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
                    PayData.nowBaseVerifyItem = getSwitchVerifyItem();
                }
            }
        }
    }
}
