package com.netease.epay.brick.ocrkit;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

/**
 * Activity 相关工具类
 */
public class ActivityUtils {
    /**
     * 无权限
     */
    public final static int RESULT_CODE_NO_PERMISSIONS = 2;
    /**
     * 摄像头错误
     */
    public final static int RESULT_CODE_CAMERA_ERROR   = 3;
    /**
     * 授权文件未找到
     */
    public final static int RESULT_CODE_LICENSE_FILE_NOT_FOUND            = 4;
    /**
     * 错误的调用状态
     */
    public final static int RESULT_CODE_WRONG_STATE                       = 5;
    /**
     * license过期
     */
    public final static int RESULT_CODE_LICENSE_EXPIRE                    = 6;
    /**
     * BundleId和授权不匹配
     */
    public final static int RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH     = 7;
    /**
     * 授权码错误
     */
    public final static int RESULT_CODE_CHECK_LICENSE_FAIL                = 8;
    /**
     * 超时
     */
    public final static int RESULT_CODE_TIMEOUT                           = 9;
    /**
     * 模型错误
     */
    public final static int RESULT_CODE_CHECK_MODEL_FAIL                  = 10;
    /**
     * 模型文件未找到
     */
    public final static int RESULT_CODE_MODEL_FILE_NOT_FOUND              = 11;
    /**
     * 推送ApiKey或Secret为空
     */
    public final static int RESULT_CODE_ERROR_API_KEY_SECRET_NULL         = 12;
    /**
     * 模型过期
     */
    public final static int RESULT_CODE_MODEL_EXPIRE                      = 13;
    /**
     * 服务端访问错误
     */
    public final static int RESULT_CODE_SERVER                            = 14;
    /**
     * 检测失败
     */
    public final static int RESULT_CODE_DETECT_FAIL                       = 15;
    /**
     * 人脸状态
     */
    public final static int RESULT_CODE_FACE_STATE                        = 16;
    /**
     * SDK版本不匹配
     */
    public final static int RESULT_CODE_SDK_VERSION_MISMATCH              = 17;
    /**
     * 平台不支持
     */
    public final static int RESULT_CODE_PLATFORM_NOTSUPPORTED             = 18;
    /**
     * 人脸遮挡
     */
    public final static int RESULT_CODE_FACE_COVERED                      = 19;
    /**
     * 网络请求超时（网络异常）
     */
    public final static int RESULT_CODE_NETWORK_TIMEOUT                   = 20;
    /**
     * 非法参数
     */
    public final static int RESULT_CODE_INVALID_ARGUMENTS                 = 21;
    /**
     * 客户端能力范围不支持该功能
     */
    public final static int RESULT_CODE_CAPABILITY_NOT_SUPPORTED           = 22;
    /**
     * 服务器处理失败
     */
    public final static int RESULT_CODE_SERVER_DETECT_FAIL                = 23;
    /**
     * 推送ApiKey或Secret非法
     */
    public final static int RESULT_CODE_ERROR_API_KEY_SECRET_INVALID     = 24;
    /**
     * 图片验真结果不被信任
     */
    public final static int RESULT_CODE_UNTRUSTED_RESULT                  = 25;
    /**
     * 上传图片内容有违规
     */
    public final static int RESULT_CODE_UNSAFE                            = 26;

    /**
     * 将SDK返回的ResultCode转换为本地结果码
     */
    public static int convertResultCode(ResultCode resultCode) {
        // Switching on an enum throws NullPointerException for a null resultCode. No case returns
        // 2, 3, 12 or 24.
        switch (resultCode) {
            // These first license and state errors map one-to-one onto local codes 4, 5 and 6.
            case STID_E_LICENSE_FILE_NOT_FOUND:
                return RESULT_CODE_LICENSE_FILE_NOT_FOUND;
            case STID_E_CALL_API_IN_WRONG_STATE:
                return RESULT_CODE_WRONG_STATE;
            case STID_E_LICENSE_EXPIRE:
                return RESULT_CODE_LICENSE_EXPIRE;
            // A license version mismatch is reported as an SDK version mismatch, 17, not as a
            // license code.
            case STID_E_LICENSE_VERSION_MISMATCH:
                return RESULT_CODE_SDK_VERSION_MISMATCH;
            case STID_E_LICENSE_PLATFORM_NOT_SUPPORTED:
                return RESULT_CODE_PLATFORM_NOTSUPPORTED;
            // License problems split into 7 for an id mismatch and 8 for any other invalid
            // license.
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                // 授权和applicationId(bundleId)不匹配
                return RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH;
            case STID_E_LICENSE_INVALID:
                // 授权非法
                return RESULT_CODE_CHECK_LICENSE_FAIL;
            // Model failures keep separate codes: invalid 10, missing file 11, expired 13.
            case STID_E_MODEL_INVALID:
                // 本地模型检测失败
                return RESULT_CODE_CHECK_MODEL_FAIL;
            case STID_E_MODEL_FILE_NOT_FOUND:
                // 未找到模型文件
                return RESULT_CODE_MODEL_FILE_NOT_FOUND;
            case STID_E_MODEL_EXPIRE:
                // 模型过期
                return RESULT_CODE_MODEL_EXPIRE;
            // A local timeout gives 9, which is distinct from STID_E_SERVER_TIMEOUT, which gives
            // 20.
            case STID_E_TIMEOUT:
                // 检测超时
                return RESULT_CODE_TIMEOUT;
            // Server failures are split into 23 for a processing failure and 14 for a send/receive
            // error.
            case STID_E_SERVER_DETECT_FAIL:
                // 服务端处理失败
                return RESULT_CODE_SERVER_DETECT_FAIL;
            case STID_E_SERVER_ACCESS:
                // 服务端发送或接受错误
                return RESULT_CODE_SERVER;
            // No detected face maps to the general face-state code 16, while a covered face keeps
            // its own code, 19.
            case STID_E_NOFACE_DETECTED:
                // 人脸不符合要求
                return RESULT_CODE_FACE_STATE;
            case STID_E_FACE_COVERED:
                // 人脸遮挡
                return RESULT_CODE_FACE_COVERED;
            case STID_E_SERVER_TIMEOUT:
                // 网络超时
                return RESULT_CODE_NETWORK_TIMEOUT;
            // Argument and capability errors map to 21 and 22.
            case STID_E_INVALID_ARGUMENTS:
                // 非法参数
                return RESULT_CODE_INVALID_ARGUMENTS;
            case STID_E_CAPABILITY_NOT_SUPPORTED:
                // 客户端能力范围不支持该功能
                return RESULT_CODE_CAPABILITY_NOT_SUPPORTED;
            // Untrusted and unsafe results map to 25 and 26.
            case STID_E_UNTRUSTED_RESULT:
                // 图片验真结果不被信任
                return RESULT_CODE_UNTRUSTED_RESULT;
            case STID_E_UNSAFE_ENVIRONMENT:
                // 图片内容有违规
                return RESULT_CODE_UNSAFE;
            // Every constant not listed above ends here as 15, the generic detection failure.
            default:
                return RESULT_CODE_DETECT_FAIL;
        }
    }
}
