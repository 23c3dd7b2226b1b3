/*
 * Helpers that settle environment facts for the face detection flow and sign outgoing requests.
 * The channel checks read the current channel from SdkMgr, and the support check looks up the
 * detection classes by name. addJFGasSign picks one of two signing schemes from the base SDK
 * version or a feature flag and writes the result into the caller's header map.
 */
package com.netease.ntunisdk.gl_face_detect;

import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.Map;

public class Utils {

    /**
     * 是否是官方通道
     * {@link #is3rdLoginChannel()} 的取反判断
     *
     * @return true/false
     */
    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    /**
     * 是否是三方登录
     *
     * @return true/false
     */
    public static boolean is3rdLoginChannel() {
        return is3rdLoginChannel(SdkMgr.getInst().getChannel());
    }

    public static boolean is3rdLoginChannel(String channel) {
        // A null or empty channel counts as not third-party, so isNeteaseChannel returns true for
        // it; apart from that, only the two listed names count as official.
        return !TextUtils.isEmpty(channel) &&
                !"netease".equals(channel) && !"external_netease".equals(channel);
    }

    public static boolean isSupportGLFaceDetect() {
        return isClassInstalled("com.netease.glfacedetect.GLFaceDetectSDK")
                && isClassInstalled("com.netease.aoe.AIFaceSuite")
                && Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isSupportXGasNonceSign() {
        //是否支持防篡改能力：SDK 1.8.5 或 具备接口防护特性
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion())
                || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public static void addJFGasSign(HTTPQueue.QueueItem item, String token,
                                    Map<String, String> header, String game_id) throws Exception {
        if (isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(header, game_id, item.method, item.url, token, false);
        } else {
            // Fallback when secure headers are unavailable: an HMAC-SHA256 over method, URL and
            // token, keyed by game_id, stored as a single header entry.
            String xClientSign = Crypto.hmacSHA256Signature(game_id,
                    Crypto.getSignSrc(item.method, item.url, token));
            header.put("X-Client-Sign", xClientSign);
        }
    }
}
