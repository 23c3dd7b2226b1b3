/*
 * Handles the new-number step. Given the typed phone number and the business uuid, it first asks
 * the server whether the modifyProtectPhone operation is allowed for that number. It then sends an
 * SMS code to the number. The verification screen opens with the number and uuid only after both
 * calls succeed. Requests go through httpRequest and sendSms, which are inherited from
 * AbsPresenter.
 */
package com.netease.epay.sdk.rephone.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class BindNewPhonePresenter extends AbsPresenter<BindNewPhoneActivity> {

    public BindNewPhonePresenter(BindNewPhoneActivity activity) {
        super(activity);
    }

    /**
     * Only params[0], the phone number, goes into the request body; the uuid in params[1] is kept
     * for the next screen.
     */
    @Override JSONObject extractParam(String... params) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "phoneNo", params[0]);
        LogicUtil.jsonPut(jsonObject, "businessType", "modifyProtectPhone");
        return jsonObject;
    }

    @Override boolean validateParam(String... params) {
        // Exactly two values are expected, number then uuid; any other count makes startOperation
        // do nothing.
        return params != null && params.length == 2;
    }

    //同时为：1，判断是否允许操作，2，触发绑定新号码并下发验证码
    @Override
    public void startOperation(final String... params) {
        if (validateParam(params)) {
            httpRequest("validate_allow_operate_business.htm", extractParam(params), new NetCallback<Object>() {
                @Override
                public void success(FragmentActivity activity, Object o) {
                    //下发验证码
                    sendSms(params[0], new NetCallback() {
                        @Override
                        public void success(FragmentActivity activity, Object o) {
                            // Uses the outer presenter's activity field rather than the activity
                            // argument of this callback.
                            VerifyPhoneActivity.start(BindNewPhonePresenter.this.activity, params[0], params[1]);
                        }
                    });
                }
            });
        }
    }
}
