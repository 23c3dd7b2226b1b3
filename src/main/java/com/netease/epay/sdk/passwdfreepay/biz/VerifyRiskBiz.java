/*
 * Sends one get_risk_challenge_info.htm request with the business type added, and maps the
 * NetCallback outcomes onto the two-method Callback. A successful answer and an answer left for
 * later handling both count as success. A UI-changing answer or an unhandled failure goes to
 * onError with the server's response.
 */
package com.netease.epay.sdk.passwdfreepay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Asks the server whether opening password-free pay needs a risk check; a challenge the server
 * answers with goes through the "risk" flow before onSuccess.
 */
public class VerifyRiskBiz {

    /**
     * Receives the outcome of execute; onError carries the server's response as given.
     */
    public interface Callback {
        void onSuccess();

        void onError(NewBaseResponse response);
    }

    public void execute(FragmentActivity activity, final Callback callback) {
        HttpClient.startRequest("get_risk_challenge_info.htm", new JsonBuilder().addBizType().build(), false, activity,
                new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object o) {
                        callback.onSuccess();
                    }

                    // A deferred answer also lets the caller go on as if the check had passed.
                    @Override
                    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
                        callback.onError(response);
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        callback.onError(response);
                    }
                });
    }
}
