/*
 * Gives the password pages one shared way to handle the server's answer. mListener is built once
 * per presenter and closes over frag, so each answer lands on the page the presenter was made for.
 * Subclasses only decide how startVerify sends the password.
 */
package com.netease.epay.sdk.psw.verifypwd;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.VerifyPwdController;

/**
 * Sends the typed password to the server (startVerify) and hands the answer on: a pass ends the
 * flow through the "verifyPwd" controller, a refusal shows the server's message and clears the
 * input for another try.
 */
public abstract class SdkInnerVerifyPwdBasePresenter {
    /**
     * The page whose input is cleared after a refusal. It is set once in the constructor and never
     * replaced.
     */
    protected VerifyPwdBaseFragment frag;

    protected NetCallback<Object> mListener = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object o) {
            // The controller is looked up when the answer arrives. When no "verifyPwd" flow is
            // registered, the pass is dropped and the page stays as it is.
            VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
            if (controller != null) {
                // "000000" with an empty message is the event that ends the flow as passed.
                controller.deal(new BaseEvent("000000", "", activity));
            }
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            ToastUtil.show(activity, response.retdesc);
            // The input is cleared after the toast, so the user starts the next try from an empty
            // field.
            frag.clearPwd();
        }
    };

    public SdkInnerVerifyPwdBasePresenter(VerifyPwdBaseFragment baseFragment) {
        this.frag = baseFragment;
    }

    public abstract void startVerify(String pwd);
}
