/*
 * Submits the SMS code for the new number. With the code, the number and the check uuid, it calls
 * modify_security_phone.htm and, on success, hands VerifyPhoneActivity a 000000 event carrying the
 * formatted number. Retcode 090087 is handled locally: the message is toasted and
 * FrameworkActivityManager pops back toward ChangePhoneActivity.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class VerifyPhonePresenter extends AbsPresenter<VerifyPhoneActivity> {

    public VerifyPhonePresenter(VerifyPhoneActivity activity) {
        super(activity);
    }

    @Override boolean validateParam(String... params) {
        // The order is fixed as auth code, phone number, check uuid; any other count skips the
        // request.
        return params != null && params.length == 3;
    }

    @Override JSONObject extractParam(String... params) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "phoneAuthCode", params[0]);
        LogicUtil.jsonPut(jsonObject, "phoneNo", params[1]);
        LogicUtil.jsonPut(jsonObject, "checkUuid", params[2]);
        return jsonObject;
    }


    @Override public void startOperation(String... params) {
        if (!validateParam(params)) {
            return;
        }

        httpRequest("modify_security_phone.htm", extractParam(params), new NetCallback<Object>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (response != null && TextUtils.equals("090087", response.retcode)) {
                    toastResponse(response);
                    // Returning true after this keeps the default failure handling from also
                    // running for 090087.
                    FrameworkActivityManager.getInstance().popAndFinishAboveAndWithoutClass(ChangePhoneActivity.class);
                    return true;
                }
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity activity, Object o) {
                // params[1] is the raw number; the event carries the form returned by
                // LogicUtil.formatPhoneNumber.
                VerifyPhonePresenter.this.activity.deal(successEvent(LogicUtil.formatPhoneNumber(params[1])));
            }
        });
    }

    private BaseEvent successEvent(String phone) {
        // 000000 is the success code used across this flow; the phone travels in obj, not in the
        // message.
        BaseEvent event = new BaseEvent("000000", null);
        event.obj = phone;
        return event;
    }
}
