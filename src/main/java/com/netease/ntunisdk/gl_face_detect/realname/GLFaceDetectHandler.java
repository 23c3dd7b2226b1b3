/*
 * Runs face detection in two stages. A GLFaceTokenTask first fetches a face token from the server,
 * then the detection SDK is started with that token and its pass or fail result is forwarded to a
 * GLFaceDetectCallback. Callers set the scene and identity data with the add methods before
 * calling openGLFaceDetect. That state lives in mScene and mFaceDetectData and is read when the
 * token task is built. FaceDetectParams turns a JSON string into such a configuration.
 */
package com.netease.ntunisdk.gl_face_detect.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.gl_face_detect.Utils;
import com.netease.ntunisdk.gl_face_detect.task.GLFaceTokenTask;
import com.netease.ntunisdk.gl_face_detect.task.ServerApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFaceDetectHandler {
    public static final String TAG = "GLFaceDetectHandler: ";
    /**
     * Defaults to ON_VERIFY and reaches the token task only together with identity data, so a bare
     * verify request carries neither.
     */
    private String mScene;
    private GLFaceDetectData mFaceDetectData;
    private final Activity mActivity;

    public static class Scene {
        //校验入口
        public static final String ON_VERIFY = "on_verify";
        //注册入口
        public static final String ON_REGISTER = "on_register";
        //游戏内二次验证
        public static final String ON_GAME_CUSTOM_VERIFY = "on_game_custom_verify";
    }

    public GLFaceDetectHandler(Activity activity) {
        mActivity = activity;
        mScene = Scene.ON_VERIFY;
        mFaceDetectData = null;
    }

    /**
     * 添加人脸检测参数
     *
     * @param params FaceDetectParams实体
     * @return this
     */
    public GLFaceDetectHandler addFaceDetectParams(FaceDetectParams params) {
        // Only a register scene with data changes state; ON_VERIFY or any other scene leaves the
        // handler as it was, and it already defaults to verify.
        if (Scene.ON_REGISTER.equals(params.scene) && params.data != null) {
            addOnRegisterScene(params.data);
        }
        return this;
    }

    /**
     * 添加注册场景的身份信息
     *
     * @param data {@link GLFaceDetectData}
     * @return this
     */
    public GLFaceDetectHandler addOnRegisterScene(GLFaceDetectData data) {
        this.mScene = Scene.ON_REGISTER;
        this.mFaceDetectData = data;
        return this;
    }

    /**
     * 添加游戏内二次验证的身份信息
     *
     * @param data {@link GLFaceDetectData}
     * @return this
     */
    public GLFaceDetectHandler addOnCustomVerifyScene(GLFaceDetectData data) {
        this.mScene = Scene.ON_GAME_CUSTOM_VERIFY;
        this.mFaceDetectData = data;
        return this;
    }

    public void openGLFaceDetect(GLFaceDetectCallback callback) {
        // Checked first, so a device that lacks the detection classes or runs below API 16 fails
        // at once with ERR_NOT_SUPPORT_ERROR and sends no network request.
        if (!Utils.isSupportGLFaceDetect()) {
            callback.onFailure(GLFaceDetectCallback.ERR_NOT_SUPPORT_ERROR, "not support");
            return;
        }

        //获取token任务
        GLFaceTokenTask mGLFaceTokenTask = new GLFaceTokenTask(new ServerApiCallback<String>() {
            @Override
            public void onSuccess(String faceToken) {
                UniSdkUtils.d(TAG, "GLFaceTokenTask onSuccess: " + faceToken);

                // A successful response without a token is still reported as a server error, since
                // the SDK cannot start without one.
                if (TextUtils.isEmpty(faceToken)) {
                    callback.onFailure(GLFaceDetectCallback.ERR_SERVER_ERROR, "server error");
                    return;
                }

                openGLFaceDetectSDK(faceToken, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, "GLFaceTokenTask onFailure: " + code + " " + msg);
                // Failure codes from the task reach the caller unchanged.
                callback.onFailure(code, msg);
            }
        });
        if (mFaceDetectData != null) {
            mGLFaceTokenTask.addGLFaceDetectData(mScene, mFaceDetectData);
        }
        mGLFaceTokenTask.execute();
    }

    private void openGLFaceDetectSDK(final String faceToken, final GLFaceDetectCallback callback) {
        // The SDK is initialised on every open, right before start, with the same activity.
        GLFaceDetectSDK.init(mActivity);

        FaceDetectData data = new FaceDetectData.Builder()
                .setToken(faceToken)
                .build();

        //启动人脸检测功能
        GLFaceDetectSDK.start(mActivity, data, new GLFaceDetectProfile.FaceDetectResultCallBack() {
            @Override
            public void onResult(int ret, boolean pass, String ext) {
                UniSdkUtils.d(TAG, String.format("ret = %s, pass = %s, ext = %s", ret, pass, ext));
                // Only pass decides the outcome; ret and ext are forwarded only on failure, and
                // success hands back the token fetched earlier.
                if (pass) {
                    callback.onSuccess(faceToken);
                } else {
                    callback.onGLFaceSDKFailure(faceToken, ret, ext);
                }
            }
        }, 0);
    }

    public static class FaceDetectParams {
        private static final String SCENE = "scene";
        private static final String REALNAME = "realname";
        private static final String ID_REGION = "id_region";
        private static final String ID_NUM = "id_num";

        private final String scene;

        private final GLFaceDetectData data;

        public FaceDetectParams(String scene, GLFaceDetectData data) {
            this.scene = scene;
            this.data = data;
        }

        public static FaceDetectParams parseParams(String faceDetectParams) {
            // Returns null for empty input, invalid JSON, an unknown scene, or a register scene
            // missing any of its three fields; a custom verify scene is never produced here.
            if (TextUtils.isEmpty(faceDetectParams)) return null;
            try {
                JSONObject data = new JSONObject(faceDetectParams);
                String scene = data.optString(SCENE);
                // Example: {"scene":"on_verify"} yields a verify params object with null data,
                // which addFaceDetectParams then ignores.
                if (Scene.ON_VERIFY.equals(scene)) {
                    return new FaceDetectParams(Scene.ON_VERIFY, null);
                }
                if (Scene.ON_REGISTER.equals(scene)) {
                    String realname = data.optString(REALNAME);
                    String idRegion = data.optString(ID_REGION);
                    String idNum = data.optString(ID_NUM);
                    if (!TextUtils.isEmpty(realname)
                            && !TextUtils.isEmpty(idRegion)
                            && !TextUtils.isEmpty(idNum)) {
                        GLFaceDetectData data1 = new GLFaceDetectData(realname, idRegion, idNum);
                        return new FaceDetectParams(Scene.ON_REGISTER, data1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
