/*
 * Callback is a ResultCallback whose default onFailure forwards to onFail. Implementers therefore
 * supply only onSuccess and onFail, and the result can be passed wherever a BaseRequest expects
 * its callback.
 */
package switchaccount;

import internal.BaseRequest;

/**
 * The switch of the running call to another account; its Callback answers with the order id the
 * call goes on with, or with the refusal's code and text.
 */
public class SwitchAccountRequest {

    public interface Callback extends BaseRequest.ResultCallback {
        void onFail(String code, String desc);

        @Override
        default void onFailure(String errCode, String errMsg) {
            onFail(errCode, errMsg);
        }
    }
}
