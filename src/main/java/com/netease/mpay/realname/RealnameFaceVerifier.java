/*
 * Runs face verification for a game user in two steps: startVerify first requests a token through
 * FaceTokenTask, then startFaceDetect passes that token to GLFaceDetectSDK and reports the outcome
 * to the caller's FaceDetectCallback. The scene and identity data sent with the token request come
 * from the constructor default or from setRegisterData, applyScene or setCustomVerifyData, which
 * must be called before startVerify. Each setter overwrites both fields, so the last call wins.
 * VerifyScene parses a JSON scene description into the form that applyScene accepts.
 */
package com.netease.mpay.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.FaceTokenTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameFaceVerifier {

    public RealnameFaceVerifier(Activity activity, String gameId, String userId) {
        this.activity = activity;
        this.gameId = gameId;
        this.userId = userId;
        // Default scene with no data; because data is null, startVerify sends neither the scene
        // nor any data with the token request.
        scene = "on_verify";
        data = null;
    }

    private void startFaceDetect(final String token, final FaceDetectCallback callback) {
        // The SDK is initialised on every detection start, right before start is called.
        GLFaceDetectSDK.init(activity);

        FaceDetectData faceDetectData = new FaceDetectData.Builder()
                .setToken(token)
                .build();
        GLFaceDetectSDK.start(activity, faceDetectData, new GLFaceDetectProfile.FaceDetectResultCallBack() {
            @Override
            public void onResult(int ret, boolean success, String msg) {
                Logger2.log("GLFaceDetectHandler: " + String.format("ret = %s, pass = %s, ext = %s", ret, success, msg));
                // Both branches pass the token back; on failure the SDK's ret code and message go
                // along unchanged.
                if (success) {
                    callback.onSuccess(token);
                } else {
                    callback.onFailure(token, ret, msg);
                }
            }
        }, 0);
    }

    public RealnameFaceVerifier setRegisterData(GLFaceDetectData data) {
        this.scene = "on_register";
        this.data = data;
        return this;
    }

    public RealnameFaceVerifier applyScene(VerifyScene verifyScene) {
        // Only a register scene that carries face data changes the verifier; a verify scene, or a
        // register scene without data, leaves it as it was.
        if ("on_register".equals(verifyScene.sceneName)) {
            if (verifyScene.faceData != null) {
                setRegisterData(verifyScene.faceData);
            }
        }
        return this;
    }

    public void startVerify(final FaceDetectCallback callback) {
        // When face detection is unavailable the call fails at once with code 8, before any token
        // request.
        if (!SdkAvailability.isFaceDetectAvailable()) {
            callback.onError(8, "not support");
            return;
        }
        ResultCallback2<TokenResp> tokenCallback = new ResultCallback2<TokenResp>() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode code, String err) {
                Logger2.log("GLFaceTokenTask onFailure: " + code + " " + err);
                int retCode = MpayApi.ErrorCode.convertErrCode(code);
                callback.onError(retCode, err);
            }

            @Override
            public void onSuccess(TokenResp result) {
                Logger2.log("GLFaceTokenTask onSuccess: " + result.token);
                // An empty token is treated as a server error with code 5, and detection is not
                // started.
                if (TextUtils.isEmpty(result.token)) {
                    callback.onError(5, "server error");
                } else {
                    startFaceDetect(result.token, callback);
                }
            }
        };

        FaceTokenTask tokenTask = new FaceTokenTask(activity, gameId, userId, tokenCallback);
        // The scene is attached only together with non-null data, so a scene string on its own is
        // never sent.
        if (data != null) {
            tokenTask.setVerifyData(scene, data);
        }
        tokenTask.configure().showLoading().start();
    }

    public RealnameFaceVerifier setCustomVerifyData(GLFaceDetectData data) {
        this.scene = "on_game_custom_verify";
        this.data = data;
        return this;
    }

    private final Activity activity;
    private String scene;
    private GLFaceDetectData data;
    private final String gameId;
    private final String userId;

    public static class VerifyScene {
        private final String sceneName;
        private final GLFaceDetectData faceData;

        public VerifyScene(String scene, GLFaceDetectData data) {
            this.sceneName = scene;
            this.faceData = data;
        }

        /**
         * Returns null for empty input, invalid JSON, an unknown scene, or a register scene
         * missing any of realname, id_region or id_num. For example,
         * {"scene":"on_register","realname":"x","id_region":"y"} gives null because optString
         * returns an empty id_num.
         */
        public static VerifyScene parse(String originScene) {
            if (TextUtils.isEmpty(originScene)) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(originScene);
                String parsedSceneName = json.optString("scene");
                boolean verify = "on_verify".equals(parsedSceneName);
                if (verify) {
                    return new VerifyScene(parsedSceneName, null);
                }

                boolean register =
                        "on_register".equals(parsedSceneName);
                if (register) {
                    String realname = json.optString("realname");
                    String idRegion = json.optString("id_region");
                    String idNum = json.optString("id_num");
                    if (TextUtils.isEmpty(realname)
                            || TextUtils.isEmpty(idRegion)
                            || TextUtils.isEmpty(idNum)) {
                        return null;
                    }
                    GLFaceDetectData data = new GLFaceDetectData(realname, idRegion, idNum);
                    return new VerifyScene(parsedSceneName, data);
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
            return null;
        }
    }
}
