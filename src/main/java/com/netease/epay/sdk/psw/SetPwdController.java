/*
 * start opens SetPwdActivity with the type, and that activity calls deal when the user finishes or
 * leaves. deal finishes the page and takes the encoded password from a successful event's obj. It
 * passes the password to a running resetPwd controller through setA, then exits out of the SDK or
 * back to the caller with the password under "psw".
 */
package com.netease.epay.sdk.psw;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;

import org.json.JSONObject;

/**
 * Controller "setPwd": the user types a new short payment password twice; type 1 sets it at the
 * server (set_short_pay_pwd.htm), type 2 only hands it back for its caller to set once a card is
 * bound. A success carries the password as the SDK encodes it ("psw"), also kept by a password
 * reset under way.
 */
public class SetPwdController extends BaseController {
    public final int type;
    public final String uuid;

    public SetPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // Missing params or keys give type 1 and a null uuid.
        type = params == null ? 1 : params.optInt("type", 1);
        uuid = params == null ? null : params.optString("UUID", null);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        JumpUtil.go2Activity(context, SetPwdActivity.class, bundle);
    }

    /** Ends the page; a success's obj is the new password (encoded). */
    @Override
    public void deal(BaseEvent event) {
        FragmentActivity activity = event.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        // A failed or aborted event, or one whose obj is not a String, gives a null psw.
        String psw = event.isSuccess && event.obj instanceof String ? (String) event.obj : null;
        BaseController reset = ControllerRouter.getController("resetPwd");
        // setA is called only when a resetPwd controller is registered and a password exists.
        if (reset != null && psw != null) {
            reset.setA(psw);
        }
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg).put("psw", psw));
        }
    }
}
