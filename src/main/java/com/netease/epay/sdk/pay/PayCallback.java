/*
 * Sends the pay request's answer to the "pay" controller found through ControllerRouter. On
 * success the answer is stored in PayData.payingResp and a success event is sent;
 * parseFailureBySelf sorts a failure into either a retry on the same screen or an event that
 * carries the server response. When no pay controller is registered, neither path sends anything,
 * and parseFailureBySelf then returns false so its caller handles the failure.
 */
package com.netease.epay.sdk.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Arrays;
import java.util.List;

/**
 * Callback of the pay request (pay.htm): a paid answer ends the pay flow with success; a refused
 * verification (wrong password or code) is shown and leaves the user on the pay screen to try
 * again; any other failure ends the pay flow with the server's code and message.
 */
public abstract class PayCallback<T> extends NetCallback<T> {
    /** Codes of a refused verification the user may retry on the same screen. */
    private static final List<String> RETRY_CODES = Arrays.asList("050101", "050103", "050104");

    /** Called before the user is sent back to pay again (another method or verification). */
    protected void beforeSecondPay() {
    }

    /** Shows a refused verification's own message. */
    protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {
        // Subclasses can override this to change how the retry message reaches the user; the pay
        // screen itself stays open either way.
        ToastUtil.show(activity, response.retdesc);
    }

    /**
     * Returns true when the failure was consumed here, and false when the caller must handle it:
     * on a null response or when no pay controller is registered.
     */
    public boolean parseFailureBySelf(FragmentActivity activity, NewBaseResponse response) {
        if (response == null) {
            return false;
        }
        // Codes are matched as exact strings. A retry code only shows a toast, so the pay flow
        // stays open for another attempt.
        if (RETRY_CODES.contains(response.retcode)) {
            other_toast_issue(response, activity);
            return true;
        }
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller == null) {
            return false;
        }
        // The whole response goes into the event, so the controller receives the server's code and
        // message unchanged.
        controller.deal(new BaseEvent(response, activity));
        return true;
    }

    @Override
    public void success(FragmentActivity activity, T response) {
        // Stored before the success event is sent, so the value is already set when the controller
        // handles that event.
        PayData.payingResp = response;
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", "支付成功", activity));
        }
    }
}
