/*
 * Runs the detail screen for one chosen bank: it reads the bank's options from the fragment
 * arguments, tracks the card method the user picked, and on confirm either offers a switch or
 * requests the bank's form page. Failed form requests go through needFaceVerify. When the user is
 * not identified and the risk data asks for a face check, it routes to the face module, caches the
 * returned verifyId as livenessId and calls next again, so the retry carries that id. A card
 * without gate sign gets a two-button dialog whose confirm calls jumpToAddCard1, which is empty
 * here unless a subclass overrides it.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardBankDetailPresenter {

    /**
     * The faceType value that containRiskFace treats as needing no new face check.
     */
    public static final String RISK_FACE_AUDITING = "auditing";

    protected SdkActivity actv;

    protected SupportAddBank bank;//用于记录用户所选的银行是否可以开通那些方式（复数）
    public SupportBankCard card;//用于记录用户网易宝场景下选的方式（单数）
    protected CardBankDetailFragment host;

    /**
     * Set from a face result; once non-empty it is added to every bank-form query.
     */
    protected String livenessId;
    /**
     * certNo and trueName are set only by initRealNameInfo and passed to the face module; they
     * stay null if it was never called.
     */
    private String certNo;
    private String trueName;
    protected String supportBanksJson;
    AddCardOpenLogic openLogic;

    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
        this.actv = (SdkActivity) host.getActivity();
        // The open logic gets both host and presenter, and hostResume forwards to it.
        openLogic = new AddCardOpenLogic(this.host, this);
    }

    public JSONObject getJsonForCard() {
        return new JsonBuilder()
                .addBizType()
                .build();
    }

    public void hostResume() {
        openLogic.hostResume();
    }

    public void initArguments() {
        Bundle bundle = host.getArguments();
        if (bundle != null) {
            supportBanksJson = bundle.getString("addcard_support_banks");
            // With no arguments bank stays null, and changeCard and getHelpAddress then take their
            // null paths.
            bank = SdkGson.getGson().fromJson(supportBanksJson, SupportAddBank.class);
            host.updataCardChooseLayout(bank);
        }
    }

    public void initRealNameInfo(String certNo, String trueName) {
        this.certNo = certNo;
        this.trueName = trueName;
    }

    public void changeCard() {
        if (bank == null)
            return;
        // If the bank has another card method it is shown; otherwise the switch dialog is offered
        // for the current card, and a null current card shows nothing.
        SupportBankCard nextCard = bank.getNextCard();
        if (nextCard != null) {
            host.updateShowCard(nextCard);
        } else {
            showAddCard1Fragment(card);
        }

    }

    // 换卡确认后的跳转，由子类实现
    protected void jumpToAddCard1() {
    }

    public void setShortPwd(String shortPwd) {
        // Finds an activity implementing IShortPwdConfig through FrameworkActivityManager and
        // casts it to hand over the short password.
        IShortPwdConfig shortPwdConfig = (IShortPwdConfig) FrameworkActivityManager.getInstance().findFirstTop(act -> act instanceof IShortPwdConfig);
        shortPwdConfig.setShortPwd(shortPwd);
    }

    private void showAddCard1Fragment(SupportBankCard card) {
        if (card == null) {
            return;
        }
        TwoButtonMessageFragment.ITwoBtnFragCallback callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                // The message fills the resource with bank name plus card type name, then the
                // change-card type.
                return host.getString(R.string.epaysdk_onekey_addcard_unsupport_tip, card.bankName + card.getBankTypeName(), card.getChangeCardType());
            }

            @Override
            public String getRight() {
                return host.getString(R.string.epaysdk_onekey_addcard_num_tip);
            }

            @Override
            public void leftClick() {
                host.trackData("changePop", "quitButton", "click");
            }

            // The left button only records a click; only the right one closes the dialog and moves
            // on through jumpToAddCard1.
            @Override
            public void rightClick() {
                host.trackData("changePop", "changeButton", "click");
                host.onDialogBackPressed();
                jumpToAddCard1();
            }
        };
        TwoButtonMessageFragment.getInstance(callback).show(host.getFragmentManager(), "addCardWarning");
    }

    public void doneClick() {
        next();
    }

    /**
     * With no selected card nothing happens; a card without supportGateSign shows the switch
     * dialog for the bank's next card instead of querying the form.
     */
    protected void next() {
        if (card == null)
            return;

        if (!card.supportGateSign) {
            showAddCard1Fragment(bank.getNextCard());
            return;
        }

        go2BankForm();

    }

    public void go2BankForm() {
        queryBankForm("BANK_FORM", new AbsNetCallback<QueryBankFormInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo data) {
                HashMap<String, String> args = new HashMap<>();
                args.put("result", "SUCCESS");
                args.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", args);

                // A success without a bankForm reports a sentry code and opens nothing.
                if (data == null || data.bankForm == null) {
                    ExceptionUtil.uploadSentry("EP1501_P");
                    return;
                }
                // The form opens on the current top activity, not necessarily actv, with the
                // bank's name and help address.
                Activity topActivity = FrameworkActivityManager.getInstance().currentActivity();
                WebViewActivity.launchForFormData(topActivity, data.bankForm,
                        bank.bankName, getHelpAddress());
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse r) {
                return needFaceVerify(r);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse r) {
                // After the default handling, the failure is tracked with its retcode, retdesc and
                // request id.
                super.onUnhandledFail(activity, r);
                Map<String, String> args = new HashMap<>();
                args.put("result", "FAILED");
                args.put("errorSource", "after");
                args.put("errorCode", r.retcode);
                args.put("errorMsg", r.retdesc);
                args.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", args);
            }
        });
    }

    protected void cacheFaceVerifyId(ControllerResult result) {
        // verifyId is copied even when the face result failed; a missing key gives an empty
        // string, which the isEmpty check in queryBankForm leaves out.
        JSONObject otherParams = result.otherParams;
        if (otherParams != null) {
            livenessId = otherParams.optString("verifyId");
        }
    }

    public <T> void queryBankForm(String queryType, INetCallback<T> callback) {
        JSONObject params = getJsonForCard();
        if (!TextUtils.isEmpty(livenessId)) {
            LogicUtil.jsonPut(params, "livenessId", livenessId);
        }
        LogicUtil.jsonPut(params, "queryType", queryType);
        // card must already be set through setSelectedCard; the bankId comes from the card, not
        // from bank.
        LogicUtil.jsonPut(params, "bankId", card.bankId);
        HttpClient.startRequest("query_bank_form.htm", params, false, actv, callback);
    }

    //根据风控结果判断是否需要实名
    public boolean needFaceVerify(NewBaseResponse r) {
        // Identified users never trigger face verification; otherwise a face-risk response starts
        // it with scene "unverified_identityInParam" and returns true.
        if (isIdentified()) {
            return false;
        } else {
            if (containRiskFace(r)) {
                goRealName("unverified_identityInParam");
                return true;
            }
        }
        return false;
    }

    public boolean isIdentified() {
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    public boolean containRiskFace(NewBaseResponse r) {
        // Only retcode "050003" counts, and only when riskType has a faceType other than
        // "auditing"; e.g. faceType "auditing" returns false, so the failure goes to normal
        // handling.
        if (TextUtils.equals("050003", r.retcode)) {
            if (r.riskType.faceType != null && !TextUtils.equals(RISK_FACE_AUDITING, r.riskType.faceType)) {
                return true;
            }
        }
        return false;
    }

    protected void goRealName(String sceneType) {
        // The face request carries the scene type plus the cached certNo and trueName.
        JSONObject json = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(json, "sceneType", sceneType);
        LogicUtil.jsonPut(json, "certNo", certNo);
        LogicUtil.jsonPut(json, "trueName", trueName);
        ControllerRouter.route("face", actv, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                cacheFaceVerifyId(result);
                // Only a successful face result retries next(); a failure just keeps whatever
                // verifyId came back.
                if (result.isSuccess) {
                    next();//带着livenessID再次请求
                }
            }
        });
    }

    public void setSelectedCard(SupportBankCard card) {
        this.card = card;
        // The static copy lets other code read the chosen card after this presenter.
        SupportAddBank.payCard = card;//标记原生流程用户选的卡
    }

    public String getHelpAddress() {//帮助中心地址
        if (bank != null) {
            return bank.helpAddress;
        } else {
            return null;
        }
    }

    // 合并银行展示的协议与当前所选卡的协议
    public ArrayList<SignAgreementInfo> getCurrentSignAgreementInfos() {
        ArrayList<SignAgreementInfo> signAgreementInfos;
        if (bank != null && bank.showAgreementInfo != null) {
            signAgreementInfos = new ArrayList<>(bank.showAgreementInfo);
        } else {
            signAgreementInfos = new ArrayList<>();
        }
        if (card != null && card.agreementInfo != null) {
            // The card's agreement goes to index 0; e.g. bank agreements [A, B] and card agreement
            // C give [C, A, B], while the copy leaves bank.showAgreementInfo itself unchanged.
            signAgreementInfos.add(0, card.agreementInfo);//优先分配选中卡的协议
        }
        return signAgreementInfos;
    }

}
