package com.netease.ntunisdk.gl_face_detect.realname;

/**
 * onFailure covers problems before the face SDK starts, while onGLFaceSDKFailure carries the face
 * SDK's own result code after it ran.
 */
public interface GLFaceDetectCallback {
    /**
     * 人脸检测 验证成功
     * @param faceToken 本次识别token
     */
    void onSuccess(String faceToken);

    /**
     * 人脸检测 SDK上的失败回调
     * @param faceToken 本次识别token
     * @param ret 错误码
     * @param ext 错误信息
     */
    void onGLFaceSDKFailure(String faceToken, int ret, String ext);

    /**
     * 人脸检测 失败回调，错误情况如下：
     *  1. 未安装本组件
     *  2. 获取token失败
     * @param code 错误码
     * @param msg 错误信息
     */
    void onFailure(int code, String msg);


    /**
     * The codes skip 4, 6 and 7; onFailure may also receive codes passed straight through from the
     * token task.
     */
    int SUCCESS = 0;
    int ERR_LOGIN_ERROR = 1;
    int ERR_NETWORK_ERROR = 2;
    int ERR_UNKNOWN_ERROR = 3;
    int ERR_SERVER_ERROR = 5;
    int ERR_NOT_SUPPORT_ERROR = 8;
    int ERR_UNREALNAME_ERROR = 9;
}
