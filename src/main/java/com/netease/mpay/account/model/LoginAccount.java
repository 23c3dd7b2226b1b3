/*
 * Holds one saved login: identity, profile, real-name, mobile, token and channel fields, plus a
 * free-form extras map. Instances come from a server login response, from an ExLoginInfo entry, or
 * from a stored string map via fromMap. Each path fills extras either through
 * AccountInfoMapper.MapperFactory or from the map itself. toMap writes extras first and the named
 * fields on top, so the map that fromMap reads holds both and becomes the new extras. The query
 * methods combine loginType, platform, loginChannel and the JSON in extInfoJson to answer display
 * and flow questions.
 */
package com.netease.mpay.account.model;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login.account.ExLoginInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Base64Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login record
 *
 */
public class LoginAccount extends CopyableRecord {

    /**
     * Shared instance built with the package-private constructor, so every field is at its default
     * except needBind, which is -1.
     */
    public static final LoginAccount EMPTY = new LoginAccount();

    public String userId;
    public String account;
    public int needBind;

    public String nickname;
    public String avatarUrl;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public boolean needAas;

    public int loginType;
    public int serverLoginType;

    public int mobileBindStatus;
    public String maskedMobile;
    public boolean relatedLoginEnabled;
    public boolean inAccountDeletion;

    public long lastLoginTime;
    public int loginCounter;

    public String extAccessToken;
    /** The login token the service gave this account; the web pages refresh it. */
    public String token;
    public String extInfoJson;
    public String extAccountId;

    public int platform;
    public String loginChannel;
    public String globalGameUserId;

    public String alternateId;

    public boolean extFlagOne;
    public boolean extFlagTwo;

    public HashMap<String,String> extras;

    /**
     * needBind is -1 here, while fromMap defaults a missing value to 0.
     */
    LoginAccount() {
        needBind = -1;
    }

    /**
     * Copies only a subset of fields, and the client username goes into mobile. extras come from
     * the mapper chosen by info.type.
     */
    public LoginAccount(ExLoginInfo info){
        this.needBind = -1;
        this.userId = info.uid;
        this.loginType = info.type;
        this.mobile = info.clientUsername;
        this.lastLoginTime = info.lastLoginTimestamp;
        this.inAccountDeletion = info.inAccountDeletion;
        this.maskedMobile = info.maskRelatedMobile;
        extras = new AccountInfoMapper.MapperFactory().mapRecord(info);
    }

    /**
     * Delegates with no local id and a zero login time and counter, then fills extras from the
     * mapper for rsp.loginType. token is set separately because the private constructor takes no
     * token.
     */
    public LoginAccount(LoginResp rsp,boolean extFlagOne,boolean extFlagTwo) {
        this(null, rsp.mobile, rsp.needMask, rsp.userId, rsp.accountId, rsp.alternateId,
                rsp.needBind, rsp.loginType, rsp.serverLoginType, rsp.nickname, rsp.avatarUrl, rsp.realnameSet, rsp.realnameVerifyStatus, rsp.needAas,
                rsp.mobileBindStatus, rsp.maskRelatedMobile,rsp.relatedLoginEnabled,0,0,
                rsp.extAccessToken,rsp.extInfoJson,rsp.extAccountId, rsp.platform, rsp.loginChannel,rsp.globalGameUserId, extFlagOne, extFlagTwo);
        extras = new AccountInfoMapper.MapperFactory().mapResponse(rsp);
        token = rsp.token;
    }

    private LoginAccount(String localId, String mobile, boolean needMobileMasked, String userId, String account, String alternateId, int needBind, int loginType,
            int serverLoginType, String nickname, String avatarUrl, boolean realnameSet, int realnameVerifyStatus, boolean needAas, int mobileBindStatus, String maskedMobile, boolean relatedLoginEnabled,
            long lastLoginTime, int loginCounter,
            String extAccessToken, String extInfoJson, String extAccountId, int platform,
            String loginChannel, String globalGameUserId, boolean extFlagOne, boolean extFlagTwo) {
        this.localId = localId;
        this.mobile = mobile;
        this.needMask = needMobileMasked;
        this.userId = userId;
        this.account = account;
        this.alternateId = alternateId;
        this.needBind = needBind;
        this.loginType = loginType;
        this.serverLoginType = serverLoginType;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.realnameSet = realnameSet;
        this.realnameVerifyStatus = realnameVerifyStatus;
        this.needAas = needAas;
        this.mobileBindStatus = mobileBindStatus;
        this.maskedMobile = maskedMobile;
        this.relatedLoginEnabled = relatedLoginEnabled;
        this.lastLoginTime = lastLoginTime;
        this.loginCounter = loginCounter;
        this.extAccessToken = extAccessToken;
        this.extInfoJson = extInfoJson;
        this.extAccountId = extAccountId;
        this.platform = platform;
        this.loginChannel = loginChannel;
        this.globalGameUserId = globalGameUserId;
        this.extFlagOne = extFlagOne;
        this.extFlagTwo = extFlagTwo;
    }

    // For login types 4 and 5 the last three characters hold the length of a suffix that is cut off together with them
    public static String stripCheckDigits(String username, int loginType) {
        if (loginType == 4 || loginType == 5) {
            int len = username.length();
            if (len >= 3) {
                int suffixStart = len - 3;
                try {
                    username = Base64Util.substring(username, 0,
                            len - Integer.valueOf(Base64Util.substringFrom(username, suffixStart)).intValue() - 3);
                } catch (NumberFormatException ignored) {

                }
            }
        }
        return username;
    }

    /**
     * Any non-empty channel other than "netease" counts. fromMap uses "netease" as the default, so
     * stored records with no channel are not custom.
     */
    public static boolean isValidChannel(String loginChannel) {
        return !TextUtils.isEmpty(loginChannel) && !"netease".equals(loginChannel);
    }

    /**
     * localId is set only by the private constructor (null on the response path) and by fromMap.
     */
    public String getLocalId() {
        return localId;
    }

    /**
     * Returns "" for an unset time or one in the future. Minutes and hours are floored: 150000 ms
     * ago gives "2" minutes, and 7200000 ms gives "2" hours. From one day on, the month and day of
     * the login are shown.
     */
    public String formatLastLogin(Activity activity) {
        if (lastLoginTime <= 0) {
            return "";
        }

        long now = System.currentTimeMillis();
        long duration = now - lastLoginTime;

        if (duration < 0) {    // 时间错乱，不显示
            return "";
        }

        if (duration < 60000L) {
            return PluginHelper.getText(activity, R.string.netease_mpay__just_now);
        } else if (duration < 3600000L) {
            return PluginHelper.getFormattedText(activity, R.string.netease_mpay__mins_before, String.valueOf(duration / 60000L));
        } else if (duration < 86400000L) {
            return PluginHelper.getFormattedText(activity, R.string.netease_mpay__hours_before, String.valueOf(duration / 3600000L));
        } else {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(lastLoginTime));
        }
    }

    /**
     * Only types 1, 7 and 14 have a display text; a masked account gives null unless includeMasked
     * is true.
     */
    public String getDisplayText(boolean includeMasked) {
        switch (loginType) {
            case 1:
                return includeMasked || !needMask ? PrimaryLoginHelper.getUsername(this) : null;
            case 7:
            case 14:
                return includeMasked || !needMask ? MobileRecord.getMobile(this) : null;
            default:
                return null;
        }
    }

    /**
     * Keys from the options overwrite the same keys already in extras. Null options give an empty
     * map, and nothing changes.
     */
    public void mergeExtras(AccountInfoMapper.LoginOptions options){
        if(extras == null){
            extras = new HashMap<>();
        }
        HashMap<String,String> merge = new AccountInfoMapper.MapperFactory().mapOptions(options);
        if(merge !=null && merge.size() > 0){
            extras.putAll(merge);
        }

    }

    /**
     * Types other than 1, 7 and 14 are left untouched.
     */
    public void updateMobile(String newMobile) {
        switch (loginType) {
            case 1:
                PrimaryLoginHelper.setUsername(this, newMobile);
                break;
            case 7:
            case 14:
                MobileRecord.setMobile(this, newMobile);
                break;
        }
    }

    private String localId;

    public String mobile;
    private boolean needMask;

    @Override
    void toMap(HashMap<String, String> target) {
        // extras goes in first so the named fields written below replace any same keys. Because
        // fromMap keeps the whole read map as extras, the four optional keys are removed first;
        // otherwise a value read earlier would be written again after its field became null.
        putAll(target, extras);
        target.remove("ext_access_token");
        target.remove("token");
        target.remove("ext_info_json");
        target.remove("ext_account_id");
        putString(target, "0", localId);
        putString(target, "7", mobile);
        putBoolean(target, "need_mask", needMask);
        putString(target, "1", userId);
        putString(target, "2", account);
        putInt(target, "need_bind", needBind);
        putString(target, "nickname", nickname);
        putString(target, "avatar_url", avatarUrl);
        putBoolean(target, "realname_set", realnameSet);
        putInt(target, "realname_verify_status", realnameVerifyStatus);
        putBoolean(target, "need_aas", needAas);
        putInt(target, "mobile_bind_status", mobileBindStatus);
        putString(target, "mask_related_mobile", maskedMobile);
        putBoolean(target, "related_login_enabled", relatedLoginEnabled);
        putBoolean(target, "3", extFlagOne);
        putBoolean(target, "4", extFlagTwo);
        putInt(target, "5", loginType);
        putInt(target, "server_login_type", serverLoginType);
        putLong(target, "last_login_timestamp", lastLoginTime);
        putInt(target, "login_counter", loginCounter);
        putInt(target, "platform", platform);
        putBoolean(target, "is_in_account_deletion", inAccountDeletion);
        // These optional fields are written only when set.
        if (loginChannel != null) {
            putString(target, "login_channel", loginChannel);
        }
        if (globalGameUserId != null) {
            putString(target, "global_game_user_id", globalGameUserId);
        }

        if (extAccessToken != null) {
            putString(target, "ext_access_token", extAccessToken);
        }
        if (token != null) {
            putString(target, "token", token);
        }
        if (alternateId != null) {
            putString(target, "6", alternateId);
        }

        if (extInfoJson != null) {
            putString(target, "ext_info_json", extInfoJson);
        }

        if (extAccountId != null) {
            putString(target, "ext_account_id", extAccountId);
        }
    }

    @Override
    void fromMap(HashMap<String,String> src, RecordFactory.ReadMode readMode) {
        // Missing keys fall back to defaults: needMask true, needBind 0, loginType 1,
        // serverLoginType equal to loginType, platform -1 and loginChannel "netease".
        localId = getString(src, "0");
        mobile = getString(src, "7");
        needMask = optBoolean(src, "need_mask", true);
        userId = getString(src, "1");
        account = getString(src, "2");
        alternateId = getString(src, "6");
        needBind = optInt(src, "need_bind", 0);
        loginType = optInt(src, "5", 1);
        serverLoginType = optInt(src, "server_login_type", loginType);
        nickname = getString(src, "nickname");
        avatarUrl = getString(src, "avatar_url");
        realnameSet = getBoolean(src, "realname_set");
        realnameVerifyStatus = optInt(src, "realname_verify_status", 0);
        needAas = getBoolean(src, "need_aas");
        mobileBindStatus = optInt(src, "mobile_bind_status", 0);
        maskedMobile = getString(src, "mask_related_mobile");
        relatedLoginEnabled = getBoolean(src, "related_login_enabled");
        lastLoginTime = optLong(src, "last_login_timestamp", 0L);
        loginCounter = optInt(src, "login_counter", 0);
        extAccessToken = getString(src, "ext_access_token");
        token = getString(src, "token");
        extInfoJson = getString(src, "ext_info_json");
        extAccountId = getString(src, "ext_account_id");
        platform = optInt(src, "platform", -1);
        loginChannel = optString(src, "login_channel", "netease");
        globalGameUserId = getString(src, "global_game_user_id");
        inAccountDeletion = getBoolean(src, "is_in_account_deletion");
        extFlagOne = getBoolean(src,"3");
        extFlagTwo = getBoolean(src,"4");

        // The same map object becomes extras, with the named keys still in it, so later changes
        // through either reference affect both; toMap relies on this when it writes extras back.
        this.extras = src;
    }

    @Override
    public CopyableRecord copy() {
        return deepCopy();
    }

    /**
     * Types 7 and 14 read the mobile field. Other types show the related number only for SMS
     * logins, which needs non-null extras. A null result becomes "".
     */
    public String getRelatedMobile() {
        String mobile = null;
        switch (loginType){
            case 7:
            case 14:
                mobile = this.mobile;
                break;
                default:
                    mobile = AccountInfoMapper.getRelatedDisplayMobile(this);
                    break;
        }
        return mobile != null ? mobile : "";
    }

    /**
     * Type 17 always counts as an external login; other types count when extInfoJson is set.
     */
    public boolean isExtLogin() {
        return 17 == loginType || extInfoJson != null;
    }

    public boolean isAutoLogin() {
        // && binds tighter than ||, so type 17 is always auto login. Other types are auto login
        // only when extInfoJson is set and its is_remember is not true.
        return 17 == loginType || extInfoJson != null && !isRemember();
    }

    /**
     * A custom channel always gives false. Unparsable JSON is logged and also gives false, as does
     * a missing flag.
     */
    public boolean isRemember() {
        if (hasCustomChannel()) {
            return false;
        }

        boolean isRemember = false;
        if (extInfoJson != null) {
            try {
                JSONObject extInfo = new JSONObject(extInfoJson);
                isRemember = extInfo.optBoolean("is_remember");
            } catch (JSONException exp) {
                Logger2.logException(exp);
            }
        }
        return isRemember;
    }

    /**
     * True only with no custom channel, platform 2, and src_client_type equal to 1 in extInfoJson;
     * a missing field reads as -1. Bad JSON is logged and gives false.
     */
    public boolean isFromGameClient() {
        if (hasCustomChannel()) {
            return false;
        }

        if(!isPlatformTwo()){
            return false;
        }

        boolean isGameClient = false;
        if (extInfoJson != null) {
            try {
                JSONObject extInfo = new JSONObject(extInfoJson);
                if(1 == extInfo.optInt("src_client_type",-1)) {
                    isGameClient = true;
                }
            } catch (JSONException exp) {
                Logger2.logException(exp);
            }
        }
        return isGameClient;
    }

    /**
     * Same test as isFromGameClient, but for platform 8.
     */
    public boolean isFromLoginClient() {
        if (hasCustomChannel()) {
            return false;
        }

        if(!isPlatformEight()){
            return false;
        }

        boolean isGameClient = false;
        if (extInfoJson != null) {
            try {
                JSONObject extInfo = new JSONObject(extInfoJson);
                if(1 == extInfo.optInt("src_client_type",-1)) {
                    isGameClient = true;
                }
            } catch (JSONException exp) {
                Logger2.logException(exp);
            }
        }
        return isGameClient;
    }

    public boolean isPlatformTwo() {
        return platform == 2;
    }

    public boolean isPlatformEight() {
        return platform == 8;
    }

    /**
     * Status 2 counts here and 3 in isRealnameStrong; both also need realnameSet.
     */
    public boolean isRealnameVerified() {
        return realnameSet && realnameVerifyStatus == 2;
    }

    public boolean isRealnameStrong() {
        return realnameSet && realnameVerifyStatus == 3;

    }

    public boolean hasCustomChannel() {
        return isValidChannel(loginChannel);
    }

    /**
     * True for type 2 only when it was not an SMS login and is not external; extras must be
     * non-null for the SMS check.
     */
    public boolean isPendingRegistration() {
        return loginType == 2 && !AccountInfoMapper.isLoginBySms(this) && !isExtLogin();
    }

    /**
     * A null from cloneRecord is passed through. Otherwise the clone's extras is set from copyMap
     * of this record's extras.
     */
    public LoginAccount deepCopy() {
        LoginAccount ret = (LoginAccount)cloneRecord();
        if(ret != null) {
            ret.extras = copyMap(extras);
        }
        return ret;
    }
}
