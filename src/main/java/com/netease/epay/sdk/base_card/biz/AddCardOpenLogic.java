/*
 * Sends the user either to an outside bank app or to the in-SDK bank form while adding a card, and
 * checks the signing result when the user comes back. openOuterApp asks the presenter for a
 * "SCHEME" form. A non-empty scheme goes to invokeSchema, which opens the outside app and
 * schedules a check 1500 ms later; an empty scheme or an unhandled failure falls back to openH5.
 * If the SDK activity is not resumed when the check runs, needQueryCardInfo is set, and the next
 * hostResume queries the sign result with the saved quickPayId.
 */
package com.netease.epay.sdk.base_card.biz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base_card.model.QueryCardInfo;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class AddCardOpenLogic {
    /**
     * Compared with item.bankId in isTargetBank. A match qualifies the item without any name or
     * card-type check, provided package "cmb.pb" is installed.
     */
    private static final String BANKID_EBANK_ZHAOSHANG = "2233";
    private static final String BANK_NAME_ZHAOSHANG_1 = "招商";

    private static final String QUERY_GATE_SIGN_RESULT = "query_gate_sign_result.htm";  // 门闪查询接口

    private CardBankDetailFragment fragment;

    /**
     * True from the moment the delayed check is posted until it runs. invokeSchema returns early
     * while it is set, so repeated taps inside the 1500 ms window do not launch the outside app
     * twice.
     */
    private boolean isDelayChecking = false;

    private CardBankDetailPresenter cardBankDetailPresenter;
    private boolean needQueryCardInfo = false;  // 跳转外部再返回时是否需要查询签约结果
    private String quickPayId;  // scheme查询接口返回，返回后查询签约结果时使用
    private SdkActivity activity;

    public AddCardOpenLogic(CardBankDetailFragment fragment, CardBankDetailPresenter cardBankDetailPresenter) {
        this.fragment = fragment;
        // The fragment must already be attached, because getActivity() is cast to SdkActivity once
        // here and reused for every request and app launch.
        this.activity = (SdkActivity) fragment.getActivity();
        this.cardBankDetailPresenter = cardBankDetailPresenter;
    }

    /**
     * Meant to be called when the host resumes; it does nothing unless the delayed check found the
     * SDK activity in the background. The flag is cleared right after the request starts, so each
     * return triggers at most one query.
     */
    public void hostResume() {
        if (needQueryCardInfo) {
            JSONObject jo = cardBankDetailPresenter.getJsonForCard();
            LogicUtil.jsonPut(jo, "quickPayId", quickPayId);
            HttpClient.startRequest(QUERY_GATE_SIGN_RESULT, jo, false, activity, new AbsNetCallback<QueryCardInfo>() {
                @Override
                public void success(FragmentActivity activity, QueryCardInfo response) {
                    // Only a successful sign updates the presenter, which receives the returned
                    // quickPayId. A null response, an unsigned result or an unhandled failure
                    // (whose handler is empty) leaves the card state unchanged and shows nothing.
                    if (response != null && response.isSignSuccess) {
                        cardBankDetailPresenter.setShortPwd(response.quickPayId);
                    }
                }

                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse raw) {
                }
            });
            needQueryCardInfo = false;
        }
    }

    public void invokeSchema(String scheme) {
        // A null or empty scheme goes straight to the in-SDK form, and the isDelayChecking guard
        // is skipped on that path.
        if (TextUtils.isEmpty(scheme)) {
            openH5();
        } else {
            if (isDelayChecking) return;
            AppUtils.openOuterApp(activity, scheme, false);
            delayTaskCheckOpenResult();
        }
    }

    /**
     * 以全集列表中的item来判断某卡是否为目标处理银行，例如招行借记卡
     */
    public boolean isTargetBank(SupportBankCard item) {
        // item must be non-null. Both branches still require package "cmb.pb" to be installed; the
        // name branch also needs the bank name to contain the text and cardType to be exactly
        // "debit".
        if (BANKID_EBANK_ZHAOSHANG.equals(item.bankId)) {
            return isCMBAppInstalled(activity);
        } else if (item.bankName != null && item.bankName.contains(BANK_NAME_ZHAOSHANG_1) && "debit".equals(item.cardType)) {
            return isCMBAppInstalled(activity);
        }
        return false;
    }

    public void openOuterApp() {
        // On success the result is tracked first, tagged with the callback's clientRequestId, and
        // only then is the route chosen.
        cardBankDetailPresenter.queryBankForm("SCHEME", new AbsNetCallback<QueryBankFormInfo>() {

            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo response) {
                HashMap<String, String> propertyMap = new HashMap<>();
                propertyMap.put("result", "SUCCESS");
                propertyMap.put("frid", clientRequestId);
                fragment.trackData(null,"bankPage", "callResult", propertyMap);
                if (response != null && !TextUtils.isEmpty(response.bankScheme)) {
                    // quickPayId is saved before the app is launched, so that a later hostResume
                    // can send it with the sign-result query.
                    quickPayId = response.quickPayId;
                    invokeSchema(response.bankScheme);
                } else {
                    openH5();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse raw) {
                return cardBankDetailPresenter.needFaceVerify(raw);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse raw) {
                openH5();
            }
        });
    }

    private void openH5() {
        cardBankDetailPresenter.go2BankForm();
    }

    private static final int CHECK_FRONT_DELAY = 1500;

    /**
     * The flag is set right after posting, and the runnable only runs 1500 ms later on the UI
     * thread, so it is always true in the meantime. A resumed SDK activity after the delay means
     * the outside app did not take the foreground, so the form is opened instead.
     */
    private void delayTaskCheckOpenResult() {
        UIDispatcher.runOnUiThread(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the detached check, so a later invokeSchema is not
                // blocked even when this run exits early.
                isDelayChecking = false;
                if (fragment.isDetached()) return;
                // The current activity must be an SdkActivity or this cast throws.
                if (((SdkActivity) FrameworkActivityManager.getInstance().currentActivity()).isSdkActivityResumed()) {
                    openH5();
                }else {
                    needQueryCardInfo = true;
                }
            }
        }, CHECK_FRONT_DELAY);
        isDelayChecking = true;
    }

    /**
     * Returns true only when PackageManager finds package "cmb.pb". A null context or a
     * NameNotFoundException both give false.
     */
    public static boolean isCMBAppInstalled(Context context) {
        if (context == null) return false;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("cmb.pb", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }
}
