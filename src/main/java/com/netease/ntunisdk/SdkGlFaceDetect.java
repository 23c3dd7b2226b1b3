/*
 * Runs a face verification flow, triggered by an extendFunc JSON whose methodId is
 * startGLFaceDetect. It answers by adding results to that same JSON and sending it back through
 * extendFuncCall. The request passes a chain of checks before GLFaceDetectHandler opens
 * verification: channel, login, presence of identity data and, unless disabled, a server check
 * that the name matches the ID number. Each later outcome converges on one
 * GLFaceDetectCallback2.onFinish call carrying a status code, an optional raw code and a token.
 * Login, uid, session and order methods do nothing or return null.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.gl_face_detect.Utils;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectCallback;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectCallback2;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectHandler;
import com.netease.ntunisdk.gl_face_detect.task.RealnameMatchTask;
import com.netease.ntunisdk.gl_face_detect.task.ServerApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkGlFaceDetect extends SdkBase {

    public static final String TAG = "UniSDK GlFaceDetect";

    private static final String CHANNEL = "netease_gl_face_detect";

    private static final String VER = "1.2.0";

    public SdkGlFaceDetect(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "GlFaceDetect.onInitFinish: OK");
        // Initialisation does no setup work and always reports status 0. onInitFinish skips a null
        // listener.
        onInitFinish(listener, 0);
    }

    private void onInitFinish(OnFinishInitListener listener, int statusCode) {
        if (listener == null) {
            return;
        }
        listener.finishInit(statusCode);
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void extendFunc(String msg) {
        try {
            JSONObject jo = new JSONObject(msg);
            String tag = jo.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc: " + tag + " " + msg);

            // Any other methodId is ignored without a reply. JSON that fails to parse is only
            // logged.
            if ("startGLFaceDetect".equalsIgnoreCase(tag)) {
                startGLFaceDetect(jo);
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    private void startGLFaceDetect(final JSONObject obj) {
        // 网易渠道不调用实人认证, 直接忽略
        boolean isNeteaseChannel = Utils.isNeteaseChannel();
        // Returns with no reply at all, so a caller waiting for a status receives nothing on that
        // channel.
        if (isNeteaseChannel) {
            UniSdkUtils.d(TAG, "call startGLFaceDetect, user netease channel, ignore");
            return;
        }

        boolean disableRealnameMatch = obj.optBoolean("disableRealnameMatch");
        String realname = obj.optString("realname");
        String idNum = obj.optString("idNum");
        // idRegion falls back to "86" when absent, and disableRealnameMatch defaults to false.
        String idRegion = obj.optString("idRegion", "86");

        GLFaceDetectData data = null;
        // Identity data is built when either field is non-empty. A request carrying only a name
        // still proceeds, with the empty field passed on as "".
        if (!TextUtils.isEmpty(realname) || !TextUtils.isEmpty(idNum)) {
            data = new GLFaceDetectData(realname, idRegion, idNum);
        }

        startGLFaceDetectImpl(data, new GLFaceDetectCallback2() {
            @Override
            public void onFinish(int status, Integer faceDetectCode, String token) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onFinish : code = " + status
                        + ", faceDetectCode = " + faceDetectCode + ", token = " + token);
                // The original request object is mutated and echoed, so the reply keeps methodId
                // and the input fields alongside status.
                returnDetectResult(obj, status, faceDetectCode, token);
            }

            public void returnDetectResult(JSONObject jo, int status, Integer faceDetectCode, String token) {
                try {
                    UniSdkUtils.d(TAG, "startGLFaceDetect-returnOpenResult:" + status);
                    jo.put("status", status);
                    // face_detect_code appears only for SDK-side failures, the one path that
                    // passes a non-null code. token appears only when non-empty.
                    if (faceDetectCode != null) {
                        jo.put("face_detect_code", faceDetectCode);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        jo.put("token", token);
                    }
                    extendFuncCall(jo.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "startGLFaceDetect-returnOpenResult JSONException:" + e.getMessage());
                }
            }
        }, disableRealnameMatch);
    }

    private void startGLFaceDetectImpl(final GLFaceDetectData data,
                                       final GLFaceDetectCallback2 outCallback,
                                       final boolean isDisableRealnameMatch
    ) {
        final GLFaceDetectCallback2 callback = outCallback;

        // Order matters here. The login check comes first, so a logged-out request without
        // identity data gets status 4, not 11.
        if (!SdkMgr.getInst().hasLogin()) {
            callback.onFinish(4, null, "");
            return;
        }

        if (data == null) {
            callback.onFinish(11, null, "");
            return;
        }

        // With matching disabled the handler opens straight away. Otherwise the server check must
        // succeed first.
        if (isDisableRealnameMatch) {
            startGLFaceDetectImpl2(data, callback);
        } else {
            // 校验 realname + idNum 是否匹配, 匹配返回 true, 不匹配返回 false.
            RealnameMatchTask task = new RealnameMatchTask(data.realname, data.idNum, new ServerApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean matched) {
                    UniSdkUtils.d(TAG, "RealnameMatchTask onSuccess: " + matched);
                    // A true result continues to the handler; false ends with status 12.
                    if (matched) {
                        startGLFaceDetectImpl2(data, callback);
                    } else {
                        // 实名校验未通过
                        callback.onFinish(12, null, "");
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    UniSdkUtils.d(TAG, "RealnameMatchTask onFailure: " + errorCode + " " + errorMsg);
                    // The server's error code is forwarded unchanged as the status, not mapped to
                    // a fixed code.
                    callback.onFinish(errorCode, null, "");
                }
            });
            task.execute();
        }
    }

    private void startGLFaceDetectImpl2(GLFaceDetectData data, final GLFaceDetectCallback2 callback) {

        // myCtx must be an Activity here; any other Context fails the cast.
        GLFaceDetectHandler handler = new GLFaceDetectHandler((Activity) myCtx);
        // The identity data is attached to the handler before verification is opened.
        handler.addOnCustomVerifyScene(data);
        handler.openGLFaceDetect(new GLFaceDetectCallback() {
            @Override
            public void onSuccess(String token) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onSuccess : " + token);
                callback.onFinish(0, null, token);
            }

            @Override
            public void onGLFaceSDKFailure(String token, int code, String msg) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onGLFaceSDKFailure : faceToken = " + token
                        + ", rawCode = " + code + ", rawExt = " + msg);
                // SDK failures map to status 3. The raw code is passed as faceDetectCode and the
                // face token is kept.
                callback.onFinish(3, code, token);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, "startGLFaceDetect onFailure : code = " + code + ", msg = " + msg);
                int status;
                // Failure code 8 maps to status 1, and any other code to status 2; for example,
                // code 5 gives status 2. No token is returned on this path.
                switch (code) {
                    case 8:
                        status = 1;
                        break;
                    default:
                        status = 2;
                        break;
                }
                callback.onFinish(status, null, "");
            }
        });
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void login() {
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

}
