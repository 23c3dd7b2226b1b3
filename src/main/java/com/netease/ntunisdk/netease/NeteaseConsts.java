/*
 * Shared constants for the package, in three kinds: platform and channel identifiers, names of
 * properties and feature flags, and integer codes for platforms and login types. The classes only
 * hold values, and the shown code defines no behaviour beyond them.
 */
package com.netease.ntunisdk.netease;

public class NeteaseConsts {
    /**
     * Platform and channel identifiers. AD and IOS hold the same strings as the private
     * PLATFORM_AD and PLATFORM_IOS in ChannelAAS.
     */
    public static final String AD = "ad"; // android
    public static final String APP_STORE = "app_store"; // 苹果
    public static final String WEB = "web";
    public static final String IOS = "ios";
    public static final String HARMONY = "hm";
    public static final String PC = "pc";
    public static final String A29_SDK = "a29_sdk";
    public static final String QRCODE = "qrcode";
    public static final String NETEASE_CLOUDGAME_IAP = "netease_cloudgame_iap";
    public static final String GM_BRIDGE = "gmbridge";
    public static final String LOGIN_CHANNEL_NETEASE = "netease";
    public static final String OPPO_CPC = "oppo_cpc";
    public static final String HM_PAY_CHANNEL = "harmony";
    /**
     * Names of configuration properties and flags. These strings are keys that values are looked
     * up under, not the values themselves.
     */
    public static final String WEIBO_REDIRECT_URI = "WEIBO_REDIRECT_URI";
    public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY";
    public static final String WECHAT_APP_KEY = "WECHAT_APP_KEY";
    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final String ALIPAY_APP_ID = "ALIPAY_APP_ID";
    public static final String EXT_ACCESS_TOKEN = "EXT_ACCESS_TOKEN";
    public static final String CHANNEL_SIGN_PAY = "CHANNEL_SIGN_PAY";
    public static final String SHARE_XIANLIAO_API = "SHARE_XIANLIAO_API";

    public static final String YIDUN_ALIVE_DETECT_APPID = "YIDUN_ALIVE_DETECT_APPID";
    public static final String SIGN_PAY = "SIGN_PAY";
    public static final String DISABLE_QUICK_QR_PAY = "DISABLE_QUICK_QR_PAY";
    public static final String CURRENT_QUICK_QR_MODE = "CURRENT_QUICK_QR_MODE";
    public static final String CHANNEL_HOSTS_CONFIG = "CHANNEL_HOSTS_CONFIG";
    public static final String DOUYIN_CLIENT_KEY = "DOUYIN_CLIENT_KEY";
    public static final String FORCE_MUMU_PLATFORM = "FORCE_MUMU_PLATFORM";
    public static final String UC_QRCODE_DELAY_MILLIS = "UC_QRCODE_DELAY_MILLIS";
    public static final String PERMISSION_MODE = "PERMISSION_MODE";

    public static final String GLOBAL_GAME_USER_ID = "GLOBAL_GAME_USER_ID";
    public static final String ENABLE_NEW_HASLOGIN = "ENABLE_NEW_HASLOGIN";

    /**
     * Integer platform codes. NONE is -1 and the others are distinct positive numbers, so any
     * negative value means no platform.
     */
    public static final int MPAY_PLATFORM_NONE = -1;
    public static final int MPAY_PLATFORM_AD = 1;
    public static final int MPAY_PLATFORM_IOS = 2;
    public static final int MPAY_PLATFORM_WEB = 4;
    public static final int MPAY_PLATFORM_PC = 5;
    public static final int MPAY_PLATFORM_HM = 8;

    /**
     * Each login type below pairs a numeric auth type with its string name. Apple, Douyin cloud
     * game and KK also carry a separate MPAY code, while URS OAuth has only the auth type and
     * name.
     */
    public static final int AUTH_TYPE_APPLE = 27;
    public static final String AUTH_TYPE_NAME_APPLE = "apple";
    public static final int MPAY_APPLE = 22;

    public static final int AUTH_TYPE_DOUYIN_CLOUD_GAME = 36;
    public static final String AUTH_TYPE_NAME_DOUYIN_CLOUD_GAME = "douyinCloudGame";
    public static final int MPAY_DOUYIN_CLOUD_GAME = 26;

    public static final int AUTH_TYPE_URS_OAUTH = 30;
    public static final String AUTH_TYPE_NAME_URS_OAUTH = "ursOAuth";

    public static final int AUTH_TYPE_KK = 43;
    public static final String AUTH_TYPE_NAME_KK = "kk";
    public static final int MPAY_KK = 29;

    /**
     * More property and mode names, kept as plain strings equal to their own constant names.
     */
    public static final String IS_DEVICE_NETEASE_MUMU = "IS_DEVICE_NETEASE_MUMU";

    public static final String DOUYIN_TEST_APP = "DOUYIN_TEST_APP";
    public static final String FEATURE_USE_CUSTOM_PROTOCOL = "FEATURE_USE_CUSTOM_PROTOCOL";
    public static final String FEATURE_HAS_LEAVE_SDK_CALLBACK = "FEATURE_HAS_LEAVE_SDK_CALLBACK";

    public static final String TEST_AD_FORCE_INDEX_PAY = "TEST_AD_FORCE_INDEX_PAY";
    public static final String BATTLE_NET_ACCOUNT_ID = "BATTLE_NET_ACCOUNT_ID";
    public static final String ONE_PASSID = "ONE_PASSID";
    public static final String MODE_HAS_MCOUNT_CLIENT_LOG_INITED = "MODE_HAS_MCOUNT_CLIENT_LOG_INITED";
    public static final String MODE_HAS_REALNAME_NOTIFY_TO_AAS = "MODE_HAS_REALNAME_NOTIFY_TO_AAS";
    public static final String MODE_HAS_REFILL_REALNAME_DIALOG = "MODE_HAS_REFILL_REALNAME_DIALOG";

}
