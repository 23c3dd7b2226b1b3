/*
 * Face-identification entry with a fixed result order. startIdentify checks the input, then the
 * camera, and ends with the detector code, so it never reaches a compliance result. Every outcome
 * goes through finish, which logs it and calls onResult with isCompliance false.
 */
package com.netease.gl.glidentify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;

/**
 * Entry of the face identification SDK (the compliance check before login or pay). It captures
 * the player's face with the camera and the on-device detector, whose native library this build
 * does not have: without a token, a business type or a camera, and on a device with a camera,
 * it reports failure, never compliance. onResult(code, isCompliance, message).
 */
public class GLIdentifySdk {
    private static final String TAG = "GLIdentifySdk";

    public static final int CODE_PARAM_ERROR = 1;
    public static final int CODE_NO_CAMERA = 2;
    public static final int CODE_DETECTOR_UNAVAILABLE = 3;

    /**
     * Set by init; startIdentify falls back to it when it is given no context.
     */
    private static Context appContext;

    public static void init(Context context) {
        // The application context is preferred so no activity is kept in the static field; the
        // given context is used when that is null.
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static void startIdentify(Context context, IdentifyData data,
                                     GLIdentifyProfile.IdentifyResultExtCallBack callBack, int mode) {
        // The checks run in order and stop at the first failure. For example, an empty token
        // returns code 1 without the camera ever being checked.
        if (data == null || TextUtils.isEmpty(data.token) || data.businessType == null) {
            finish(callBack, CODE_PARAM_ERROR, "token or business type missing");
            return;
        }
        // With no context passed and init never called, ctx is null and the result is code 2.
        Context ctx = context != null ? context : appContext;
        if (ctx == null || !ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            finish(callBack, CODE_NO_CAMERA, "no camera");
            return;
        }
        // Every valid call on a device with a camera ends here with code 3.
        finish(callBack, CODE_DETECTOR_UNAVAILABLE, "face detector not installed");
    }

    private static void finish(GLIdentifyProfile.IdentifyResultExtCallBack callBack, int code, String message) {
        DLog.d(TAG, "finish " + code + " " + message);
        // A null callback leaves only the log line; isCompliance is always false.
        if (callBack != null) callBack.onResult(code, false, message);
    }
}
