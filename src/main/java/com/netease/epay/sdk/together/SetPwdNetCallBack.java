/*
 * Network callback for setting the payment password in which success and failure both move the
 * flow on. Subclasses supply only goNextStep, which is told whether the setting worked.
 */
package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * Callback of setting the short payment password after a card was added: either way the flow goes
 * on (goNextStep); a refusal's own message is shown first.
 */
public abstract class SetPwdNetCallBack extends NetCallback<Object> {
    /**
     * Kept from the constructor because parseFailureBySelf gets no activity to show its toast on.
     */
    private final FragmentActivity activity;

    public SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract void goNextStep(boolean isSuccess);

    @Override
    public void success(FragmentActivity act, Object o) {
        goNextStep(true);
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        // A null response shows a toast with a null message.
        ToastUtil.show(activity, response == null ? null : response.retdesc);
        goNextStep(false);
        // Returning true marks the failure as handled, so NetCallback's own failure handling does
        // not run as well.
        return true;
    }
}
