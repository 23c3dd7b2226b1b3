/*
 * Builds the full endpoint URLs for the HTTP layer by joining a host chosen at call time with
 * fixed paths, and holds service result codes that callers compare against. Each getter resolves
 * the host again from mutable static state, so setDebug, setUrlHostReleaseInput and setUrlLogInput
 * affect every URL built after them. The debug flag wins over any supplied release host, while the
 * log host ignores the debug flag.
 */
package com.netease.glfacedetect.http;

import android.text.TextUtils;

public class HttpConstant {
    private static final String URL_HOST_DEBUG = "https://cert-dev.example";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String URL_HOST_RELEASE_DEFAULT = "https://cert.example";

    private static final String URL_INIT = "/v1/certification/sdk/slim/bio-detect/init";
    private static final String URL_CHECK = "/v1/certification/sdk/slim/bio-detect/check";
    private static final String URL_VALIDATE = "/v1/certification/sdk/slim/face-recognition/face-validate";
    private static final String URL_REAL_NAME = "/v1/certification/sdk/slim/real-name/info";
    private static final String URL_NOS_TOKEN = "/v1/certification/sdk/slim/nos/awarded";
    private static final String URL_PROCEDURE_CHECK = "/v1/certification/sdk/slim/procedure/check";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URL_PRIVACY_AGREEMENT = "https://privacy.example/face-privacy-policy.html";

    private static final String URL_HOST_LOG_DEFAULT = "https://log.example";

    /**
     * Empty or null means unset, so getUrlHost falls back to the default release host;
     * GLFaceDetectProfile fills it from the business domain.
     */
    private static String URL_HOST_RELEASE_INPUT = "";
    private static String URL_HOST_LOG_INPUT = "";

    public static boolean DEBUG = false;

    public static final int CODE_SERVICE_DISABLE = 819;

    public static final int CODE_FREQUENTLY = 806;

    public static final int CODE_FORBIDDEN_OPERATION = 804;

    public static final int CODE_VALIDATE_TIME_OVER_LIMIT = 925;

    public static final int CODE_QPS_LIMIT = 906;

    /** 初始化 */
    public static String getUrlInit() {
        return getUrlHost() + URL_INIT;
    }

    /** 查询检测结果 */
    public static String getUrlCheck() {
        return getUrlHost() + URL_CHECK;
    }

    /** 人脸校验 */
    public static String getUrlValidate() {
        return getUrlHost() + URL_VALIDATE;
    }

    /** 查询实名信息 */
    public static String getUrlRealName() {
        return getUrlHost() + URL_REAL_NAME;
    }

    /** nostoken */
    public static String getUrlNosToken() {
        return getUrlHost() + URL_NOS_TOKEN;
    }

    /** procedure check */
    public static String getUrlProcedureCheck() {
        return getUrlHost() + URL_PROCEDURE_CHECK;
    }

    /** get host of url */
    private static String getUrlHost() {
        // Debug is checked first, so a supplied release host is ignored while it is on.
        if (DEBUG) {
            return URL_HOST_DEBUG;
        }
        // TextUtils.isEmpty treats null like an empty string, so both fall through to the default
        // host.
        if (!TextUtils.isEmpty(URL_HOST_RELEASE_INPUT)) {
            if (URL_HOST_RELEASE_INPUT.startsWith("https://")
                    || URL_HOST_RELEASE_INPUT.startsWith("http://")) {
                return URL_HOST_RELEASE_INPUT;
            } else {
                return "https://" + URL_HOST_RELEASE_INPUT;
            }
        }
        return URL_HOST_RELEASE_DEFAULT;
    }

    /**
     * Applies the same scheme rules as the release host, but has no debug override.
     */
    public static String getUrlLog() {
        if (!TextUtils.isEmpty(URL_HOST_LOG_INPUT)) {
            if (URL_HOST_LOG_INPUT.startsWith("https://")
                    || URL_HOST_LOG_INPUT.startsWith("http://")) {
                return URL_HOST_LOG_INPUT;
            } else {
                return "https://" + URL_HOST_LOG_INPUT;
            }
        }
        return URL_HOST_LOG_DEFAULT;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setUrlHostReleaseInput(String urlHostInput) {
        URL_HOST_RELEASE_INPUT = urlHostInput;
    }

    public static void setUrlLogInput(String urlHostInput) {
        URL_HOST_LOG_INPUT = urlHostInput;
    }
}
