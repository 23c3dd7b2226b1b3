/*
 * Shared base for the sign-and-pay pages: it reads polling settings from the locally stored common
 * config and starts the follow-up pages through ActivityLauncher, each carrying the current
 * intent's common data. The result, QR code and pay channel pages are started with request code 2
 * and the channel selection page with request code 3, which is how SignPayDispatchActivity tells
 * their results apart in onActivityResult. The nested SignPayLauncher holds a sign method and
 * session id so a subclass can delay opening the result page until onResume, after a sign URL has
 * been opened.
 */
package com.netease.mpay.pay.signpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.IntentPage;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData;
import com.netease.mpay.intent.SignMethodPayData;
import com.netease.mpay.intent.SignMethodWaitData;
import com.netease.mpay.intent.SignMethodsData;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;

public abstract class SignPayBaseActivity<T extends IntentData> extends IntentPage<T> {

    /**
     * Every launch that polls for a payment result reads its interval and timeout for this one
     * scene, so the result, QR code and pay channel pages share the same polling settings.
     */
    final DepositInfo.PayScene payResultType = DepositInfo.PayScene.QR_CODE_PAY_RESULT;

    public SignPayBaseActivity(FragmentActivity activity) {
        super(activity);
    }

    protected void launchSignResult(SignMethodsResp.SignMethod signMethod, String sessionId) {

        // The config is read again on each launch rather than kept, so the latest stored interval
        // and timeout are used; launchPayChannel and launchQrCode repeat the same read.
        DepositInfo deposit = new CommonConfigStore(activity).getCommonConfig();
        ActivityLauncher.start(activity, ActivityLauncher.Page.SignPayLoadResultActivity,
                new SignMethodWaitData(data.getCommonData(),
                        deposit.getPollInterval(payResultType),
                        deposit.getPollTimeout(payResultType),
                        signMethod, sessionId), null, Integer.valueOf(2));
    }

    protected void launchChannelSelect(SignMethodsResp signMethodsResp) {
        ActivityLauncher.start(activity, ActivityLauncher.Page.SignChannelSelectActivity, new SignMethodsData(data.getCommonData(),
                signMethodsResp), null, Integer.valueOf(3));
    }

    protected void launchPayChannel(OrderInit.PayChannel payChannel,
                                    String orderId, String orderDesc, String amount) {

        DepositInfo deposit = new CommonConfigStore(activity).getCommonConfig();
        ActivityLauncher.start(activity, ActivityLauncher.Page.SignPayDispatchPayChannelActivity,
                new PayChannelData(
                        data.getCommonData(),
                        deposit.getPollInterval(payResultType),
                        deposit.getPollTimeout(payResultType),
                        payChannel, orderId, orderDesc, amount), null, Integer.valueOf(2));
    }

    protected void launchQrCode(SignMethodsResp.SignMethod method, String sessionId) {
        DepositInfo deposit = new CommonConfigStore(activity).getCommonConfig();
        ActivityLauncher.start(activity, ActivityLauncher.Page.SignPayDispatchQrCodeActivity,
                new SignMethodPayData(
                        data.getCommonData(),
                        deposit.getPollInterval(payResultType),
                        deposit.getPollTimeout(payResultType),
                        method, sessionId), null, Integer.valueOf(2));
    }

    // Remembers a pending result page to open once the host activity resumes
    protected class SignPayLauncher {

        /**
         * Both fields start null and launch passes whatever is set, so a launcher built only
         * withMethod carries a null session id.
         */
        String sessionId;
        SignMethodsResp.SignMethod signMethod;

        SignPayLauncher withMethod(SignMethodsResp.SignMethod method) {
            signMethod = method;
            return this;
        }

        /**
         * Clears any method set earlier, so the result page is opened with the session id alone.
         */
        SignPayLauncher withSessionId(String id) {
            sessionId = id;
            signMethod = null;
            return this;
        }

        SignPayLauncher withSession(String id, SignMethodsResp.SignMethod method) {
            sessionId = id;
            signMethod = method;
            return this;
        }

        void launch() {
            launchSignResult(signMethod, sessionId);
        }
    }
}
