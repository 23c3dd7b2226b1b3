/*
 * Decides whether the AAS enter step should run by reading SdkMgr properties, the SdkMgr channel
 * and the runtime class of the SdkMgr instance. shouldCheckEnter and shouldClientEnter share one
 * early exit for cloud-game clients without client AAS. After that exit they combine
 * isMuMuThirdChannel, the JF_LOGIN_AAS_VERSION check and needAasEnterInV3, which reads the Base64
 * UNISDK_LOGIN_JSON property. No state is kept, so each call reads the properties again. The other
 * helpers classify the login channel, sign request headers and turn a flat key/value array into a
 * map.
 */
package com.netease.ntunisdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelAASUtils {

    private static final String SELF_AAS_CHANNEL = "self_aas_channel";

    private static final String BLACK_ADULT_SIGN = "black_adult_sign";

    private static final String CLOUD_GAME = "CLOUD_GAME";

    private static final String CLOUD_GAME_CLIENT_AAS = "CLOUD_GAME_CLIENT_AAS";

    private static final String JF_LOGIN_AAS_VERSION = "JF_LOGIN_AAS_VERSION";

    private static final String V3 = "v3";

    private static final String DASHEN = "dashen";

    private static final String SOURCE_NETEASE = "1";

    private static final String SOURCE_DASHEN = "2";

    /**
     * Differs from shouldClientEnterImpl only when the version is not v3. Example: no cloud game,
     * JF_LOGIN_AAS_VERSION unset, so !isAasVersionV3 is true and this returns true, while
     * shouldClientEnter returns false.
     */
    public static boolean shouldCheckEnter() {
        if (isCloudGameClient() && !isCloudGameClientAAS()) {
            return false;
        }
        return isMuMuThirdChannel() || !isAasVersionV3() || needAasEnterInV3();
    }

    public static boolean shouldClientEnter() {
        boolean out = shouldClientEnterImpl();
        UniSdkUtils.d("UniSDK SdkChannelAAS", "shouldClientEnter: " + out);
        return out;
    }

    private static boolean shouldClientEnterImpl() {
        if (isCloudGameClient() && !isCloudGameClientAAS()) {
            return false;
        }
        // Requires v3 together with needAasEnterInV3, unless isMuMuThirdChannel holds, so any true
        // result here is also true in shouldCheckEnter.
        return isMuMuThirdChannel() || (isAasVersionV3() && needAasEnterInV3());
    }

    private static boolean isAasVersionV3() {
        boolean out = V3.equals(SdkMgr.getInst().getPropStr(JF_LOGIN_AAS_VERSION, ""));
        UniSdkUtils.d("UniSDK SdkChannelAAS", "isAasVersionV3 = " + out);
        return out;
    }

    private static boolean needAasEnterInV3() {
        JSONObject jsonObject = getUniSDKLoginJson();
        // A missing, bad-Base64 or bad-JSON login property means no entry in v3.
        if (jsonObject == null) {
            return false;
        }
        boolean selfAasChannel = jsonObject.optBoolean(SELF_AAS_CHANNEL, false);
        JSONObject dashenJsonObj = jsonObject.optJSONObject(DASHEN);
        String blackAdultSign = null;
        if (dashenJsonObj != null) {
            blackAdultSign = dashenJsonObj.optString(BLACK_ADULT_SIGN);
        }
        UniSdkUtils.d("UniSDK SdkChannelAAS", String.format("selfAasChannel: %s, blackAdultSign: %s", selfAasChannel, blackAdultSign));
        // Entry is skipped only when self_aas_channel is true and black_adult_sign is empty, and a
        // missing dashen object counts as empty because the sign stays null. Example:
        // {self_aas_channel:true} gives false, {self_aas_channel:false} gives true.
        return !(selfAasChannel && TextUtils.isEmpty(blackAdultSign));
    }

    private static boolean isMuMuThirdChannel() {
        boolean isDeviceNeteaseMuMu = "1".equals(SdkMgr.getInst().getPropStr("IS_DEVICE_NETEASE_MUMU", "0"));
        // Matches the exact runtime class name, so a subclass does not match.
        boolean isSdkNetease = "com.netease.ntunisdk.SdkNetease".equals(SdkMgr.getInst().getClass().getName());
        boolean is3rdLoginChannel = is3rdLoginChannel();

        UniSdkUtils.d("UniSDK SdkChannelAAS", "isMuMuThirdChannel: " + isDeviceNeteaseMuMu + ", " + isSdkNetease + ", " + is3rdLoginChannel);
        return isDeviceNeteaseMuMu && isSdkNetease && is3rdLoginChannel;
    }

    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    public static boolean is3rdLoginChannel() {
        return is3rdLoginChannel(SdkMgr.getInst().getChannel());
    }

    public static boolean is3rdLoginChannel(String channel) {
        // A null or empty channel is not third-party, so isNeteaseChannel returns true for it.
        return !TextUtils.isEmpty(channel) && !"netease".equals(channel) && !"external_netease".equals(channel);
    }

    public static JSONObject getUniSDKLoginJson() {
        String base64StrUniSDKLoginJson = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(base64StrUniSDKLoginJson)) {
            return null;
        }
        try {
            // Decodes with the platform default charset. A Base64 or JSON error is caught and
            // gives null, and so does an empty decoded string.
            String strUniSDKLoginJson = new String(Base64.decode(base64StrUniSDKLoginJson, Base64.DEFAULT), Charset.defaultCharset());
            if (!TextUtils.isEmpty(strUniSDKLoginJson)) {
                return new JSONObject(strUniSDKLoginJson);
            }
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK SdkChannelAAS", "getUniSDKLoginJson exception: " + e.getMessage());
        }
        return null;
    }

    public static boolean isCloudGameClient() {
        String cloudGame = SdkMgr.getInst().getPropStr(CLOUD_GAME);
        return "1".equals(cloudGame) || "2".equals(cloudGame);
    }

    public static boolean isCloudGameClientAAS() {
        return "1".equals(SdkMgr.getInst().getPropStr(CLOUD_GAME_CLIENT_AAS));
    }

    public static boolean isSupportXGasNonceSign() {
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()) || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /**
     * Fills the caller's map in place, and exceptions from the signing calls reach the caller.
     */
    public static void addJFGasSign(Map<String, String> headers, String url, String timestamp, String nonce, String bodyContent) throws Exception {
        if (isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(headers, url, timestamp, nonce, bodyContent, true);
        } else {
            // Fallback: one X-Client-Sign header from Crypto.hmacSHA256Signature over the url and
            // the Crypto.getSignSrc result for timestamp, nonce and body.
            headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(url, Crypto.getSignSrc(timestamp, nonce, bodyContent)));
        }
    }

    public static Map<String, Object> stringArgs2Map(Object[] stringArgs) {
        Map<String, Object> retMap = new HashMap<>();
        // Reads pairs. A null array or an odd length gives an empty map, a non-String key skips
        // its pair, and a repeated key keeps the later value. Example: {"a",1,"b",2} gives {a=1,
        // b=2}, and {"a",1,"b"} gives {}.
        if (stringArgs != null && stringArgs.length % 2 == 0) {
            for (int i = 0; i < stringArgs.length; i += 2) {
                if (stringArgs[i] instanceof String) {
                    retMap.put((String) stringArgs[i], stringArgs[i + 1]);
                }
            }
        }
        return retMap;
    }
}
