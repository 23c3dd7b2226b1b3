/*
 * Checks the code through check_sign_authcode.htm, then routes to setPwd with the card
 * controller's uuid. When setPwd reports back, its code and message are wrapped in a BaseEvent and
 * handed to the card controller.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The code step of a password reset with a held card: a passed code leads to setting the new
 * password ("setPwd"), whose result ends the card flow. A refused code shows the server's message
 * and clears the input.
 */
public class ForgetPwdHasCards3SmsPresenter extends AddCard3SmsBasePresenter {

    public ForgetPwdHasCards3SmsPresenter(OnlyAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String smsAuthCode) {
        // The request carries the typed code together with the quickPayId, attach and chargeId
        // read from the page's arguments.
        HttpClient.startRequest("check_sign_authcode.htm", buildCodeJson(smsAuthCode), false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity act, Object data) {
                AddOrVerifyCardController controller = ControllerRouter.getController("card");
                // isNeedSetPwd is true, isNeedActivity is false and type is 1. With no card
                // controller the uuid is null, and the JSON builder leaves it out.
                ControllerRouter.route("setPwd", act, ControllerJsonBuilder.getSetPwdJson(true, false,
                        controller != null ? controller.uuid : null, 1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // The controller is looked up again when the result arrives rather than
                        // captured earlier; if none is registered, the result is dropped.
                        AddOrVerifyCardController c = ControllerRouter.getController("card");
                        if (c != null) {
                            c.deal(new BaseEvent(result.code, result.msg, act));
                        }
                    }
                });
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                // Clearing the input lets the user type a new code without leaving the page.
                ToastUtil.show(act, response.retdesc);
                host.clearInput();
            }
        });
    }

    @Override
    public void initViews() {
    }
}
