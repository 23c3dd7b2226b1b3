/*
 * Every exit of a session goes through finish(), which reads the callback back from
 * GLFaceDetectProfile rather than taking it as an argument. That is why start() stores the data
 * and callback first, before it validates anything. The two local checks end the session
 * synchronously. The server path ends it from the init request's callback.
 */
package com.netease.glfacedetect;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the face liveness SDK. start() needs a token and a camera; it then opens a session
 * with the certification server (init); the capture needs the on-device face detector, whose
 * native library this build does not have, so a started session ends as "detector
 * unavailable". The result is reported once through the callback:
 * onResult(code, pass, msg), code 0 only with pass.
 */
public class GLFaceDetectSDK {
    private static final String TAG = "GLFaceDetectSDK";

    /**
     * These three codes are only the locally raised ones. The init-failure path hands the server
     * envelope's own code to the same callback, so a caller can see other values too.
     */
    public static final int CODE_PARAM_ERROR = 1;
    public static final int CODE_NO_CAMERA = 2;
    public static final int CODE_DETECTOR_UNAVAILABLE = 3;

    public static void init(Activity activity) {
        GLFaceDetectProfile.init(activity);
    }

    public static void start(final Activity activity, FaceDetectData data,
                             GLFaceDetectProfile.FaceDetectResultCallBack callBack, int mode) {
        // Stored before validation so that the parameter-error exit also reaches this callback.
        // Each call replaces whatever callback an earlier session left in the profile.
        GLFaceDetectProfile.setFaceDetectData(data);
        GLFaceDetectProfile.setCallBack(callBack);
        // A null data object is treated the same as an empty token, so it never reaches the
        // network.
        if (data == null || TextUtils.isEmpty(data.token)) {
            finish(CODE_PARAM_ERROR, "token is empty");
            return;
        }
        // Checked before the init request, so a device without any camera never contacts the
        // server.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            finish(CODE_NO_CAMERA, "no camera");
            return;
        }
        // The init body carries only the client type, SDK version and ext string from the profile;
        // the token is not put into this map.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("clientType", GLFaceDetectProfile.getClientType());
        param.put("sdkVersion", GLFaceDetectProfile.getSDKVersion());
        param.put("ext", GLFaceDetectProfile.getExtString());
        HttpUtils.postHttps(HttpConstant.getUrlInit(), param, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(GLResp resp) {
                GLResult<String> result = HttpUtils.transform(resp, null);
                // Any envelope whose code is not 200 ends the session with that envelope's code
                // and message.
                if (!result.proto.isSuccess()) {
                    finish(result.proto.code, result.proto.msg);
                    return;
                }
                // the on-device detector (native library) is not part of this build
                finish(CODE_DETECTOR_UNAVAILABLE, "face detector not installed");
            }
        });
    }

    /**
     * Reports pass as false on every path shown here. Without a registered callback, the outcome
     * is only logged, and only when DLog has been enabled.
     */
    private static void finish(int code, String msg) {
        DLog.d(TAG, "finish " + code + " " + msg);
        GLFaceDetectProfile.FaceDetectResultCallBack callBack = GLFaceDetectProfile.getCallBack();
        if (callBack != null) callBack.onResult(code, false, msg);
    }
}
