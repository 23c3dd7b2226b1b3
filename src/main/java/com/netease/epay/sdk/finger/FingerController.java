/*
 * Runs one fingerprint operation chosen by the integer "type" in the construction JSON, then
 * reports its outcome. start sends OPEN, CLOSE and QUERY to request objects and VERIFY to
 * FingerprintActivity. deal receives the outcome as a FingerEvent and delivers it in one of two
 * ways. Without a callback it ends the SDK, through an EpayEvent for QUERY or exitSDK otherwise.
 * With a callback it wraps the code, the message and, for QUERY, the status flags into a
 * ControllerResult. The type, isCanSet and uuid fields read in the constructor are the only state
 * that start uses.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerController extends BaseController {
    /**
     * Expected to be one of OPEN, CLOSE, QUERY or VERIFY; any other value makes start do nothing
     * but upload "EP0020".
     */
    private int type;
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int QUERY = 3;
    public static final int VERIFY = 4;
    private boolean isCanSet;
    private String uuid;

    /**
     * getInt throws JSONException when "type" is missing or not numeric, so construction fails;
     * isCanSet falls back to true and uuid to an empty string.
     */
    public FingerController(JSONObject jo, ControllerCallback callback) throws JSONException {
        super(jo, callback);
        this.type = jo.getInt("type");
        this.isCanSet = jo.optBoolean("isCanSet", true);   //默认true
        this.uuid = jo.optString("uuid");
    }

    /**
     * With the main SDK in use the answer is always true; otherwise isShowOpenFinger decides, so a
     * result of -1 gives false and 0 gives true.
     */
    public static boolean parseFingerStatus(final Context context, boolean isMainSDKUsed, boolean isNeedPayCertBeforehand) {
        if (isMainSDKUsed) {
            return true;
        }
        return LogicUtil.isShowOpenFinger(isNeedPayCertBeforehand, context) >= 0;
    }

    @Override
    public void deal(final BaseEvent ev) {
        // An event of any other class closes its activity and exits without reporting any result.
        if (!(ev instanceof FingerEvent)) {
            LogicUtil.finishActivity(ev.activity);
            exit(ev);
            return;
        }
        FingerEvent event = (FingerEvent) ev;
        if (callback == null) {
            if (type == QUERY) {    //主sdk
                EpayEvent epayEvent = new EpayEvent();
                epayEvent.biztype = 908;
                epayEvent.isSucc = event.isSuccess;
                epayEvent.code = event.code;
                epayEvent.desp = event.msg;
                epayEvent.isCanShow = event.isCanShow;
                epayEvent.isOpened = event.isOpened;
                epayEvent.isCanSet = event.isCanSet;
                // The query flags travel on an EpayEvent with biztype 908, while every other type
                // leaves through exitSDK.
                ExitUtil.clearAll(epayEvent);
            } else {    //主sdk
                exitSDK(event);
            }
        } else {
            JSONObject jo = new JSONObject();
            // Only QUERY fills the JSON, and other types send an empty object; if a put throws,
            // the error is reported as "EP0021" and the partly filled object is still sent.
            if (type == QUERY) {
                try {
                    jo.put("isCanShow", event.isCanShow);
                    jo.put("isOpened", event.isOpened);
                    jo.put("isCanSet", event.isCanSet);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0021");
                }
            }
            ControllerResult data = new ControllerResult(event.code, event.msg, jo, null);
            exitByCallBack(data);
        }
    }

    @Override
    public void start(final Context context) {
        if (type == OPEN) {
            OpenFingerprintRequest rosetting = new OpenFingerprintRequest();
            rosetting.execute(context, isCanSet);
        } else if (type == CLOSE) {
            CloseFingerprintRequest rclose = new CloseFingerprintRequest();
            rclose.execute(context);
        } else if (type == QUERY) {
            QueryFingerprintStatusRequest rquery = new QueryFingerprintStatusRequest(context);
            rquery.queryStatus();
        } else if (type == VERIFY) {
            // VERIFY needs API 23 or higher and a stored token; otherwise -1 is passed in place of
            // isShowOpenFinger's result, and the literal 4 matches VERIFY.
            boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && new FingerPrintHelper(context.getApplicationContext()).containsToken();
            FingerprintActivity.gotoFingerprintActivity(context, isSupported ? LogicUtil.isShowOpenFinger(true, context) : -1, 4, uuid);

        } else {
            ExceptionUtil.uploadSentry("EP0020");
        }

    }
}
