/*
 * Reports the end of a flow through one onFinish call with a code from the constants below;
 * subcode is a boxed Integer, so it may be null when there is no extra detail.
 */
package com.netease.ntunisdk.gl_face_detect.realname;

public interface GLFaceDetectCallback2 {
    void onFinish(int code, Integer subcode, String msg);

    int SUCCESS = 0;                 //【成功】

    int ERR_NOT_SUPPORT = 1;         //【不支持人脸检测】
    int ERR_GET_TOKEN= 2;            //【获取token错误】
    int ERR_GL_FACE_DETECT= 3;       //【人脸检测失败】 非成功状态，反馈在subcode中
    int ERR_USER_ERROR= 4;           //【玩家主动退出】
    int ERR_INVALID_PARAM = 11;      //【传递的参数非法】
    int ERR_REALNAME_MISMATCH = 12;  //【认证信息不匹配】
    int ERR_JF_REALNAME_MATCH_SERVER = 13;          //【实名匹配服务错误】

    int ERR_UNKNOWN = 9999;          //【未知的错误】
}
