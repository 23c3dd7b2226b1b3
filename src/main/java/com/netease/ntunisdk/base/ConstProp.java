/*
 * Declares one constants interface that the rest of the SDK shares as a common vocabulary. It
 * holds String constants, most of them valued as their own name, along with int and float codes
 * grouped by topic. Every field of a Java interface is implicitly public, static and final, and
 * each one here is set from a literal, so the compiler inlines the values into the classes that
 * use them. A changed value therefore only reaches classes that are recompiled against this
 * interface. There are no methods and no mutable state, so the only rules are the value sets of
 * the numeric codes.
 */
package com.netease.ntunisdk.base;

/**
 * Because this is an interface and not a final class, a class may implement it to use these names
 * unqualified. Any such class also exposes every field through its own type.
 */
public interface ConstProp {
	// System
    String RATE 		= "rate";
    String UDID 		= "UDID";
    String APP_DATA 	= "app_data";

    /**
     * The value is "UIN", not the field name. Code that builds the key from the literal "UID"
     * would miss it, so always go through the constant.
     */
    String UID 			= "UIN"; //用户ID
    String ORI_DEVICE_ID	= "ORI_DEVICE_ID";
    String DEVICE_ID 		= "DEVICE_ID"; //设备iD
    /**
     * The same pattern as UID applies here: the value ends in "UIN", not "UID".
     */
    String FULL_UID 		= "FULL_UIN"; // 长uid
    String DEVICE_HAS_POST_DATA = "DEVICE_HAS_POST_DATA";
    String DEVICE_IP 		= "DEVICE_IP";
    /**
     * This is a sentinel value, not a key. It is compared against stored device ids rather than
     * used to look one up.
     */
    String INVALID_DEVICE_ID	= "unknown_device";
    String INVALID_UID		= "";
    /**
     * PSEUDO_UID and INVALID_UID hold different literals, so String.equals tells them apart. Use
     * equals rather than ==, because strings read back from storage or parsing are not guaranteed
     * to be the interned literals.
     */
    String PSEUDO_UID		= "0";
    // debug模式
    String DEBUG_MODE		= "DEBUG_MODE";
    /**
     * Only 1 and 0 are defined. A test written as == DEBUG_MODE_TRUE treats any other int, for
     * example 2, as off, while != DEBUG_MODE_FALSE treats the same 2 as on. Keep one form
     * consistently.
     */
    int DEBUG_MODE_TRUE		= 1;
    int DEBUG_MODE_FALSE	= 0;

    // Debug日志
    String DEBUG_LOG		= "DEBUG_LOG";

    // 可回溯的localID
    String CLIENT_LOGIN_SN		= "CLIENT_LOGIN_SN";
    
    String TRANS_ID				= "TRANS_ID";
    
    String GB_DEVICE_ID = "GB_DEVICE_ID";
    
    // 添加gameID
    String GAMEID			= "GAMEID";
    /**
     * This is a separate key per channel. A value stored under GAMEID does not answer a lookup of
     * XM_GAMEID or YY_GAMEID.
     */
    String XM_GAMEID		= "XM_GAMEID";
    String YY_GAMEID        = "YY_GAMEID"; // YY渠道的gameID

    // 增加版本应用名称和游戏名称
    String GAME_VERSION		= "GAME_VERSION";
    String APP_NAME = "APP_NAME";
    String GAME_NAME = "GAME_NAME";
    /**
     * This key is distinct from GAME_VERSION, so the two versions can differ.
     */
    String RESOURCE_VERSION	= "RESOURCE_VERSION";

    // 注册的app信息，用于国内版本
    String APP_VERSION	= "APP_VERSION";
    /**
     * APP_KEY and APP_SECRET are only key names; the file holds no credential values.
     */
    String APP_KEY		= "APP_KEY";
    String APP_SECRET	= "APP_SECRET";
    String APPID		= "APPID";
    String APP_LOCATION	= "APP_LOCATION";
    // 注册的app信息，用于海外版本
    String NOAH_APPID	= "NOAH_APPID";
    String OAID = "OAID";
    /**
     * MSA_OAID and OAID are two distinct keys, so a value stored under one is not visible under
     * the other.
     */
    String MSA_OAID = "MSA_OAID";
    String VAID = "VAID";
    String AAID = "AAID";
    /**
     * The two APPSET keys differ only by the _SCOPE suffix. Keep the suffix when building the key.
     */
    String UNISDK_APPSET_ID = "UNISDK_APPSET_ID";
    String UNISDK_APPSET_ID_SCOPE = "UNISDK_APPSET_ID_SCOPE";
    // 菜单支持方向
    String SCR_ORIENTATION = "SCR_ORIENTATION";
    /**
     * The orientation codes run from 1 to 6 with no 0. An int field that was never assigned reads
     * as 0, which matches none of them, so the caller has to handle that case on its own.
     */
    int E_SO_PORTRAIT 				= 1;
    int E_SO_LANDSCAPE 				= 2;
    int E_SO_LANDSCAPE_REVERSE 		= 3;
    int E_SO_AUTO 					= 4;
    int E_SO_LANDSCAPE_SENSOR 		= 5;
    int E_SO_PORTRAIT_SENSOR 		= 6;

    // 登录状态
    int E_LS_NOT_LOGIN 				= 0;
    int E_LS_LOGIN_OK 				= 1;
    int E_LS_NEED_GS_CONFIRM 		= 2;

    // 回调所在线程
    int LISTENER_CB_CALLER 			= 0;
    int LISTENER_CB_UI 				= 1;
    int LISTENER_CB_GL 				= 2;

    String HIDE_LOADING_UI = "HIDE_LOADING_UI";
    
    // 切换账号与信息
    String BOUND_TYPES				= "BOUND_TYPES"; // 已绑定账号类型
    String BOUND_TYPES_NAME			= "BOUND_TYPES_NAME"; // 已绑定账号类型str
    String BIND_TYPE				= "BIND_TYPE"; // account bind type

    // 防沉迷
    String IS_ANTI_ADDICTION				= "IS_ANTI_ADDICTION";
    String REAL_NAME_VERIFIED				= "REAL_NAME_VERIFIED";
    /**
     * The codes are not ordered by age. REAL_NAME_VERIFIED_AND_STATUS_UNKNOWN is 3, so a range
     * test such as >= REAL_NAME_VERIFIED_18_AND_ABOVE (2) also accepts the unknown state. Compare
     * with equality for each case.
     */
    int REAL_NAME_VERIFIED_NO = 0; // 未实名
    int REAL_NAME_VERIFIED_UNDER_18 = 1; // 实名已进行判定为未成年
    int REAL_NAME_VERIFIED_18_AND_ABOVE = 2; // 判定为成年
    int REAL_NAME_VERIFIED_AND_STATUS_UNKNOWN = 3; // 实名已进行，但用户信息信息尚无返回
    String ENABLE_OVERSEA_CHILD_PROTECT	= "ENABLE_OVERSEA_CHILD_PROTECT";

    //自动超时提醒
    String DISABLE_AUTO_TIMEOUT_ALERT			= "DISABLE_AUTO_TIMEOUT_ALERT";
    String DISABLE_USER_INACTIVED_DIALOG		= "DISABLE_USER_INACTIVED_DIALOG";

    String ENABLE_CHANGE_LOCATION			= "ENABLE_CHANGE_LOCATION";

    String DISABLE_INTERFACE_PROTECTION 	= "DISABLE_INTERFACE_PROTECTION";

    //支持不同的倍率
    String EXCHANGE_RATE		= "EXCHANGE_RATE";
    String EXCHANGE_UNIT		= "EXCHANGE_UNIT";
    //增加国家码
    String COUNTRY_CODE			= "COUNTRY_CODE";

    String CLEAR_FOCUS_WHEN_STARTUP			= "CLEAR_FOCUS_WHEN_STARTUP";
    //禁用 channelOfflineDialog
    String DISABLE_CHANNEL_OFFLINE_DIALOG 	= "DISABLE_CHANNEL_OFFLINE_DIALOG";

    String DISABLE_LOGIN_LIMIT_DIALOG = "DISABLE_LOGIN_LIMIT_DIALOG";
    String DISABLE_ACCOUNT_BLOCKED_DIALOG = "DISABLE_ACCOUNT_BLOCKED_DIALOG";

    String PACKAGE_URL						= "PACKAGE_URL";
    String LOCAL_IP							= "LOCAL_IP";
    //state
    String S_NOT_LOGIN_SESSION				= "not_login";
    String SDK_LOGINING						= "SDK_LOGINING";
    //支付是否有回调
    String HAS_PAY_CB						= "HAS_PAY_CB";
    String PAY_CB_URL						= "PAY_CB_URL";

    // extra 能力标示
    String HAS_3N 		= "HAS_3N";

    String MEDIA_PROJECTION_MANAGER_IN_USE = "MEDIA_PROJECTION_MANAGER_IN_USE";
    /**
     * The mini program type codes are 0, 1 and 2. The release code is 0, which equals an
     * unassigned int.
     */
    int MINIPTOGRAM_TYPE_RELEASE = 0;
    int MINIPROGRAM_TYPE_TEST = 1;
    int MINIPROGRAM_TYPE_PREVIEW = 2;
    // 通用
    String MODE_NO_LOGIN                = "FEATURE_NO_LOGIN";
    String MODE_EXIT_VIEW               = "FEATURE_EXIT_VIEW";
    String MODE_HAS_PAUSE_VIEW          = "FEATURE_HAS_PAUSE_VIEW";
    String MODE_NEED_UNITED_LOGIN       = "FEATURE_NEED_UNITED_LOGIN";
    String MODE_HAS_REALNAME_DIALOG		= "FEATURE_HAS_REALNAME_DIALOG";
    /**
     * Unlike its neighbours, this value keeps the MODE_ prefix. A scan for keys starting with
     * "FEATURE_" would not include it.
     */
    String MODE_HAS_LVU_DIALOG			= "MODE_HAS_LVU_DIALOG";
    /**
     * SKIN_TYPE is the key. The four SKIN_* strings after it are candidate values, each equal to
     * its own name.
     */
    String SKIN_TYPE                    = "SKIN_TYPE";
    String SKIN_DEFAULT                 = "SKIN_DEFAULT";
    String SKIN_CHINESE_BLACK           = "SKIN_CHINESE_BLACK";
    String SKIN_BLACK                   = "SKIN_BLACK";
    String SKIN_CHINESE_WHITE           = "SKIN_CHINESE_WHITE";

    String MODE_HAS_QUERYSKUDETAILS		= "FEATURE_HAS_QUERYSKUDETAILS";
    String MODE_HAS_ACHIEVEMENT         = "FEATURE_HAS_ACHIEVEMENT";
    String MODE_HAS_HELPSHIFT           = "FEATURE_HAS_HELPSHIFT";
    String MODE_HAS_FEEDBACK            = "FEATURE_HAS_FEEDBACK";
    String MODE_HAS_LOGOUT              = "FEATURE_HAS_LOGOUT";
    String MODE_HAS_VERIFYMOBILE        = "FEATURE_HAS_VERIFYMOBILE";
    String MODE_HAS_NGUPHOTO            = "FEATURE_HAS_NGUPHOTO";
    String MODE_HAS_SHOWVIEW            = "FEATURE_HAS_SHOWVIEW";
    /**
     * The *_CALLER_THREAD constants are String keys. They are a different type from the int
     * LISTENER_CB_* codes and never compare equal to them.
     */
    String EXTEND_FUNC_CALLER_THREAD    = "EXTEND_FUNC_CALLER_THREAD";
    /**
     * This key differs from EXTEND_FUNC_CALLER_THREAD only by the _BYTE part, so the two can be
     * set independently.
     */
    String EXTEND_FUNC_BYTE_CALLER_THREAD    = "EXTEND_FUNC_BYTE_CALLER_THREAD";
    String ORDER_CALLER_THREAD          = "ORDER_CALLER_THREAD";
    // 其他接口调用线程
    String LOGIN_CALLER_THREAD          = "LOGIN_CALLER_THREAD";
    String EXIT_CALLER_THREAD           = "EXIT_CALLER_THREAD";
    String CONTINUE_CALLER_THREAD       = "CONTINUE_CALLER_THREAD";
    String CONTROLLER_CALLER_THREAD     = "CONTROLLER_CALLER_THREAD";
    String CODESCANNER_CALLER_THREAD    = "CODESCANNER_CALLER_THREAD";
    String QUEST_CALLER_THREAD          = "QUEST_CALLER_THREAD";
    String RANK_CALLER_THREAD           = "RANK_CALLER_THREAD";
    String VERIFY_CALLER_THREAD         = "VERIFY_CALLER_THREAD";
    String WEBVIEW_CALLER_THREAD        = "WEBVIEW_CALLER_THREAD";
    String WEB_LOGIN_CALLER_THREAD      = "WEB_LOGIN_CALLER_THREAD";
    // social relationship
    String MODE_HAS_FRIEND              = "FEATURE_HAS_FRIEND";
    String MODE_HAS_NEARBY              = "FEATURE_HAS_NEARBY";
    String FRIEND_CALLER_THREAD         = "FRIEND_CALLER_THREAD";
    // share
    String MODE_HAS_SHARE               = "FEATURE_HAS_SHARE";
    String SHARE_CALLER_THREAD          = "SHARE_CALLER_THREAD";
    // content
    String MODE_HAS_ANNOUNCEMENT        = "FEATURE_HAS_ANNOUNCEMENT";
    String MODE_HAS_FAQS                = "FEATURE_HAS_FAQS";
    // conversation
    String MODE_HAS_CONVERSATION        = "FEATURE_HAS_CONVERSATION";
    String LIANYUN                      = "LIANYUN";
    // assist
    String MODE_HAS_QUERYORDER          = "FEATURE_HAS_QUERYORDER";

    String MODE_HAS_CC_RECORD           = "FEATURE_HAS_CCRECORD";
    String MODE_HAS_SWITCH_ACCOUNT      = "FEATURE_HAS_SWITCH_ACCOUNT";
    String MODE_HAS_MANAGER             = "FEATURE_HAS_MANAGER";
    String MODE_HAS_MOREGAME_BTN        = "FEATURE_HAS_MOREGAME_BTN";
    /**
     * The native guest login, guest bind and guest keys are three distinct strings, so enabling
     * one does not imply the others.
     */
    String MODE_HAS_NATIVE_GUEST_LOGIN  = "FEATURE_HAS_NATIVE_GUEST_LOGIN";
    String MODE_HAS_GUEST_BIND          = "FEATURE_HAS_GUEST_BIND"; // 游客绑定
    String MODE_HAS_GUEST               = "FEATURE_HAS_GUEST";
    /**
     * This value has no FEATURE_ prefix, although it sits among the feature keys.
     */
    String NON_MLAND_USER               = "NON_MLAND_USER";
    String MODE_SPECIAL_CHECK_REALNAME  = "FEATURE_SPECIAL_CHECK_REALNAME"; // 特例实名检测
    /**
     * This key differs from MODE_SPECIAL_CHECK_REALNAME. Both have the FEATURE_ prefix but
     * different suffixes.
     */
    String MODE_REAL_NAME  				= "FEATURE_REAL_NAME";
    String MODE_QR_CODE                 = "FEATURE_QR_CODE";
    String MODE_HAS_RANK                = "FEATURE_HAS_RANK"; // 排名
    String MODE_HAS_UNISDK_AGE_UI       = "FEATURE_HAS_UNISDK_AGE_UI";
    String MODE_HAS_INTERFACE_PROTECTION = "FEATURE_HAS_INTERFACE_PROTECTION"; // 接口保护
    String MODE_HAS_SWRVE = "FEATURE_HAS_SWRVE";
    String MODE_HAS_GOOGLEGAMESERVICE = "FEATURE_HAS_GOOGLEGAMESERVICE"; // 谷歌GAME SERVICE
    String NEED_PLAY_GAME_SERVICE = "NEED_PLAY_GAME_SERVICE";
    String SHOW_PROTOCOL_IN_LOGIN = "SHOW_PROTOCOL_IN_LOGIN";

    /**
     * This is a lowercase value rather than an uppercase key name.
     */
    String UNISDKBASE = "unisdkbase";
    /**
     * These UNISDK_*_URL keys are separate from UNISDK_SERVER_URL further down and from
     * SDK_SERVER_URL.
     */
    String UNISDK_CREATEINDEX_URL = "UNISDK_CREATEINDEX_URL";
    String UNISDK_CREATEORDER_URL = "UNISDK_CREATEORDER_URL";
    String UNISDK_DRPF_URL = "UNISDK_DRPF_URL";
    String UNISDK_QUERYORDER_URL = "UNISDK_QUERYORDER_URL";
    String UNISDK_CONSUMEORDER_URL = "UNISDK_CONSUMEORDER_URL";
    String UNISDK_SERVER_MODE = "UNISDK_SERVER_MODE";
    String ENABLE_NAVIGATION_BAR		= "ENABLE_NAVIGATION_BAR";

    // options
    //note: 有多种登陆类型
    String LOGIN_TYPE                   = "LOGIN_TYPE";
    String PRI_SAC                      = "PRI_SAC";
    String PRI_SP                       = "PRI_SP";
    String SERVER_ID                    = "SERVER_ID";
    String USER_ID                      = "USER_ID";
    String USER_KEY                     = "USER_KEY";
    String TIMESTAMP                    = "TIMESTAMP";
    String DERIVE_CHANNEL               = "DERIVE_CHANNEL";
    String PRODUCT_CODE                 = "PRODUCT_CODE";
    String TIMELINE_KEY                 = "TIMELINE_KEY";
    String PRODUCT_LANGUAGE             = "PRODUCT_LANGUAGE";

    // 登录渠道类型
    String AUTH_CHANNEL                 = "AUTH_CHANNEL";
    /**
     * The login channel codes are not contiguous. After 11 comes 13, and after 39 comes 43. Code
     * must not size an array by the largest code or assume every value in the range is assigned.
     * AUTH_UNLOGIN is 0, the value of an unassigned int.
     */
    int AUTH_UNLOGIN                    = 0;
    int AUTH_NATIVE                     = 1;
    int AUTH_GUEST                      = 2;
    int AUTH_WEIBO                      = 3;
    int AUTH_FACEBOOK                   = 4;
    int AUTH_GOOGLE                     = 5;
    int AUTH_MOBILE                     = 6;
    int AUTH_QQ                         = 7;
    int AUTH_WEIXIN                     = 8;
    int AUTH_DUOKU                      = 9;
    int AUTH_91                         = 10;
    int AUTH_BEETALK                    = 11;
    int AUTH_KAKAO                      = 13;
    int AUTH_TWITTER                    = 14;
    int AUTH_DMM                        = 15;
    int AUTH_STEAM                      = 16;
    /**
     * Use the name as it stands. Its partner in the name list is NT_AUTH_NAME_AMAZON.
     */
    int AUTH_AMAZONE                    = 17;
    int AUTH_LINE                       = 18;
    int AUTH_LINE_GAME                  = 19;
    int AUTH_BATTLE                     = 20;
    int AUTH_YIXIN                      = 21;
    int AUTH_PSN                        = 22;
    int AUTH_XIANLIAO                   = 23;
    int AUTH_NINTENDO                   = 24;
    int AUTH_DOUYIN                     = 25;
    int AUTH_MOBILE_NOT_NETEASE         = 26;
    int AUTH_APPLE                      = 27;
    int AUTH_VK                         = 28;
    int AUTH_MOWANG                     = 29;
    int AUTH_URS_OAUTH                  = 30;
    int AUTH_NAVER                      = 31;
    int AUTH_HYDRA_EMAIL                = 32;
    int AUTH_HUAWEI                     = 33;
    int AUTH_TIKTOK                     = 34;
    int AUTH_EMAIL                      = 35;
    int AUTH_DOUYIN_CLOUD_GAME          = 36;
    int AUTH_DISCORD                    = 37;
    int AUTH_PASSPORT                   = 38;
    int AUTH_EPIC                       = 39;
    /**
     * Both AUTH_KK (43) and AUTH_XBOX (44) come after the 40–42 gap, so a loop bounded by
     * AUTH_EPIC (39) would not reach them.
     */
    int AUTH_KK                         = 43;
    int AUTH_XBOX                       = 44;

    // 登录渠道名称
    String NT_AUTH_NAME_91                   = "91";
    String NT_AUTH_NAME_AMAZON               = "amazon";
    String NT_AUTH_NAME_APPLE                = "apple";
    String NT_AUTH_NAME_BATTLE               = "battle";
    String NT_AUTH_NAME_BEETALK              = "beetalk";
    String NT_AUTH_NAME_DISCORD              = "discord";
    String NT_AUTH_NAME_DMM                  = "dmm";
    String NT_AUTH_NAME_DOUYIN               = "douyin";
    /**
     * Some names are camelCase, such as "douyinCloudGame", "mobileNotNetease" and "ursOAuth".
     * Matching is case-sensitive, so "douyincloudgame" would not match.
     */
    String NT_AUTH_NAME_DOUYIN_CLOUD_GAME    = "douyinCloudGame";
    String NT_AUTH_NAME_DUOKU                = "duoku";
    String NT_AUTH_NAME_EMAIL                = "email";
    String NT_AUTH_NAME_EPIC                 = "epic";
    String NT_AUTH_NAME_FACEBOOK             = "facebook";
    String NT_AUTH_NAME_GARENA               = "garena";
    String NT_AUTH_NAME_GOOGLE               = "google";
    String NT_AUTH_NAME_GUEST                = "guest";
    /**
     * The field name mixes case, but the value is all lowercase.
     */
    String NT_AUTH_NAME_GameCenter           = "gamecenter";
    String NT_AUTH_NAME_HUAWEI               = "huawei";
    String NT_AUTH_NAME_HYDRA_EMAIL          = "hydra_email";
    String NT_AUTH_NAME_JOYBOMB              = "joybomb";
    String NT_AUTH_NAME_KAKAO                = "kakao";
    String NT_AUTH_NAME_KK                   = "kk";
    String NT_AUTH_NAME_LINE                 = "line";
    /**
     * The value is "linegame". Use the field as it stands.
     */
    String NT_AUTH_NAME_LINE_GMAE            = "linegame";
    String NT_AUTH_NAME_MOBILE               = "mobile";
    String NT_AUTH_NAME_MOBILE_NOT_NETEASE   = "mobileNotNetease";
    String NT_AUTH_NAME_MOWANG               = "mowang";
    String NT_AUTH_NAME_NATIVE               = "native";
    String NT_AUTH_NAME_NAVER                = "naver";
    String NT_AUTH_NAME_NINTENDO             = "nintendo";
    /**
     * The value is "ospassport", not "passport", so a name built from the field would not match.
     */
    String NT_AUTH_NAME_PASSPORT             = "ospassport";
    String NT_AUTH_NAME_PSN                  = "psn";
    String NT_AUTH_NAME_QQ                   = "qq";
    String NT_AUTH_NAME_STEAM                = "steam";
    String NT_AUTH_NAME_TIKTOK               = "tiktok";
    String NT_AUTH_NAME_TWITTER              = "twitter";
    String NT_AUTH_NAME_UNLOGIN              = "unlogin";
    String NT_AUTH_NAME_URS_OAUTH            = "ursOAuth";
    String NT_AUTH_NAME_VK                   = "vk";
    String NT_AUTH_NAME_WECHAT               = "wechat";
    String NT_AUTH_NAME_WEIBO                = "weibo";
    String NT_AUTH_NAME_XBOX                 = "xbox";
    String NT_AUTH_NAME_XIANLIAO             = "xianliao";
    String NT_AUTH_NAME_YIXIN                = "yixin";

    String PROTOCOL_FINISH_CALLER_THREAD   = "PROTOCOL_FINISH_CALLER_THREAD";
    String ECHOES_SERVERLIST            = "ECHOES_SERVERLIST";
    /**
     * The ECHOES_* keys share one prefix. ECHOES_URL is the key and ECHOES_DEFAULT_URL is a
     * literal address.
     */
    String ECHOES_TID                   = "ECHOES_TID";
    String ECHOES_DUMPID                = "ECHOES_DUMPID";
    String ECHOES_USR_STATUS            = "ECHOES_USR_STATUS";
    String ECHOES_USR_AVATARID          = "ECHOES_USR_AVATARID";
    String ECHOES_APPVER                = "ECHOES_APPVER";
    String ECHOES_CUSTOM_LOG            = "ECHOES_CUSTOM_LOG";
    String ECHOES_URL                   = "ECHOES_URL";
    /**
     * The default address ends with a slash, so a path concatenated after it needs no leading
     * slash.
     */
    String ECHOES_DEFAULT_URL			= "https://echoes.sdk.example/query/"; // 缺省查询域名
    //CD-KEY兑换接口
    String CD_KEY_URL      = "CD_KEY_URL";
    /**
     * This is the key name of the signing key, not the key itself.
     */
    String CD_KEY_SIGN_KEY = "CD_KEY_SIGN_KEY";
    //要傳box那種各平台要使用的值
    String STORE_TYPE = "STORE_TYPE";
    //是否要跳權限
    String PERMISSION_MODE = "PERMISSION_MODE";
    String LAUNCHER_NAME = "LAUNCHER_NAME";
    String USER_TYPE = "USER_TYPE";
    
    // NT specified
    // 增加NT_CDN_SERVER
    String NT_CDN_SERVER = "NT_CDN_SERVER";
    // 回调消息
    String NT_CALLBACK_MESSAGE = "NT_CALLBACK_MESSAGE";
    // 错误码
    String NT_ERROR_CODE = "NT_ERROR_CODE";
    /**
     * NT_ERROR_SUB_CODE is separate from NT_ERROR_CODE, so a caller can read either one alone.
     */
    String NT_ERROR_SUB_CODE = "NT_ERROR_SUB_CODE";
    String NT_OAUTH_ACCESS_TOKEN = "NT_OAUTH_ACCESS_TOKEN";

    // 用户中心内部WEB接口
    String NT_WEB_COUPON			= "NT_WEB_COUPON";
    String NT_WEB_GAME_REVIEW	= "NT_WEB_GAME_REVIEW";
    String NT_WEB_PROMOTION_MAIN	= "NT_WEB_PROMOTION_MAIN";
    String NT_WEB_PROMOTION_EVENT = "NT_WEB_PROMOTION_EVENT";
    String NT_WEB_PROMOTION_ETC= "NT_WEB_PROMOTION_ETC";
    /**
     * The five customer support entries share a prefix but have different suffixes, so a prefix
     * match on "NT_WEB_CUSTOMER_SUPPORT_" selects all five.
     */
    String NT_WEB_CUSTOMER_SUPPORT_HOME		= "NT_WEB_CUSTOMER_SUPPORT_HOME";
    String NT_WEB_CUSTOMER_SUPPORT_INQUIRY	= "NT_WEB_CUSTOMER_SUPPORT_INQUIRY";
    String NT_WEB_CUSTOMER_SUPPORT_HISTORY	= "NT_WEB_CUSTOMER_SUPPORT_HISTORY";
    String NT_WEB_CUSTOMER_SUPPORT_FAQ		= "NT_WEB_CUSTOMER_SUPPORT_FAQ";
    String NT_WEB_CUSTOMER_SUPPORT_GUIDE		= "NT_WEB_CUSTOMER_SUPPORT_GUIDE";
    String NT_WEB_NOTICE_INTRO	= "NT_WEB_NOTICE_INTRO";
    String NT_WEB_NOTICE_INGAME	= "NT_WEB_NOTICE_INGAME";

    String NT_WEB_FREE_CHARGEVIEW	= "NT_WEB_FREE_CHARGEVIEW";
    // 预定义好渠道标签
    String CHANNEL_UNKNOW              = "CHANNEL_UNKNOW";
    String CHANNEL_ID                  = "CHANNEL_ID";
    String CHANNEL_UID                 = "CHANNEL_UID";
    String CHANNEL_EXT_INFO            = "CHANNEL_EXT_INFO";
    //增加cpu信息
    String UNISDKUTILS_GET_CPUNAME		= "UNISDKUTILS_GET_CPUNAME";
    String UNISDKUTILS_GET_CPUMHZ		= "UNISDKUTILS_GET_CPUMHZ";
    String UNISDKUTILS_GET_CPUCORE		= "UNISDKUTILS_GET_CPUCORE";
    // 是否获取当前的root状态
    String UNISDKUTILS_IS_DEVICEROOTED3 = "UNISDKUTILS_IS_DEVICEROOTED3";

    //special channels
    String INNER_MODE_AAS_AUTO_GUESTBIND = "INNER_MODE_AAS_AUTO_GUESTBIND";
    String INNER_MODE_AI_DETECT 		= "INNER_MODE_AI_DETECT";
    String INNER_MODE_ADVERTISING_CHANNEL 		= "INNER_MODE_ADVERTISING_CHANNEL";
    String INNER_MODE_SECOND_CHANNEL 		= "INNER_MODE_SECOND_CHANNEL";
    String INNER_MODE_SECOND_CHANNEL_NO_INIT 		= "INNER_MODE_SECOND_CHANNEL_NO_INIT";
    String INNER_MODE_NO_PAY 		= "INNER_MODE_NO_PAY";
    String INNER_MODE_SPECIAL_LOGIN_CHANNEL = "INNER_MODE_SPECIAL_LOGIN_CHANNEL";
    String NOT_ENABLE_DETECT = "NOT_ENABLE_DETECT";

    // SDK 首次登陆AAS数据域
    String FIRST_LOGIN_REGION				= "FIRST_LOGIN_REGION";
    String LOGIN_STAT					= "LOGIN_STAT";
    String LOGIN_PLUGIN_PRIORITY			= "LOGIN_PLUGIN_PRIORITY";

    //FACEBOOK id
    String FB_UID					= "FB_UID";

    String CP_KEY					= "CP_KEY";
    String USR_NAME					= "USR_NAME";
    String AVATAR_URL				= "AVATAR_URL";
    String CPID                     = "CPID";
    String PURCHASE_REG_SERVER                     = "PURCHASE_REG_SERVER";
    /**
     * The key has extra spaces around the assignment, but its value is the plain field name.
     */
    String PRICE_LOCALE_ID      =  "PRICE_LOCALE_ID";
    // 支付所用类型设置，单机和联机
    String PAYTYPE						= "PAYTYPE";
    /**
     * The payment type codes are 1 and 2 with no 0. An unassigned int field matches neither, so
     * the caller has to handle 0 separately.
     */
    int PAYTYPE_STANDALONE				= 1;
    int PAYTYPE_ONLINE					= 2;
    String PAY_METHOD					= "PAY_METHOD";
    String PAY_TOKEN					= "PAY_TOKEN";
    /**
     * This is the largest finite float, the same as Float.MAX_VALUE. Any finite float price is <=
     * it, and only Float.POSITIVE_INFINITY is larger. NaN compares false both ways, so a check
     * like price > C_MAX_PRICE lets NaN through.
     */
    float C_MAX_PRICE					= 3.4028235E38F;

    String OFFER_ID						= "OFFER_ID";
    String RSA_PUBLIC       			= "RSA_PUBLIC";
    /**
     * PFKEY and PF are distinct keys. "PF" is a prefix of "PFKEY", so prefix matching conflates
     * them.
     */
    String PFKEY					  	= "PFKEY";
    String PF						 	= "PF";

    String SHOW_ORDER_LOADING           = "SHOW_ORDER_LOADING";

    String PACKET_ID			     	= "PACKET_ID";

    // 二级功能模块json字符
    String SDK_SWITCHER_DATA     		= "SDK_SWITCHER_DATA";
    String SDK_SWITCHER_URL     		= "SDK_SWITCHER_URL";
    String SDK_SWITCHER_URL_PROJECT    	= "SDK_SWITCHER_URL_PROJECT";
    /**
     * The two default addresses point to a complete JSON file. The two project addresses below
     * them end with a slash and are bases to append to.
     */
    String SDK_SWITCHER_DEFAULT_URL    	= "https://switcher.sdk.example/feature/query.json";
    String SDK_SWITCHER_DEFAULT_OVERSEA_URL	= "https://switcher.sdk-oversea.example/feature/query.json";
    String SDK_SWITCHER_PROJECT_URL    	= "https://switcher.sdk.example/feature2/";
    String SDK_SWITCHER_PROJECT_OVERSEA_URL	= "https://switcher.sdk-oversea.example/feature2/";

    /**
     * ENGINE_VERSION is a separate key. The int engine codes further down share the ENGINE_
     * prefix.
     */
    String GAME_ENGINE					= "GAME_ENGINE";
    String ENGINE_VERSION				= "ENGINE_VERSION";

    String PUSH_CALLER_THREAD           = "PUSH_CALLER_THREAD";

    // 查询好友的起始下标
    String NT_QUERY_FRIENDS_START_INDEX	= "NT_QUERY_FRIENDS_START_INDEX";
    String NT_QUERY_FRIENDS_COUNT		= "NT_QUERY_FRIENDS_COUNT";
    String NT_QUERY_FRIENDS_TOTAL		= "NT_QUERY_FRIENDS_TOTAL";

    // 查询好友游戏内的起始下标
    String NT_QUERY_FRIENDS_IN_GAME_START_INDEX	= "NT_QUERY_FRIENDS_IN_GAME_START_INDEX";
    String NT_QUERY_FRIENDS_IN_GAME_COUNT		= "NT_QUERY_FRIENDS_IN_GAME_COUNT";
    String NT_QUERY_FRIENDS_IN_GAME_TOTAL		= "NT_QUERY_FRIENDS_IN_GAME_TOTAL";

    String GAS3_UID = "GAS3_UID";
    /**
     * GAS3_UID and GAS_GOODS_CART differ in prefix, with and without the 3.
     */
    String GAS_GOODS_CART = "GAS_GOODS_CART";
    /**
     * SAUTH_STR and SAUTH_JSON are two distinct keys. The AAS and REALNAME response keys are
     * distinct too.
     */
    String SAUTH_STR = "SAUTH_STR";
    String SAUTH_JSON = "SAUTH_JSON";
    String SAUTH_LOGIN_TYPE = "SAUTH_LOGIN_TYPE";
    String SAUTH_RESPONSE_AAS_MSG = "SAUTH_RESPONSE_AAS_MSG";
    String SAUTH_RESPONSE_REALNAME_MSG = "SAUTH_RESPONSE_REALNAME_MSG";
    /**
     * ENABLE_CLIENT_SAUTH, ENABLE_UNI_SAUTH and UNI_SAUTH_FALLBACK are independent switches with
     * different strings.
     */
    String ENABLE_CLIENT_SAUTH = "ENABLE_CLIENT_SAUTH";
    String ENABLE_UNI_SAUTH = "ENABLE_UNI_SAUTH";
    String UNI_SAUTH_FALLBACK = "UNI_SAUTH_FALLBACK";

    String SHOULDSCCPAUSED = "SHOULDSCCPAUSED";

    String START_INTENT_URI	= "START_INTENT_URI";

    //聊天工具
    String SHARE_YIXIN_API	= "SHARE_YIXIN_API";
    String SHARE_QQ_API		= "SHARE_QQ_API";
    String SHARE_WEIBO_API	= "SHARE_WEIBO_API";
    String SHARE_WEIXIN_API = "SHARE_WEIXIN_API";
    String SHARE_XIANLIAO_API = "SHARE_XIANLIAO_API";

    /**
     * The share codes run as 99 (any), then 100–126 without gaps, then 201–203, then 300–314. An
     * offset scheme such as code - 100 only fits 100–126. INSTAGRAM_2 (201) would give 101, which
     * is already WEIXIN_FRIEND's code.
     */
    int NT_SHARE_TYPE_ANY                = 99;
    int NT_SHARE_TYPE_WEIBO              = 100;
    int NT_SHARE_TYPE_WEIXIN_FRIEND      = 101;
    int NT_SHARE_TYPE_WEIXIN_TIMELINE    = 102;
    int NT_SHARE_TYPE_YIXIN_FRIEND       = 103;
    int NT_SHARE_TYPE_YIXIN_TIMELINE     = 104;
    int NT_SHARE_TYPE_QQ                 = 105;
    int NT_SHARE_TYPE_QZONE              = 106;
    int NT_SHARE_TYPE_PLUS               = 107;
    int NT_SHARE_TYPE_FACEBOOK           = 108;
    int NT_SHARE_TYPE_GARENA             = 109;
    int NT_SHARE_TYPE_KAKAO              = 110;
    int NT_SHARE_TYPE_TWITTER            = 111;
    int NT_SHARE_TYPE_ZALO               = 112;
    int NT_SHARE_TYPE_VK                 = 113;
    int NT_SHARE_TYPE_LINE               = 114;
    int NT_SHARE_TYPE_FACEBOOK_MESSENGER = 115;
    int NT_SHARE_TYPE_FACEBOOK_LIKE      = 116;
    int NT_SHARE_TYPE_WEIBO_ATTENTION    = 117;
    int NT_SHARE_TYPE_WEIXIN_ATTENTION   = 118;
    int NT_SHARE_TYPE_NAVER_CAFE         = 119;
    int NT_SHARE_TYPE_WHATSAPP           = 120;
    int NT_SHARE_TYPE_INSTAGRAM          = 121;
    int NT_SHARE_TYPE_YOUTUBE            = 122;
    int NT_SHARE_TYPE_BAIDU_TIEBA        = 123;
    int NT_SHARE_TYPE_GODLIKE_TIMELINE   = 124;
    int NT_SHARE_TYPE_GODLIKE_FRIEND     = 125;
    int NT_SHARE_TYPE_XIAN_LIAO          = 126;
    /**
     * INSTAGRAM_2, TWITTER_2 and LINE_2 (201–203) are distinct from INSTAGRAM (121), TWITTER (111)
     * and LINE (114). A switch must list both values of each pair.
     */
    int NT_SHARE_TYPE_INSTAGRAM_2        = 201;
    int NT_SHARE_TYPE_TWITTER_2          = 202;
    int NT_SHARE_TYPE_LINE_2             = 203;
    /**
     * The 300 block starts here and runs without gaps up to 314 at the end of the list.
     */
    int NT_SHARE_TYPE_LINE_GAME          = 300;
    int NT_SHARE_TYPE_MINI_PROGRAM       = 301;
    int NT_SHARE_TYPE_DOUYIN             = 302;
    int NT_SHARE_TYPE_KUAISHOU           = 303;
    int NT_SHARE_TYPE_KAKAO_STORY        = 304;
    int NT_SHARE_TYPE_TIKTOK             = 305;
    int NT_SHARE_TYPE_TWITTER_LIKE       = 306;
    int NT_SHARE_TYPE_INSTAGRAM_STORY    = 307;
    int NT_SHARE_TYPE_MO_WANG            = 308;//摩旺
	int NT_SHARE_TYPE_BILIBILI           = 309;//Bilibili
    int NT_SHARE_TYPE_DOUYIN_FRIEND      = 310;
    int NT_SHARE_TYPE_WEIXIN_STATUS      = 311;
    int NT_SHARE_TYPE_DISCORD            = 312;
    int NT_SHARE_TYPE_XHS_SHARE          = 313;
    int NT_SHARE_TYPE_SNAPCHAT           = 314;

    /**
     * This is another String caller-thread key, placed apart from the others.
     */
    String LOGOUT_CALLER_THREAD			= "LOGOUT_CALLER_THREAD";
    String SHARE_ERR_CODE                        = "SHARE_ERR_CODE";

    // 用于传多渠道app信息
    String APP_CHANNEL = "APP_CHANNEL"; // app渠道。一个apk多渠道
    String PROJECT_ID = "PROJECT_ID";
    String ORIGIN_APP_CHANNEL			= "ORIGIN_APP_CHANNEL";
    String ORIGIN_CHANNEL				= "ORIGIN_CHANNEL";
    String SOURCE_APP_CHANNEL			= "SOURCE_APP_CHANNEL";
    String SOURCE_PLATFORM				= "SOURCE_PLATFORM";
    String OVERSEA_CHANNEL				= "OVERSEA_CHANNEL";
    /**
     * The two RAW_CODE keys differ only in FF versus LOGIN.
     */
    String UNISDK_FF_CHANNEL_RAW_CODE	= "UNISDK_FF_CHANNEL_RAW_CODE";
    String UNISDK_LOGIN_CHANNEL_RAW_CODE	= "UNISDK_LOGIN_CHANNEL_RAW_CODE";
    /**
     * BASE_VERSION_NAME and BASE_VERSION_CODE are separate keys, unrelated in value to
     * GAME_VERSION or APP_VERSION.
     */
    String BASE_VERSION_NAME        = "BASE_VERSION_NAME";
    String BASE_VERSION_CODE        = "BASE_VERSION_CODE";

    // wifi
    String WIFI_INFO_LIST           = "WIFI_INFO_LIST";


    // 游客帐号绑定信息入参
    String ORIGIN_GUEST_UID         = "ORIGIN_GUEST_UID";
    String ORIGIN_GUEST_SESSION     = "ORIGIN_GUEST_SESSION";

    //============================
    // 国内外策略开关
    String SDK_SERVER_URL           = "SDK_SERVER_URL";
    String SDK_DUMP_URL             = "SDK_DUMP_URL";
    String SDK_ECHOES_URL           = "SDK_ECHOES_URL";
    String SDK_DETECT_URL           = "SDK_DETECT_URL";
    String SDK_UNI_UPDATE_URL       = "SDK_UNI_UPDATE_URL";
    String UPDATE_CHECK_URL         = "UPDATE_CHECK_URL";
    String UPDATE_DOWNLOAD_URL      = "UPDATE_DOWNLOAD_URL";
    String UNISDK_UNIPATCH_CHECK_URL = "UNISDK_UNIPATCH_CHECK_URL";
    String UNISDK_UNIPATCH_LOG_URL  = "UNISDK_UNIPATCH_LOG_URL";
    /**
     * This key sits among the URL keys but holds an interval, not an address.
     */
    String CHECK_ORDER_INTERVAL     = "CHECK_ORDER_INTERVAL";
    String DISABLE_UPLOAD_LOCAL_IP           = "DISABLE_UPLOAD_LOCAL_IP";
    String ENABLE_GOOGE_PLAY_PROMO_CODES           = "ENABLE_GOOGE_PLAY_PROMO_CODES";
    String ENABLE_CLIENT_CHECK_REALNAME           = "ENABLE_CLIENT_CHECK_REALNAME";
    /**
     * JF_LOGIN_AAS_VERSION contains AAS_VERSION as a suffix, so a suffix match on "AAS_VERSION"
     * would match both.
     */
    String JF_LOGIN_AAS_VERSION           = "JF_LOGIN_AAS_VERSION";
    String AAS_VERSION           = "AAS_VERSION";
    String AAS_HOSTID_REGION           = "AAS_HOSTID_REGION";
	String GOODSID_REGION = "GOODSID_REGION";    
    String ONE_PASSID = "ONE_PASSID";
    String DISABLE_UNISDK_UNISAUTH_DIALOG           = "DISABLE_UNISDK_UNISAUTH_DIALOG";
    String RETRIEVE_USER        = "RETRIEVE_USER";
    /**
     * This is the same 1/0 scheme as the debug mode flag. Only these two values are defined for
     * RETRIEVE_USER.
     */
    int RETRIEVE_USER_TRUE      = 1;
    int RETRIEVE_USER_FALSE     = 0;

    /**
     * PAYCODE, FLOW_KEY and FLOW_CODE are independent keys.
     */
    String PAYCODE = "PAYCODE";
    String FLOW_KEY = "FLOW_KEY";
    String FLOW_CODE = "FLOW_CODE";

    // 上报类型
    String UPLOAD_DATA_TYPE					= "UPLOAD_DATA_TYPE";
    String USERINFO_DATATYPE				= "USERINFO_DATATYPE";
    /**
     * These data type codes are ints from 1 to 3, with no 0. The USERINFO_STAGE_* constants
     * further down are Strings, so neither kind compares equal to the other.
     */
    int	   USERINFO_DATATYPE_ENTER_SERVER	= 1; // 进入游戏区服时
    int    USERINFO_DATATYPE_CREATE_ROLE	= 2; // 角色创建时
    int    USERINFO_DATATYPE_LEVEL_UP		= 3; // 角色升级
    /**
     * CREATE_ROLE is a String key, separate from the int USERINFO_DATATYPE_CREATE_ROLE (2) and the
     * String USERINFO_STAGE_CREATE_ROLE.
     */
    String CREATE_ROLE						= "CREATE_ROLE";

    String USERINFO_UID			= "USERINFO_UID";


    //用户名称 and 角色名称(仅游戏内角色选择时)
    String USERINFO_NAME				= "USERINFO_NAME";

    //游戏内等阶信息
    String USERINFO_NUMBER			= "USERINFO_NUMBER";
    /**
     * USERINFO_NUMBER, USERINFO_GRADE and USERINFO_STAGE are three separate keys. USERINFO_STAGE
     * is also the prefix of every USERINFO_STAGE_* value.
     */
    String USERINFO_GRADE				= "USERINFO_GRADE";
    String USERINFO_STAGE				= "USERINFO_STAGE";

  			// 角色性别， 即游戏上的角色，没有些游戏就没有角色的说
    String USERINFO_ROLE_TYPE_NAME      = "USERINFO_ROLE_TYPE_NAME";
    String USERINFO_ROLE_TYPE_ID        = "USERINFO_ROLE_TYPE_ID";

    /**
     * These two values are lowercase with an underscore and no USERINFO_ prefix, so a scan for
     * "USERINFO_" keys skips them.
     */
    String USERINFO_REGION_NAME        = "region_name";
    String USERINFO_REGION_ID          = "region_id";
    /**
     * This key has no relation in value to the two region keys above it.
     */
    String USERINFO_CAPABILITY		   = "USERINFO_CAPABILITY";

    /**
     * USERINFO_ROLE_LEVELMTIME and USERINFO_ROLE_CTIME are distinct keys.
     */
    String USERINFO_ROLE_LEVELMTIME     = "USERINFO_ROLE_LEVELMTIME";
    String USERINFO_ROLE_CTIME          = "USERINFO_ROLE_CTIME";
    String USERINFO_HOSTID				= "USERINFO_HOSTID";
    String USERINFO_HOSTNAME			= "USERINFO_HOSTNAME";

    // 帮派的id, 帮派(公会)名称，帮派(公会)角色id，名称
    String USERINFO_GANG_ID			= "USERINFO_GANG_ID";
    /**
     * Each gang key has a matching menpai key below it, built on the same pattern with a different
     * middle word.
     */
    String USERINFO_GANG_NAME                   = "USERINFO_GANG_NAME";
    String USERINFO_GANG_ROLE_ID		= "USERINFO_GANG_ROLE_ID";
    String USERINFO_GANG_ROLE_NAME              = "USERINFO_GANG_ROLE_NAME";

    // 门派的id, 门派名称，门派角色id，名称
    String USERINFO_MENPAI_ID			= "USERINFO_MENPAI_ID";
    String USERINFO_MENPAI_NAME			= "USERINFO_MENPAI_NAME";
    String USERINFO_MENPAI_ROLE_ID	= "USERINFO_MENPAI_ROLE_ID";
    String USERINFO_MENPAI_ROLE_NAME    = "USERINFO_MENPAI_ROLE_NAME";

    // 角色同所属国家/服务器 及阵营
    String USERINFO_ORG				= "USERINFO_ORG";

    // 角色主要使用的的武器的id或者名称
    String USERINFO_MAIN_WEAPON_ID	= "USERINFO_MAIN_WEAPON_ID";

    // 角色次要使用的的武器id或者名称
    String USERINFO_VICE_WEAPON_ID	= "USERINFO_VICE_WEAPON_ID";

    // 游戏仓库(背包使用)使用各种可计价的"货币"的余额
    String USERINFO_BALANCE			= "USERINFO_BALANCE";

    // 玩家的vip等级或者该角色的等级. 累计充值积分，战场积分
    String USERINFO_VIP				= "USERINFO_VIP";
    String USERINFO_VIP_SCORE						= "USERINFO_VIP_SCORE";
    /**
     * The _2 keys are separate entries from the unsuffixed ones, not aliases for them.
     */
    String USERINFO_RANK_EXP 	= "USERINFO_RANK_EXP";//排位相关的属性
    String USERINFO_RANK_EXP_2 	= "USERINFO_RANK_EXP_2";//排位相关的属性
    String USERINFO_RANK_LEVEL 	= "USERINFO_RANK_LEVEL";//排位相关的属性
    String USERINFO_RANK_LEVEL_2 = "USERINFO_RANK_LEVEL_2";//排位相关的属性
    /**
     * AAS_LANGUAGE is separate from LANGUAGE_CODE and GAME_SELECT_LANGUAGE.
     */
    String AAS_LANGUAGE			= "AAS_LANGUAGE";
    /**
     * This is lowercase, unlike most keys.
     */
    String CURRENCY				= "currency";

    // 游戏内角色经验/升级经验等。方便游戏运营计算角色异动
    String USERINFO_EXP				= "USERINFO_EXP";

    // 游戏内的用户好友信息
	String USERINFO_FRIEND  = "USERINFO_FRIEND";
    
    // 游戏内上传的扩展信息
    String USERINFO_EXT_KEY			= "USERINFO_EXT_KEY";
    /**
     * USERINFO_EXT_KEY and USERINFO_EXT_VALUE are two different keys for a pair of entries.
     */
    String USERINFO_EXT_VALUE		= "USERINFO_EXT_VALUE";

    // 数据上报
    String USERINFO_AID                 = "USERINFO_AID";//玩家账号ID
    String USERINFO_RANKING             = "USERINFO_RANKING";//玩家排名
    String USERINFO_AVG_KD              = "USERINFO_AVG_KD";//玩家平均KD
    String USERINFO_MAX_KD              = "USERINFO_MAX_KD";//玩家最大KD
    String USERINFO_SUM_PAY             = "USERINFO_SUM_PAY";//玩家累计充值
    /**
     * The kill, head, cup and gold keys are all distinct. The _1 and _2 suffixes make separate
     * entries.
     */
    String USERINFO_TOTAL_KILL          = "USERINFO_TOTAL_KILL";
    String USERINFO_TOTAL_HEAD          = "USERINFO_TOTAL_HEAD";
    String USERINFO_BALANCE_ARRAY       = "USERINFO_BALANCE_ARRAY";//游戏币数量
    String USERINFO_CUP_COUNT_1         = "USERINFO_CUP_COUNT_1";
    String USERINFO_CUP_COUNT_2         = "USERINFO_CUP_COUNT_2";
    String USERINFO_GOLD_1              = "USERINFO_GOLD_1";
    String USERINFO_GOLD_2              = "USERINFO_GOLD_2";
    /**
     * The stage markers are String values. Two more are defined further down, after the floating
     * button block.
     */
    String USERINFO_STAGE_CHOOSE_SERVER		= "USERINFO_STAGE_CHOOSE_SERVER";		// 选服界面
    String USERINFO_STAGE_CREATE_ROLE		= "USERINFO_STAGE_CREATE_ROLE";		// 创建角色
    String USERINFO_STAGE_ENTER_SERVER		= "USERINFO_STAGE_ENTER_SERVER";		// 游戏服
    String USERINFO_STAGE_ENTER_MAIN		= "USERINFO_STAGE_ENTER_MAIN";			// 游戏主界面
    String USERINFO_STAGE_LEVEL_UP			= "USERINFO_STAGE_LEVEL_UP";			// 游戏升级
    String USERINFO_STAGE_PAY				= "USERINFO_STAGE_PAY";					// 游戏内埋点

    /**
     * The month type values are the Strings "1", "2" and "0", not ints. An Integer 1 is not equal
     * to "1", so compare against the constant with String.equals.
     */
    String MONTHTYPE					= "MONTHTYPE";
    String MONTHTYPE_SUBMONTH			= "1";
    String MONTHTYPE_UNSUBMONTH 		= "2";
    String MONTHTYPE_OTHER      		= "0";

    /**
     * USERINFO_MAX_CK stands alone, with no suffix variants.
     */
    String USERINFO_MAX_CK					= "USERINFO_MAX_CK";

    // 用户资料
    String UAGE = "UAGE";
    String UBIRTHDAY = "UBIRTHDAY";
    String UEMAIL = "UEMAIL";
    String UGENDER = "UGENDER";
    String UHOMETOWN = "UHOMETOWN";

    //第三方渠道id
    String QQ_APPID = "QQ_APPID";
    String WX_APPID = "WX_APPID";
    String WX_APP_KEY = "WX_APP_KEY";
    String QQ_APP_KEY = "QQ_APP_KEY";
    String QQ_APP_ID = "QQ_APP_ID";
    /**
     * The DK_ and DOUYIN_ keys follow the same key and id pattern as the QQ_ and WX_ ones.
     */
    String DK_APPID = "DK_APPID";
    String DK_APP_KEY = "DK_APP_KEY";
    String DOUYIN_CLIENT_KEY = "DOUYIN_CLIENT_KEY";

    /**
     * FORUM_URL and FORUM_TITLE are a separate pair of keys.
     */
    String FORUM_URL   = "FORUM_URL";
    String FORUM_TITLE = "FORUM_TITLE";

    String PROXYSERVER_ADDRESS = "PROXYSERVER_ADDRESS";

    /**
     * These codes are written in hex. In decimal they are 39, 9, 60, 37, 7, 38 and 8, all
     * different from each other, so == tells each one apart.
     */
    int COLLECT_SDKPAY_SUCC  = 0x27;
    int COLLECT_SDKPAY_FAIL  = 0x09;
    int COLLECT_SDKINIT_BEGIN  = 0x3C;
    int COLLECT_SDKINIT_SUCC  = 0x25;
    int COLLECT_SDKINIT_FAIL  = 0x07;
    int COLLECT_SDKLOGIN_SUCC  = 0x26;
    int COLLECT_SDKLOGIN_FAIL  = 0x08;

    //支持扩展的不同类型的splash.
    String SPLASH_TYPE = "SPLASH_TYPE";
    /**
     * The splash type codes are 1 and 2, and the scale type codes are 0 and 1. The scale code 0
     * equals an unassigned int.
     */
    int SPLASH_TYPE_PNG = 1;
    int SPLASH_TYPE_MEDIA  = 2;   
    String SPLASH_PNG_SCALE_TYPE = "SPLASH_PNG_SCALE_TYPE";
    int SPLASH_PNG_CENTER_INSIDE = 0;
    int SPLASH_PNG_CENTER_CROP = 1;

    /**
     * HAS_SPLASH and NOT_HAS_SPLASH use the same 1/0 scheme as DEBUG_MODE.
     */
    int HAS_SPLASH = 1;
    int NOT_HAS_SPLASH = 0;

    String FLOATBTN_CLOSED = "FLOATBTN_CLOSED";

    /**
     * The welcome window codes are 0 to 2. The default type 0 also matches an unassigned int.
     */
    String WELCOME_WINDOW_TYPE = "WELCOME_WINDOW_TYPE";
    int WELCOME_WINDOW_TYPE_DEFAULT = 0; // 显示加载
    int WELCOME_WINDOW_TYPE_TOAST = 1; // 显示普通toast
    int WELCOME_WINDOW_TYPE_NONE = 2; // 不显示任何东西

    String SPLASH = "SPLASH";
    /**
     * SPLASH_TIME, SPLASH_SECOND, SPLASH_STAY_TIME and SPLASH_SECOND_MAXTIME further down are four
     * distinct keys.
     */
    String SPLASH_TIME = "SPLASH_TIME";

    String SPLASH_SECOND = "SPLASH_SECOND";

    //声明splash的最长停留时间
    String SPLASH_STAY_TIME = "SPLASH_STAY_TIME";

    /**
     * GUEST_BIND_JSON and GAME_UID are independent keys. GAME_UID is separate from UID.
     */
    String GUEST_BIND_JSON = "GUEST_BIND_JSON";
    String GAME_UID			= "GAME_UID";
    //动态切换渠道后的session
    String SESSION			= "SESSION";
    //动态切换渠道登陆情况
    String LOGIN_CHANNEL	= "LOGIN_CHANNEL";

    //游客信息恢复码
    String GUEST_RECOVERY_CODE = "GUEST_RECOVERY_CODE";
    String UNISDK_LBS_URL = "UNISDK_LBS_URL";
    /**
     * This value uses hyphens, unlike the underscore in the field name. It is compared exactly as
     * written.
     */
    String X_LBS_TOKEN = "X-LBS-TOKEN";

    /**
     * The engine codes run from 0 to 3. ENGINE_COCOS is 0, so an unassigned int reads as that
     * engine.
     */
    int ENGINE_COCOS = 0;
    int ENGINE_UNITY3D = 1;
    int ENGINE_NEOX = 2;
    int ENGINE_UNREAL = 3;

    String LEAVE_SDK_CALLER_THREAD = "LEAVE_SDK_CALLER_THREAD";
    String PLATFORM_KEY					= "PLATFORM_KEY";
    /**
     * UNISDK_DEVICE_ID and UNISDK_FIRST_DEVICE_ID differ from DEVICE_ID and ORI_DEVICE_ID. All
     * four are separate keys.
     */
    String UNISDK_DEVICE_ID			= "UNISDK_DEVICE_ID";
    String UNISDK_FIRST_DEVICE_ID	= "UNISDK_FIRST_DEVICE_ID";
    String NO_ANDROIDID				= "NO_ANDROIDID";
    /**
     * ORI_ADVERTISING_ID and ENABLE_FAKE_ABOUT_ID are independent keys.
     */
    String ORI_ADVERTISING_ID		= "ORI_ADVERTISING_ID";
    String ENABLE_FAKE_ABOUT_ID		= "ENABLE_FAKE_ABOUT_ID";
    //全量上报所需参数
    String PRODUCT_NAME_PREFIX      = "PRODUCT_NAME_PREFIX";
    String SDK_NAME                 = "SDK_NAME";
    String SEND_UNISDK_VERSION      = "SEND_UNISDK_VERSION";

    /**
     * The NT_COMPACT_* values drop the NT_ prefix. For example, the value here is
     * "COMPACT_SHOW_AGREE_LINE", so use the constant and not the field name.
     */
    String NT_COMPACT_SHOW_AGREE_LINE = "COMPACT_SHOW_AGREE_LINE"; // 兼容服协议链接文字
    String NT_COMPACT_AGREE_LINE_TEXT = "COMPACT_AGREE_LINE_TEXT"; // 兼容服协议链接文字
    String NT_COMPACT_URL = "COMPACT_URL"; // 兼容服协议链接 URL
    String NT_COMPACT_LAN = "COMPACT_LAN"; // 兼容服语言

    /**
     * RSA_PRIVATE and BUOY_PRIVATEKEY are key names only. RSA_PRIVATE is paired by name with
     * RSA_PUBLIC above.
     */
    String RSA_PRIVATE = "RSA_PRIVATE";
    String BUOY_PRIVATEKEY = "BUOY_PRIVATEKEY";

    /**
     * WECHAT_APP_KEY differs from WX_APP_KEY, even though both name the same platform.
     */
    String WECHAT_APP_KEY     = "WECHAT_APP_KEY";
    String WEIBO_APP_KEY      = "WEIBO_APP_KEY";
    /**
     * The three WEIBO_ redirect and SSO keys are distinct from WEIBO_APP_KEY.
     */
    String WEIBO_REDIRECT_URI		  = "WEIBO_REDIRECT_URI";
    String WEIBO_SSO_APP_KEY		  = "WEIBO_SSO_APP_KEY";
    String WEIBO_SSO_URL		  = "WEIBO_SSO_URL";

    // 跳过SSO检测
    String SHIP_DEVICECHECK_OF_SELECTPLATFORM = "SHIP_DEVICECHECK_OF_SELECTPLATFORM";
    String SHIP_DOUYIN_SSO_CHECK      = "SHIP_DOUYIN_SSO_CHECK";
    String SHIP_QQ_SSO_CHECK          = "SHIP_QQ_SSO_CHECK";
    String SHIP_SINAWEIBO_SSO_CHECK   = "SHIP_SINAWEIBO_SSO_CHECK";
    String SHIP_WEIXIN_SSO_CHECK      = "SHIP_WEIXIN_SSO_CHECK";
    String SHIP_XIANLIAO_SSO_CHECK    = "SHIP_XIANLIAO_SSO_CHECK";
    String SHIP_YIXIN_SSO_CHECK       = "SHIP_YIXIN_SSO_CHECK";

    // 外部登录入口开关
    String ENABLE_EXLOGIN_FACEBOOK    = "ENABLE_EXLOGIN_FACEBOOK";
    /**
     * Use this name as it stands. It is distinct from ENABLE_EXLOGIN_GOOGLEPLUS.
     */
    String ENABLE_EXLOGIN_GOOGL       = "ENABLE_EXLOGIN_GOOGL";
    String ENABLE_EXLOGIN_GOOGLEPLUS  = "ENABLE_EXLOGIN_GOOGLEPLUS";
    String ENABLE_EXLOGIN_GUEST       = "ENABLE_EXLOGIN_GUEST";
    String ENABLE_EXLOGIN_GUEST_NEW   = "ENABLE_EXLOGIN_GUEST_NEW";
    String ENABLE_EXLOGIN_LINE        = "ENABLE_EXLOGIN_LINE";
    String ENABLE_EXLOGIN_MOBILE      = "ENABLE_EXLOGIN_MOBILE";
    String ENABLE_EXLOGIN_MOBILE_NEW  = "ENABLE_EXLOGIN_MOBILE_NEW";
    String ENABLE_EXLOGIN_NATIVE      = "ENABLE_EXLOGIN_NATIVE";
    String ENABLE_EXLOGIN_QQ          = "ENABLE_EXLOGIN_QQ";
    String ENABLE_EXLOGIN_WECHAT      = "ENABLE_EXLOGIN_WECHAT";
    String ENABLE_EXLOGIN_WEIBO       = "ENABLE_EXLOGIN_WEIBO";
    String ENABLE_EXLOGIN_WEIBO_NEW   = "ENABLE_EXLOGIN_WEIBO_NEW";

    // value define
    String PAY_UNIONPAY= "unionpay";
    String PAY_ALIPAY = "alipay";
    String PAY_ALIPAYQR = "alipayqr";
    String PAY_WEIXINPAY = "weixinpay";
    String PAY_WEIXINPAYQR = "weixinpayqr";
    /**
     * This one entry is an int among String values. It cannot be used where a String payment
     * method is compared, and String.equals against it always returns false.
     */
    int    PAY_COOLPAD = 6;
    String PAY_EPAY = "epay";
    String PAY_BANKCARD = "bankcard";
    String PAY_MOBILECARD = "mobilecard";
    String PAY_SMSPAY = "smspay";
    String PAY_ECARD = "ecard";
    String PAY_TENPAY = "tenpay";
    String PAY_TENPAYQR = "tenpayqr";
    String PAY_YUNSHANFUPAY = "yunshanfu";

    // 运营商
    String CCTYPE_CMCC = "CCTYPE_CMCC";
    String CCTYPE_CTCC = "CCTYPE_CTCC";
    String CCTYPE_CUCC = "CCTYPE_CUCC";
    String CCTYPE_UNKNOW = "CCTYPE_UNKNOW";
    String CMCC_PAYTYPE_URL = "CMCC_PAYTYPE_URL";
    String DEFAULT_CMCC_PAYTYPE = "DEFAULT_CMCC_PAYTYPE";
    String REQUEST_CMCC_PAYTYPE = "REQUEST_CMCC_PAYTYPE";

    //支付成功的跳转起始界面
    String SUCCESS_ACTIVITY_CALSSS = "SUCCESS_ACTIVITY_CALSSS";
    String DOMAIN= "DOMAIN";
    String EB = "EB";

    //支持从游戏内配置不同type 的splash的背景颜色
    String SPLASH_COLOR				= "SPLASH_COLOR";
    String OVERSEA_PROJECT 			= "OVERSEA_PROJECT";
    String CPCODE 					= "CPCODE";

    /**
     * The two DEEP_LINK keys differ in suffix. DEEP_LINK_FROM_LAUNCH is not a prefix of
     * DEEP_LINK_WHOLE_URI.
     */
    String EXTERNAL_OP_LIST 			= "EXTERNAL_OP_LIST";
    String EXTERNAL_CHANNEL 			= "EXTERNAL_CHANNEL";
    String DEEP_LINK_FROM_LAUNCH 			= "DEEP_LINK_FROM_LAUNCH";
    String DEEP_LINK_WHOLE_URI          = "DEEP_LINK_WHOLE_URI";

    String CODE_SCANNER_PAY_URL			= "CODE_SCANNER_PAY_URL";
    String ENABLE_CHANNEL_QRCODESCANNER	= "ENABLE_CHANNEL_QRCODESCANNER";
    String UNISDK_QRCODE_FILE			= "UNISDK_QRCODE_FILE";
    /**
     * SDK_WHO_REQ_URL is the shortest of the three. It is not a prefix of the WHOAMI keys, since
     * "WHO_" differs from "WHOAMI".
     */
    String SDK_WHO_REQ_URL			= "SDK_WHO_REQ_URL";			// who changeGPS 服务器地址
    String SDK_WHOAMI_REQ_URL		= "SDK_WHOAMI_REQ_URL";
    String SDK_WHOAMI_BGP_REQ_URL	= "SDK_WHOAMI_BGP_REQ_URL";		// whoami 检测，二线运营商域名
    /**
     * ENABLE_NEW_HASLOGIN and NT_LINE_ERROR_CODE are unrelated keys.
     */
    String ENABLE_NEW_HASLOGIN			= "ENABLE_NEW_HASLOGIN";
    String NT_LINE_ERROR_CODE = "NT_LINE_ERROR_CODE";

    String PROTOCOL_IN_LOGIN_SRC = "PROTOCOL_IN_LOGIN_SRC";

    /**
     * Each JF_*_URL key has an OVERSEA counterpart further down. JF_AIM_INFO and JF_AIM_INFO_2 are
     * separate entries.
     */
    String JF_CLIENT_LOG_URL =  "JF_CLIENT_LOG_URL";
    String JF_OPEN_LOG_URL  =  "JF_OPEN_LOG_URL";
    String JF_PAY_LOG_URL = "JF_PAY_LOG_URL";
    String JF_AIM_INFO  =  "JF_AIM_INFO";
    String JF_LOG_KEY  =  "JF_LOG_KEY";
    String JF_GAMEID  =  "JF_GAMEID";
    String JF_CLIENT_KEY = "JF_CLIENT_KEY";
    String JF_AIM_INFO_2 = "JF_AIM_INFO_2";
    String JF_OVERSEA_CLIENT_LOG_URL =  "JF_OVERSEA_CLIENT_LOG_URL";
    String JF_OVERSEA_OPEN_LOG_URL  =  "JF_OVERSEA_OPEN_LOG_URL";
    String JF_OVERSEA_PAY_LOG_URL = "JF_OVERSEA_PAY_LOG_URL";

    //悬浮框配置
    String FLOAT_BTN_POS = "FLOAT_BTN_POS";
    int FLOAT_BTN_POS_LEFT_TOP = 1;
    int FLOAT_BTN_POS_LEFT_CENTER = 2;
    int FLOAT_BTN_POS_LEFT_BOTTOM = 3;
    int FLOAT_BTN_POS_RIGHT_TOP = 4;
    int FLOAT_BTN_POS_RIGHT_CENTER = 5;
    int FLOAT_BTN_POS_RIGHT_BOTTOM = 6;
    int FLOAT_BTN_POS_CENTER_TOP = 7;
    int FLOAT_BTN_POS_CENTER_BOTTOM = 8;

    /**
     * These two stage values sit apart from the main USERINFO_STAGE_* block. Keep the spelling of
     * USERINFO_STAGE_PAY_SUCESS, since the value is compared exactly.
     */
    String USERINFO_STAGE_LEAVE_SERVER      = "USERINFO_STAGE_LEAVE_SERVER";
    String USERINFO_STAGE_PAY_SUCESS        = "USERINFO_STAGE_PAY_SUCESS";

    // sdc监控
    String SDC_LOG_DEVICE_MODEL     = "SDC_LOG_DEVICE_MODEL";
    String SDC_LOG_DEVICE_WIDTH     = "SDC_LOG_DEVICE_WIDTH";
    String SDC_LOG_DEVICE_HEIGHT    = "SDC_LOG_DEVICE_HEIGHT";
    String SDC_LOG_OS_NAME          = "SDC_LOG_OS_NAME";
    String SDC_LOG_OS_VER           = "SDC_LOG_OS_VER";
    String SDC_LOG_SYSTEMLANGUAGE	   = "SDC_LOG_SYSTEMLANGUAGE";
    String SDC_LOG_CPU_CORE	   = "SDC_LOG_CPU_CORE";
    String SDC_LOG_CPU_MHZ	   = "SDC_LOG_CPU_MHZ";
    String SDC_LOG_CPU_CURFREQ	   = "SDC_LOG_CPU_CURFREQ";
    String SDC_LOG_CPU_NAME	   = "SDC_LOG_CPU_NAME";
    String SDC_LOG_SIM_COUNTRY      = "SDC_LOG_SIM_COUNTRY";
    String SDC_LOG_UDID             = "SDC_LOG_UDID";
    String SDC_LOG_MAC_ADDR         = "SDC_LOG_MAC_ADDR";
    String SDC_LOG_MOBILE_SDKVERSION= "SDC_LOG_MOBILE_SDKVERSION";
    String SDC_LOG_MOBILE_MANUFACTURER     = "SDC_LOG_MOBILE_MANUFACTURER";
    String SDC_LOG_MOBILE_MODEL    = "SDC_LOG_MOBILE_MODEL";
    String SDC_LOG_MOBILE_BRAND    = "SDC_LOG_MOBILE_BRAND";
    String SDC_LOG_APP_ISP    = "SDC_LOG_APP_ISP";
    String SDC_LOG_APP_NETWORK    = "SDC_LOG_APP_NETWORK";
    String SDC_LOG_APP_PACKAGENAME = "SDC_LOG_APP_PACKAGENAME";
    String SDC_LOG_APP_VERSIONCODE   = "SDC_LOG_APP_VERSIONCODE";
    String SDC_LOG_APP_VER  = "SDC_LOG_APP_VER";
    String SDC_LOG_APP_CHANNEL = "SDC_LOG_APP_CHANNEL";
    /**
     * This URL key shares the SDC_ prefix but not the SDC_LOG_ prefix, so a scan for "SDC_LOG_"
     * leaves it out.
     */
    String SDC_DEVICE_INFO_URL = "SDC_DEVICE_INFO_URL"; // 设备信息上报URL

    // 设备信息
    String EXTRA_DEVICE_INFO = "EXTRA_DEVICE_INFO";
    /**
     * The four lines starting here are literal addresses in domestic and oversea pairs. The CDN
     * pair ends with a slash, and the POST pair does not.
     */
    String DEVICE_INFO_CDN_URL = "https://update.sdk.example/ngdevice/";
    String DEVICE_INFO_CDN_OVERSEA_URL = "https://update.sdk-oversea.example/ngdevice/";
    String DEVICE_INFO_POST_URL = "https://dump.sdk.example/device";
    String DEVICE_INFO_POST_OVERSEA_URL = "https://dump.sdk-oversea.example/device";
    /**
     * The status codes are 0 for success and -1 for failure. A test like result >= 0 and one like
     * result == DEVICE_INFO_SUCCESS agree only while these are the only two values.
     */
    int DEVICE_INFO_SUCCESS = 0;
    int DEVICE_INFO_FAIL = -1;
    /**
     * The DEVICE_INFO_* keys share one prefix. The *_SUPPORT_* group names sensor and feature
     * checks.
     */
    String DEVICE_INFO_ARCH_TYPE = "DEVICE_INFO_ARCH_TYPE";
    String DEVICE_INFO_AVAILABLE_INTERNAL_MEMORY = "DEVICE_INFO_AVAILABLE_INTERNAL_MEMORY";
    String DEVICE_INFO_BOARD = "DEVICE_INFO_BOARD";
    String DEVICE_INFO_CPU_CORES_COUNT = "DEVICE_INFO_CPU_CORES_COUNT";
    String DEVICE_INFO_CPU_MAX_FREQ_KHZ = "DEVICE_INFO_CPU_MAX_FREQ_KHZ";
    String DEVICE_INFO_CPU_MIN_FREQ_KHZ = "DEVICE_INFO_CPU_MIN_FREQ_KHZ";
    String DEVICE_INFO_CPU_NAME = "DEVICE_INFO_CPU_NAME";
    String DEVICE_INFO_CPU_TYPE = "DEVICE_INFO_CPU_TYPE";
    String DEVICE_INFO_FINGERPRINT = "DEVICE_INFO_FINGERPRINT";
    String DEVICE_INFO_FREE_MEMORY = "DEVICE_INFO_FREE_MEMORY";
    String DEVICE_INFO_GL_RENDERER = "DEVICE_INFO_GL_RENDERER";
    String DEVICE_INFO_GL_VENDOR = "DEVICE_INFO_GL_VENDOR";
    String DEVICE_INFO_GL_VERSION = "DEVICE_INFO_GL_VERSION";
    String DEVICE_INFO_HARDWARE = "DEVICE_INFO_HARDWARE";
    String DEVICE_INFO_IS_ROOT = "DEVICE_INFO_IS_ROOT";
    String DEVICE_INFO_IS_SUPPORT_ACCELEROMETER = "DEVICE_INFO_IS_SUPPORT_ACCELEROMETER";
    String DEVICE_INFO_IS_SUPPORT_AMBIENT_TEMPERATURE = "DEVICE_INFO_IS_SUPPORT_AMBIENT_TEMPERATURE";
    String DEVICE_INFO_IS_SUPPORT_FEATURE_NFC = "DEVICE_INFO_IS_SUPPORT_FEATURE_NFC";
    String DEVICE_INFO_IS_SUPPORT_FEATURE_NFC_HOST_CARD_EMULATION = "DEVICE_INFO_IS_SUPPORT_FEATURE_NFC_HOST_CARD_EMULATION";
    String DEVICE_INFO_IS_SUPPORT_GAME_ROTATION_VECTOR = "DEVICE_INFO_IS_SUPPORT_GAME_ROTATION_VECTOR";
    String DEVICE_INFO_IS_SUPPORT_GEOMAGNETIC_ROTATION_VECTOR = "DEVICE_INFO_IS_SUPPORT_GEOMAGNETIC_ROTATION_VECTOR";
    String DEVICE_INFO_IS_SUPPORT_GRAVITY = "DEVICE_INFO_IS_SUPPORT_GRAVITY";
    String DEVICE_INFO_IS_SUPPORT_GYROSCOPE = "DEVICE_INFO_IS_SUPPORT_GYROSCOPE";
    String DEVICE_INFO_IS_SUPPORT_GYROSCOPE_UNCALIBRATED = "DEVICE_INFO_IS_SUPPORT_GYROSCOPE_UNCALIBRATED";
    String DEVICE_INFO_IS_SUPPORT_HEART_RATE = "DEVICE_INFO_IS_SUPPORT_HEART_RATE";
    String DEVICE_INFO_IS_SUPPORT_LIGHT = "DEVICE_INFO_IS_SUPPORT_LIGHT";
    String DEVICE_INFO_IS_SUPPORT_LINEAR_ACCELERATION = "DEVICE_INFO_IS_SUPPORT_LINEAR_ACCELERATION";
    String DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD = "DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD";
    String DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD_UNCALIBRATED = "DEVICE_INFO_IS_SUPPORT_MAGNETIC_FIELD_UNCALIBRATED";
    String DEVICE_INFO_IS_SUPPORT_ORIENTATION = "DEVICE_INFO_IS_SUPPORT_ORIENTATION";
    String DEVICE_INFO_IS_SUPPORT_PICK_UP_GESTURE = "DEVICE_INFO_IS_SUPPORT_PICK_UP_GESTURE";
    String DEVICE_INFO_IS_SUPPORT_PRESSURE = "DEVICE_INFO_IS_SUPPORT_PRESSURE";
    String DEVICE_INFO_IS_SUPPORT_PROXIMITY = "DEVICE_INFO_IS_SUPPORT_PROXIMITY";
    String DEVICE_INFO_IS_SUPPORT_RELATIVE_HUMIDITY = "DEVICE_INFO_IS_SUPPORT_RELATIVE_HUMIDITY";
    String DEVICE_INFO_IS_SUPPORT_ROTATION_VECTOR = "DEVICE_INFO_IS_SUPPORT_ROTATION_VECTOR";
    String DEVICE_INFO_IS_SUPPORT_SIGNIFICANT_MOTION = "DEVICE_INFO_IS_SUPPORT_SIGNIFICANT_MOTION";
    String DEVICE_INFO_IS_SUPPORT_STEP_COUNTER = "DEVICE_INFO_IS_SUPPORT_STEP_COUNTER";
    String DEVICE_INFO_IS_SUPPORT_STEP_DETECTOR = "DEVICE_INFO_IS_SUPPORT_STEP_DETECTOR";
    String DEVICE_INFO_IS_SUPPORT_TILT_DETECTOR = "DEVICE_INFO_IS_SUPPORT_TILT_DETECTOR";
    String DEVICE_INFO_IS_SUPPORT_WAKE_GESTURE = "DEVICE_INFO_IS_SUPPORT_WAKE_GESTURE";
    String DEVICE_INFO_MANUFACTURER = "DEVICE_INFO_MANUFACTURER";
    String DEVICE_INFO_MODEL = "DEVICE_INFO_MODEL";
    String DEVICE_INFO_PERFORMANCE_SCORE = "DEVICE_INFO_PERFORMANCE_SCORE";
    /**
     * The value is the previous key plus a trailing underscore, and RANGE adds more after that. A
     * startsWith test on the line above would match all three keys, so compare whole strings.
     */
    String DEVICE_INFO_PERFORMANCE_SCORE_ = "DEVICE_INFO_PERFORMANCE_SCORE_";
    String DEVICE_INFO_PERFORMANCE_SCORE_RANGE = "DEVICE_INFO_PERFORMANCE_SCORE_RANGE";
    String DEVICE_INFO_RELEASE = "DEVICE_INFO_RELEASE";
    String DEVICE_INFO_ROM_VERSION = "DEVICE_INFO_ROM_VERSION";
    String DEVICE_INFO_RO_BOARD_PLATFORM = "DEVICE_INFO_RO_BOARD_PLATFORM";
    String DEVICE_INFO_SCREEN_DPI = "DEVICE_INFO_SCREEN_DPI";
    String DEVICE_INFO_SCREEN_INCH = "DEVICE_INFO_SCREEN_INCH";
    String DEVICE_INFO_SCREEN_PIXEL = "DEVICE_INFO_SCREEN_PIXEL";
    String DEVICE_INFO_SCREEN_RESOLUTION = "DEVICE_INFO_SCREEN_RESOLUTION";
    String DEVICE_INFO_SDK_INT = "DEVICE_INFO_SDK_INT";
    /**
     * The 32-bit, 64-bit and combined ABI keys are three distinct entries.
     */
    String DEVICE_INFO_SUPPORTED_32_BIT_ABIS = "DEVICE_INFO_SUPPORTED_32_BIT_ABIS";
    String DEVICE_INFO_SUPPORTED_64_BIT_ABIS = "DEVICE_INFO_SUPPORTED_64_BIT_ABIS";
    String DEVICE_INFO_SUPPORTED_ABIS = "DEVICE_INFO_SUPPORTED_ABIS";
    String DEVICE_INFO_TOTAL_INTERNAL_MEMORY = "DEVICE_INFO_TOTAL_INTERNAL_MEMORY";
    String DEVICE_INFO_TOTAL_MEMORY = "DEVICE_INFO_TOTAL_MEMORY";
    String DEVICE_INFO_WEBVIEW_INFO = "DEVICE_INFO_WEBVIEW_INFO";
    String DEVICE_INFO_XDPI_YDPI = "DEVICE_INFO_XDPI_YDPI";

    // CC录屏
    String CC_DEFAULT_FPS = "CC_DEFAULT_FPS";
    /**
     * The performance codes are -1, 0 and 1. A test written as >= CC_PERFORMANCE_GOOD also accepts
     * CC_PERFORMANCE_SOSO (1), so test for equality.
     */
    String CC_PERFORMANCE = "CC_PERFORMANCE";
    int CC_PERFORMANCE_NOT_SUPPORT = -1;
    int CC_PERFORMANCE_GOOD = 0;
    int CC_PERFORMANCE_SOSO = 1;
    /**
     * CC_SHOW_FPS_SETTING and CC_WINDOW_STATE are separate keys from CC_DEFAULT_FPS.
     */
    String CC_SHOW_FPS_SETTING = "CC_SHOW_FPS_SETTING";
    String CC_WINDOW_STATE = "CC_WINDOW_STATE";

    String GAME_SUPPORT_LANGUAGE = "GAME_SUPPORT_LANGUAGE";
    /**
     * The language codes are uppercase Strings, and matching is case-sensitive, so "en" does not
     * equal "EN". ZH_HK, ZH_TW and ZH_HANT are three different values, even though their comments
     * match.
     */
    String LANGUAGE_CODE = "LANGUAGE_CODE";
    /**
     * AUTO is one more value in the same set as the language codes, not a language itself.
     */
    String LANGUAGE_CODE_AUTO = "AUTO";
    String LANGUAGE_CODE_EN = "EN"; // 英语
    String LANGUAGE_CODE_ZH_CN = "ZH_CN"; // 简体
    String LANGUAGE_CODE_ZH_HK = "ZH_HK"; // 繁体
    String LANGUAGE_CODE_ZH_TW = "ZH_TW"; // 繁体
    String LANGUAGE_CODE_ZH_HANS = "ZH_HANS"; // 简体
    String LANGUAGE_CODE_ZH_HANT = "ZH_HANT"; // 繁体
    String LANGUAGE_CODE_KO = "KO"; // 韩语
    String LANGUAGE_CODE_JA = "JA"; // 日语
    String LANGUAGE_CODE_DE = "DE"; // 德语
    String LANGUAGE_CODE_FR = "FR"; // 法语
    String LANGUAGE_CODE_VI = "VI"; // 越南语言
    String LANGUAGE_CODE_TR = "TR"; // 土耳其语言
    String LANGUAGE_CODE_ES = "ES"; // 西班牙语言
    String LANGUAGE_CODE_RU = "RU"; // 俄罗斯语言
    /**
     * ES_EUR and PT_EUR start with ES and PT, so a prefix test for "ES" or "PT" would also match
     * them.
     */
    String LANGUAGE_CODE_ES_EUR = "ES_EUR"; // 西班牙欧元语言
    String LANGUAGE_CODE_PT = "PT"; // 葡萄牙语言
    String LANGUAGE_CODE_PT_EUR = "PT_EUR"; // 葡萄牙欧元语言
    String LANGUAGE_CODE_IT = "IT"; // 意大利文
    String LANGUAGE_CODE_NL = "NL"; // 荷兰文
    String LANGUAGE_CODE_MS = "MS"; // 马来语
    String LANGUAGE_CODE_HI = "HI"; // 印地语
    String LANGUAGE_CODE_TH = "TH"; // 泰文
    String LANGUAGE_CODE_AR = "AR"; // 阿拉伯语
    String LANGUAGE_CODE_IN = "IN"; // 印尼语
    /**
     * ENABLE_RTL is a switch key, not a language code.
     */
    String ENABLE_RTL = "ENABLE_RTL";

    //UniSDKJFTRACK_SDK
    String UNISDK_JF_GAS_TOKEN = "UNISDK_JF_GAS_TOKEN";

	//=======================
    //超时时间
    String UNISDK_JF_TIMEOUT = "UNISDK_JF_TIMEOUT";
    /**
     * The UNISDK_JF_* values equal their names. UNISDK_JF_GAS3 is a prefix of both
     * UNISDK_JF_GAS3_URL and UNISDK_JF_GAS3_WEB.
     */
    String UNISDK_JF_CREATEINDEX = "UNISDK_JF_CREATEINDEX";
    String UNISDK_JF_RULES_HOST      = "UNISDK_JF_RULES_HOST";
    String UNISDK_JF_GAS3            = "UNISDK_JF_GAS3";
    String UNISDK_JF_GAS3_URL            = "UNISDK_JF_GAS3_URL";
    String UNISDK_JF_GAS3_WEB            = "UNISDK_JF_GAS3_WEB";
    String UNISDK_JF_EXT_CID            = "UNISDK_JF_EXT_CID";
    String UNISDK_JF_GET_SDKUID            = "UNISDK_JF_GET_SDKUID";
    /**
     * The access token and refresh token keys are distinct. REFRESH_TOKEN further down is a
     * separate key without the UNISDK_JF_ prefix.
     */
    String UNISDK_JF_ACCESS_TOKEN            = "UNISDK_JF_ACCESS_TOKEN";
    String UNISDK_JF_REFRESH_TOKEN            = "UNISDK_JF_REFRESH_TOKEN";

    /**
     * UNISDK_WIDTH and UNISDK_HEIGHT are a pair of separate keys.
     */
    String UNISDK_WIDTH                 = "UNISDK_WIDTH";
    String UNISDK_HEIGHT                = "UNISDK_HEIGHT";

    /**
     * This is a String key. The int MINIPTOGRAM_/MINIPROGRAM_TYPE_* codes 0 to 2 near the top are
     * separate constants.
     */
    String MINI_PROGRAM_RELEASE_TYPE = "MINI_PROGRAM_RELEASE_TYPE";
    String MINI_RESPONSE              = "MINI_RESPONSE";

    String SDK_UPDATE_CHECK_STRICT = "SDK_UPDATE_CHECK_STRICT";
    
    /**
     * The IN_ADVANCE and AFTER_INIT keys are independent switches.
     */
    String ENABLE_SPLASH_IN_ADVANCE = "ENABLE_SPLASH_IN_ADVANCE";
    String ENABLE_MAINSDKINT_IN_ADVANCE = "ENABLE_MAINSDKINT_IN_ADVANCE";
    String CALL_LIFECYCLE_AFTER_INIT = "CALL_LIFECYCLE_AFTER_INIT";
    
    String PROTOCOL_GAMEID = "PROTOCOL_GAMEID";
    String REQUIRE_AI_DETECT = "REQUIRE_AI_DETECT";
    /**
     * AI_GLDT_ALL, AI_GLDT_TIMESTAMP and AI_GLDT_TOKEN are three separate keys. REQUIRE_AI_DETECT
     * differs from INNER_MODE_AI_DETECT.
     */
    String AI_GLDT_ALL = "AI_GLDT_ALL";
    String AI_GLDT_TIMESTAMP = "AI_GLDT_TIMESTAMP";
    String AI_GLDT_TOKEN = "AI_GLDT_TOKEN";

    String ALLOW_CONTINUE_PAY = "ALLOW_CONTINUE_PAY";
    String REINIT_ALL_SDK = "REINIT_ALL_SDK";
    String GAME_INNER_SWITCH_USER = "GAME_INNER_SWITCH_USER";

    String FAIL_ACTIVITY_CALSSS = "FAIL_ACTIVITY_CALSSS";
    String ENABLE_FORCE_DOWNLOAD = "ENABLE_FORCE_DOWNLOAD";
    /**
     * UNISDK_LOGIN_JSON and UNISDK_LOGIN_ERR_MSG are different keys.
     */
    String UNISDK_LOG_STATUS = "UNISDK_LOG_STATUS";
    String UNISDK_LOGIN_JSON = "UNISDK_LOGIN_JSON";
    String UNISDK_LOGIN_ERR_MSG = "UNISDK_LOGIN_ERR_MSG";
    String GAME_SELECT_LANGUAGE = "GAME_SELECT_LANGUAGE";
    String ADVERTISER_APPID = "ADVERTISER_APPID";
    String APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";
    String GAME_REGION = "GAME_REGION"; 
    /**
     * The region values are two-letter uppercase Strings, compared exactly as written.
     */
    String GAME_REGION_CN = "CN"; 
    String GAME_REGION_US = "US"; 
    String GAME_REGION_JP = "JP"; 
    String GAME_REGION_AS = "AS"; 
    String GAME_REGION_SA = "SA"; 

    // 玩家地区
    String PLAYER_COUNTRYCODE = "PLAYER_COUNTRYCODE";
    String PLAYER_PROVINCECODE = "PLAYER_PROVINCECODE";
    String PLAYER_REGION = "PLAYER_REGION";

    String DATA_REPORT_MODE = "DATA_REPORT_MODE";
    /**
     * The report modes are 1 and 2 with no 0. An unassigned int matches neither mode.
     */
    int DATA_REPORT_MODE_DEFAULT = 1;
    int DATA_REPORT_MODE_AFTER_LOGIN = 2;

    String REFRESH_TOKEN = "REFRESH_TOKEN";
    String REQUEST_UNISDK_SERVER = "REQUEST_UNISDK_SERVER";
    /**
     * UNISDK_GUEST_LOGIN_STATE and UNISDK_HAS_LOCAL_GUEST_ACCOUNT are separate keys.
     */
    String UNISDK_GUEST_LOGIN_STATE = "UNISDK_GUEST_LOGIN_STATE";
    String UNISDK_HAS_LOCAL_GUEST_ACCOUNT = "UNISDK_HAS_LOCAL_GUEST_ACCOUNT";
    String REMOVE_PERMISSION_LIST = "REMOVE_PERMISSION_LIST";

    // UniSDK 自带UI开关
    String ENABLE_UNISDK_CREATEORDER_UI = "ENABLE_UNISDK_CREATEORDER_UI";
    String ENABLE_UNISDK_GUEST_DISCONNECT = "ENABLE_UNISDK_GUEST_DISCONNECT";
    String ENABLE_UNISDK_GUEST_UI = "ENABLE_UNISDK_GUEST_UI";
    String ENABLE_UNISDK_PERMISSION_UI = "ENABLE_UNISDK_PERMISSION_UI";

    /**
     * These ENABLE_* keys are independent switches that share only the prefix.
     */
    String ENABLE_CMP = "ENABLE_CMP";
    String ENABLE_HTTP_DNS = "ENABLE_HTTP_DNS";
    String ENABLE_IP_V6 = "ENABLE_IP_V6";
    String ENABLE_KAKAO_GAME_SHOP = "ENABLE_KAKAO_GAME_SHOP";
    String ENABLE_TV = "ENABLE_TV";
    String ENABLE_UPLOAD_LIMITED_PRODUCT_CANCEL = "ENABLE_UPLOAD_LIMITED_PRODUCT_CANCEL";
    /**
     * SINGLE_CB and EXTRA_DATA are plain keys, unrelated to the ENABLE_* switches above them.
     */
    String SINGLE_CB = "SINGLE_CB";
    String EXTRA_DATA = "EXTRA_DATA";

    String NEED_AAS = "NEED_AAS";
    /**
     * MINOR_STATUS is a suffix of GP_MINOR_STATUS, so an endsWith test would match both.
     */
    String MINOR_STATUS = "MINOR_STATUS";
    String GP_MINOR_STATUS = "GP_MINOR_STATUS"; 
    String UNISDK_EXT_INFO = "UNISDK_EXT_INFO"; 

    /**
     * UNISDK_SERVER_URL is a prefix of none of the other three, but all four start with
     * UNISDK_SERVER_, as does UNISDK_SERVER_MODE near the top.
     */
    String UNISDK_SERVER_URL = "UNISDK_SERVER_URL"; 
    String UNISDK_SERVER_PRIVATEPARAM = "UNISDK_SERVER_PRIVATEPARAM"; 
    String UNISDK_SERVER_EXTPARAM = "UNISDK_SERVER_EXTPARAM"; 
    String UNISDK_SERVER_KEY = "UNISDK_SERVER_KEY";

    String SPLASH_SECOND_MAXTIME = "SPLASH_SECOND_MAXTIME";
    /**
     * The item types are Strings with a leading zero. "00" and "0" are different strings, and
     * Integer.parseInt turns "00" into 0 and "10" into 10. Compare these as Strings.
     */
    String ITEM_TYPE_SUBSCRIPTION = "02"; //GOOGLE 支付：SUBSCRIPTION：订阅
    String ITEM_TYPE_AUTO_RECURRING_SUBSCRIPTIONS = "03";//GOOGLE 支付：AUTO RECURRING SUBSCRIPTIONS：自动续订的订阅
    String ITEM_TYPE_CONSUMABLE = "00";//GOOGLE 支付，CONSUMABLE：消耗品
    String ITEM_TYPE_NON_CONSUMABLE = "01";//GOOGLE 支付，非消耗品
    
    /**
     * At "10" this value lies outside the 00 to 03 set, so it does not collide with any of those
     * types.
     */
    String ITEM_TYPE_ALL = "10";// 自定义查询所有商品类型

    String SHOW_VIEW_THREAD = "SHOW_VIEW_THREAD";

    /**
     * QRCODE_CALLER_THREAD differs from CODESCANNER_CALLER_THREAD near the top.
     */
    String QRCODE_CALLER_THREAD = "QRCODE_CALLER_THREAD";
    String QUERYSKUDETAILS_CALLER_THREAD = "QUERYSKUDETAILS_CALLER_THREAD";

    // 校验
    String VERIFY_MODE = "VERIFY_MODE";
    String VERIFY_TYPE = "VERIFY_TYPE";

    // WebView
    String WEBVIEW_BKCOLOR = "WEBVIEW_BKCOLOR";
    /**
     * The background color values are the Strings "0" and "1". An int 0 would not equal them under
     * String.equals.
     */
    String WEBVIEW_BKCOLOR_WHITE = "0";
    String WEBVIEW_BKCOLOR_TRANSPARENT = "1";
    String WEBVIEW_CLBTN = "WEBVIEW_CLBTN";
    String WEBVIEW_FULLFIT = "WEBVIEW_FULLFIT";
    String WEBVIEW_SUPPORT_BACK_KEY = "WEBVIEW_SUPPORT_BACK_KEY";
    String WEBVIEW_UNKNOWN_PROTOCOL_HANDLE_MODE = "WEBVIEW_UNKNOWN_PROTOCOL_HANDLE_MODE";

    // Web登录
    String WEB_LOGIN_STATUS = "WEB_LOGIN_STATUS";
    /**
     * These are the same "0" and "1" literals as the WebView background values. A value alone does
     * not show which key it was read from.
     */
    String WEB_LOGIN_FAIL = "0";
    String WEB_LOGIN_SUCCESS = "1";
    /**
     * WEB_SESSION and WEB_UID are separate from SESSION and UID.
     */
    String WEB_SESSION = "WEB_SESSION";
    String WEB_UID = "WEB_UID";

    // Swrve
    String SWRVE_FUNC = "SWRVE_FUNC";
    String SWRVE_FUNC_CURRENCYGIVEN = "SWRVE_FUNC_CURRENCYGIVEN";
    String SWRVE_FUNC_EVENT = "SWRVE_FUNC_EVENT";
    String SWRVE_FUNC_IAP = "SWRVE_FUNC_IAP";
    String SWRVE_FUNC_PURCHASE = "SWRVE_FUNC_PURCHASE";
    String SWRVE_FUNC_USERUPDATE = "SWRVE_FUNC_USERUPDATE";
    String SWRVE_CURRENCYGIVEN_AMOUNT = "SWRVE_CURRENCYGIVEN_AMOUNT";
    String SWRVE_CURRENCYGIVEN_CURRENCY = "SWRVE_CURRENCYGIVEN_CURRENCY";
    String SWRVE_EVENT_NAME = "SWRVE_EVENT_NAME";
    String SWRVE_EVENT_PAYLOAD = "SWRVE_EVENT_PAYLOAD";
    String SWRVE_IAP_CURRENCY = "SWRVE_IAP_CURRENCY";
    String SWRVE_IAP_PRODUCTID = "SWRVE_IAP_PRODUCTID";
    String SWRVE_IAP_PRODUCTPRICE = "SWRVE_IAP_PRODUCTPRICE";
    String SWRVE_IAP_QUANTITY = "SWRVE_IAP_QUANTITY";
    String SWRVE_IAP_REWARDS = "SWRVE_IAP_REWARDS";
    String SWRVE_PURCHASE_COST = "SWRVE_PURCHASE_COST";
    String SWRVE_PURCHASE_CURRENCY = "SWRVE_PURCHASE_CURRENCY";
    String SWRVE_PURCHASE_ITEM = "SWRVE_PURCHASE_ITEM";
    String SWRVE_PURCHASE_QUANTITY = "SWRVE_PURCHASE_QUANTITY";
    /**
     * SWRVE_RESOURCE and SWRVE_USERUPDATE_ATTRIBUTES finish the Swrve group.
     */
    String SWRVE_RESOURCE = "SWRVE_RESOURCE";
    String SWRVE_USERUPDATE_ATTRIBUTES = "SWRVE_USERUPDATE_ATTRIBUTES";

    // 用户名服务
    String US_APP_ID = "US_APP_ID";
    String US_APP_SECRET = "US_APP_SECRET";
    /**
     * US_MAX_NAME_SIZE and US_ONLY_RANDOM_NAMES are separate option keys, distinct from the
     * combined US_OPTIONS key.
     */
    String US_MAX_NAME_SIZE = "US_MAX_NAME_SIZE";
    String US_ONLY_RANDOM_NAMES = "US_ONLY_RANDOM_NAMES";
    String US_OPTIONS = "US_OPTIONS";
    String US_REGION = "US_REGION";
    /**
     * US_URL and US_USED_NAMES are the last keys in the interface.
     */
    String US_URL = "US_URL";
    String US_USED_NAMES = "US_USED_NAMES";


}
