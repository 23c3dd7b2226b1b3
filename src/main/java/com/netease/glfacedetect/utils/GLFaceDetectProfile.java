/*
 * Holds process-wide static state for face detection: the application context, the current
 * FaceDetectData, the SDK version and the result callback. setFaceDetectData also pushes debug
 * mode and the business and log hosts into HttpConstant. HttpUtils reads the context and token
 * from here for each request, so init and setFaceDetectData should run before any request is sent.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class GLFaceDetectProfile {
    private static final String CLIENT_UNI_SDK_ANDROID = "ANDROID";

    public static Context mContext;

    private static FaceDetectData faceDetectData = new FaceDetectData();

    private static String SDKVersion = "1.2";

    private static FaceDetectResultCallBack callBack;

    public static void init(Context context) {
        mContext = context;
        ScreenUtil.init(context);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Debug is reset to false first and turned on only when ext holds istest as an Integer equal
     * to 1; a String or a Long value leaves it off. With null input the host overrides keep their
     * previous values.
     */
    public static void setFaceDetectData(FaceDetectData faceDetectData) {
        GLFaceDetectProfile.faceDetectData.from(faceDetectData);
        HttpConstant.setDebug(false);
        if (faceDetectData != null) {
            if (faceDetectData.ext != null && faceDetectData.ext.get("istest") != null) {
                Object obj = faceDetectData.ext.get("istest");
                if (obj instanceof Integer) {
                    int istest = (int) obj;
                    if (istest == 1) {
                        HttpConstant.setDebug(true);
                    } else {
                        HttpConstant.setDebug(false);
                    }
                }
            }
        }

        if (faceDetectData != null) {
            HttpConstant.setUrlHostReleaseInput(faceDetectData.businessDomain);
            HttpConstant.setUrlLogInput(faceDetectData.logDomain);
        }
    }

    public static String getToken() {
        return faceDetectData.token;
    }

    public static void setSDKVersion(String SDKVersion) {
        GLFaceDetectProfile.SDKVersion = SDKVersion;
    }

    public static String getSDKVersion() {
        return SDKVersion;
    }

    public static String getExtString() {
        // Returns an empty string when map2Json yields no object for the ext map.
        JSONObject object = JsonOrgUtils.map2Json(faceDetectData.ext);
        if (object != null) {
            return object.toString();
        }

        return "";
    }

    public static void setCallBack(FaceDetectResultCallBack callBack) {
        GLFaceDetectProfile.callBack = callBack;
    }

    public static FaceDetectResultCallBack getCallBack() {
        return callBack;
    }

    public static String getClientType() {
        return CLIENT_UNI_SDK_ANDROID;
    }

    public interface FaceDetectResultCallBack {
        void onResult(int code, boolean pass, String msg);
    }


}
