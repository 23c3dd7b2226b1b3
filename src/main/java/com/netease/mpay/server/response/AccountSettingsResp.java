package com.netease.mpay.server.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flat holder of account settings that are filled in field by field. Booleans default to false,
 * numbers to 0, and references to null until set.
 */
public class AccountSettingsResp extends BaseResponse {
    public String accountName;
    public boolean bindPhone;
    public boolean bindEmail;
    public boolean adultVerified;
    public boolean bindOn;
    public boolean bindTwo;
    /**
     * Null until assigned; there is no empty list by default.
     */
    public ArrayList<NameEntry> nameEntries;

    public boolean allowChangeName;
    public boolean allowChangePassword;

    public String avatarUrl;
    public boolean needForceUpdate;
    public boolean needNotice;
    /** Pay confirmations come by push (true) or are asked for on each resume (false). */
    public boolean ngPushEnabled;
    /** The SDK's application-level setup (AppInitializer) is to run in this app, with its config. */
    public boolean needAppInit;
    public String appInitConfig;
    /** An expired saved login goes back through a full mobile login. */
    public boolean forceMobileLogin;

    /**
     * The JSON arrays and object are kept as raw org.json values and are not parsed into fields.
     */
    public JSONArray linkedAccounts;
    public boolean weixinNotAvailable;

    public long lastUpdateTime;
    public JSONArray bindList;
    public JSONArray unbindList;
    public JSONObject extraJson;

    public static class NameEntry {
        public String key;
        public String value;
    }

    public boolean bindCheck;

    public String cloudToken;
    public String cloudId;
    public boolean realnameVerified;

    public int ageLimit;

    public boolean guestEnabled;

    public boolean bindPhoneX;
    public boolean bindEmailX;

    public String osVersion;

    public boolean debugMode;
    public boolean cacheEnabled;
    public int pageSize;
    public int pageIndex;
    public boolean sortDesc;
    public boolean hideSensitive;
    public long refreshTime;
    public boolean showTips;
    public String tipText;

    public boolean notifyOn;
    public int retryCount;
    public boolean verbose;
    public long createTime;
    public long loginTime;
    public long expireTime;
    public boolean autoRenew;

    /** The checkstand the game's pay uses: multi-channel (v2) or the plus style (v3, style 1). */
    public boolean multiPayChannelEnabled;
    public int payChannelStyle;
    /** The roles the game enters are uploaded to the service. */
    public boolean roleUploadEnabled;
    public boolean isTrusted;
    public String deviceName;
    public long sessionExpire;

    public int securityLevel;
    public long logoutTime;

    /**
     * These lists are also null until assigned.
     */
    public ArrayList<String> urlList;
    public ArrayList<String> hostList;
    public ArrayList<String> tagList;

    public String nickname;
    public String mobile;
    public String email;
    public String noticeText;
    public String noticeUrl;
    public String helpUrl;
    public String agreementUrl;
    public String privacyUrl;
    public String configVersion;

    public boolean smsLoginEnabled;
    public boolean qrLoginEnabled;
    public boolean showAgreement;
    public boolean showPrivacy;
    public boolean forceRealname;
    public boolean allowUnbind;
    public boolean allowGuestBind;
    public boolean autoLoginEnabled;
    public boolean showNotice;
    public boolean faceVerifyEnabled;

    public int loginTimeout;
    public int smsInterval;
    public int smsCodeLength;
    public int passwordMinLength;
    public int passwordMaxLength;
    public int accountMinLength;
    public int accountMaxLength;
    public int noticeVersion;
    public int agreementVersion;
    public int privacyVersion;
    public int pollInterval;
    public int maxLoginCount;

    public long serverTime;
    public long tokenExpireTime;
    /** The settings' update time on the service; account extras are stamped with it. */
    public long expireTimestamp;

    /** The pending tip: shown or not, its version and how long it stays (seconds, 0 for no end). */
    public boolean tipEnabled;
    public int tipVersion;
    public long tipTtlSeconds;
}
