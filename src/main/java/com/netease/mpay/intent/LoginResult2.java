/*
 * Holds the outcome of a login under result code 1002 for the page that started it. It can be
 * filled from a stored account, from a server login response, or from the extras of a returned
 * Intent. All three routes end in the private constructor. fillBundle writes each field under the
 * key the Intent constructor reads, so a result keeps its values on the trip back to the caller.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.server.response.LoginResp;

public class LoginResult2 extends ActivityResult {

    public String devId;

    /**
     * Taken from userId in both the account and the response.
     */
    public String uid;
    /**
     * Filled from LoginAccount.account or from LoginResp.accountId, depending on the constructor.
     */
    public String token;
    public int loginType;
    public int serverLoginType;
    /**
     * Filled from LoginAccount.alternateId or from LoginResp.bindUid.
     */
    public String bindUid;

    /**
     * Filled from LoginAccount.mobile or from LoginResp.clientUsername.
     */
    public String clientUsername;

    public String nickname;
    public String avatarUrl;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    /**
     * Filled from LoginAccount.maskedMobile or from LoginResp.maskRelatedMobile.
     */
    public String maskRelatedMobile;
    public String extAccessToken;
    public String extInfoJson;
    public String extAccountId;
    public int platform;

    /**
     * Set only from a returned Intent; the account and response constructors both pass false.
     */
    public boolean isUsed;

    public boolean needAas;
    public String loginChannel;
    public String globalGameUserId;

    /**
     * Reads every field back under the keys fillBundle writes. A field added to one side must be
     * added to the other with the same key, or it is lost on return.
     */
    protected LoginResult2(Intent data) {
        // Arguments follow the private constructor's order. Many neighbours share a type, so a
        // swapped pair still compiles and silently lands in the wrong field.
        this(IntentData.getString(data, IntentExtraKey.RESULT_DEV_ID),
                IntentData.getString(data, IntentExtraKey.RESULT_UID),
                IntentData.getString(data, IntentExtraKey.RESULT_TOKEN),
                IntentData.getInt(data, IntentExtraKey.RESULT_LOGIN_TYPE),
                IntentData.getInt(data, IntentExtraKey.RESULT_SERVER_LOGIN_TYPE),
                IntentData.getString(data, IntentExtraKey.RESULT_BIND_UID),
                IntentData.getString(data, IntentExtraKey.RESULT_CLIENT_USERNAME),
                IntentData.getString(data, IntentExtraKey.RESULT_NICKNAME),
                IntentData.getString(data, IntentExtraKey.RESULT_AVATAR_URL),
                IntentData.getBooleanExtra(data, IntentExtraKey.RESULT_REALNAME_SET),
                IntentData.getInt(data, IntentExtraKey.RESULT_REALNAME_VERIFY_STATUS),
                IntentData.getInt(data, IntentExtraKey.RESULT_MOBILE_BIND_STATUS),
                IntentData.getString(data, IntentExtraKey.RESULT_MASK_RELATED_MOBILE),
                IntentData.getString(data, IntentExtraKey.RESULT_EXT_ACCESS_TOKEN),
                IntentData.getString(data, IntentExtraKey.RESULT_EXT_INFO_JSON),
                IntentData.getString(data, IntentExtraKey.RESULT_EXT_ACCOUNT_ID),
                IntentData.getInt(data, IntentExtraKey.RESULT_PLATFORM),
                IntentData.getBooleanExtra(data, IntentExtraKey.RESULT_IS_USED),
                IntentData.getBooleanExtra(data, IntentExtraKey.RESULT_NEED_AAS),
                IntentData.getString(data, IntentExtraKey.RESULT_LOGIN_CHANNEL),
                IntentData.getString(data, IntentExtraKey.RESULT_GLOBAL_GAME_USER_ID)
        );
    }

    /**
     * Copies the stored account field by field, with the renamings noted on the fields. account
     * must be non-null, since every value is read from it.
     */
    public LoginResult2(String devId, LoginAccount account) {
        this(
                devId,
                account.userId,
                account.account,
                account.loginType,
                account.serverLoginType,
                account.alternateId,
                account.mobile,
                account.nickname,
                account.avatarUrl,
                account.realnameSet,
                account.realnameVerifyStatus,
                account.mobileBindStatus,
                account.maskedMobile,
                account.extAccessToken,
                account.extInfoJson,
                account.extAccountId,
                account.platform,
                false,
                account.needAas,
                account.loginChannel,
                account.globalGameUserId
        );
    }

    /**
     * Copies the server response the same way; loginResp must be non-null.
     */
    public LoginResult2(String devId, LoginResp loginResp) {
        this(
                devId,
                loginResp.userId,
                loginResp.accountId,
                loginResp.loginType,
                loginResp.serverLoginType,
                loginResp.bindUid,
                loginResp.clientUsername,
                loginResp.nickname,
                loginResp.avatarUrl,
                loginResp.realnameSet,
                loginResp.realnameVerifyStatus,
                loginResp.mobileBindStatus,
                loginResp.maskRelatedMobile,
                loginResp.extAccessToken,
                loginResp.extInfoJson,
                loginResp.extAccountId,
                loginResp.platform,
                false,
                loginResp.needAas,
                loginResp.loginChannel,
                loginResp.globalGameUserId
        );
    }


    /**
     * The only place fields are assigned. The public and Intent constructors all delegate here,
     * always under result code 1002, which create maps back to this class.
     */
    private LoginResult2(String devId, String uid, String token, int loginType, int serverLoginType, String bindUid, String clientUsername, String nickname,
                         String avatarUrl, boolean realnameSet, int realnameVerifyStatus, int mobileBindStatus, String maskRelatedMobile,
                         String extAccessToken, String extInfoJson, String extAccountId, int platform, boolean isUsed, boolean needAas, String loginChannel,
                         String globalGameUserId) {
        super(1002);
        this.devId = devId;
        this.uid = uid;
        this.token = token;
        this.loginType = loginType;
        this.serverLoginType = serverLoginType;
        this.bindUid = bindUid;
        this.clientUsername = clientUsername;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.realnameSet = realnameSet;
        this.realnameVerifyStatus = realnameVerifyStatus;
        this.mobileBindStatus = mobileBindStatus;
        this.maskRelatedMobile = maskRelatedMobile;
        this.extAccessToken = extAccessToken;
        this.extInfoJson = extInfoJson;
        this.extAccountId = extAccountId;
        this.platform = platform;

        this.isUsed = isUsed;
        this.needAas = needAas;
        this.loginChannel = loginChannel;
        this.globalGameUserId = globalGameUserId;
    }

    /** Ends the page with this login as its result, as dispatching it would. */
    public void apply(Activity activity) {
        // Ends the page only under finishActivity's conditions: no chained next result, and not
        // the root activity.
        finishActivity(activity);
    }

    @Override
    void fillBundle(Bundle b) {
        // Writes all twenty-one fields unconditionally, one call for each key the Intent
        // constructor reads.
        IntentData.putString(b, IntentExtraKey.RESULT_DEV_ID, devId);
        IntentData.putString(b, IntentExtraKey.RESULT_UID, uid);
        IntentData.putString(b, IntentExtraKey.RESULT_TOKEN, token);
        IntentData.putInt(b, IntentExtraKey.RESULT_LOGIN_TYPE, loginType);
        IntentData.putInt(b, IntentExtraKey.RESULT_SERVER_LOGIN_TYPE, serverLoginType);
        IntentData.putString(b, IntentExtraKey.RESULT_BIND_UID, bindUid);
        IntentData.putString(b, IntentExtraKey.RESULT_CLIENT_USERNAME, clientUsername);
        IntentData.putString(b, IntentExtraKey.RESULT_NICKNAME, nickname);
        IntentData.putString(b, IntentExtraKey.RESULT_AVATAR_URL, avatarUrl);
        IntentData.putBoolean(b, IntentExtraKey.RESULT_REALNAME_SET, realnameSet);
        IntentData.putInt(b, IntentExtraKey.RESULT_REALNAME_VERIFY_STATUS, realnameVerifyStatus);
        IntentData.putInt(b, IntentExtraKey.RESULT_MOBILE_BIND_STATUS, mobileBindStatus);
        IntentData.putString(b, IntentExtraKey.RESULT_MASK_RELATED_MOBILE, maskRelatedMobile);
        IntentData.putString(b, IntentExtraKey.RESULT_EXT_ACCESS_TOKEN,extAccessToken);
        IntentData.putString(b, IntentExtraKey.RESULT_EXT_INFO_JSON,extInfoJson);
        IntentData.putString(b, IntentExtraKey.RESULT_EXT_ACCOUNT_ID,extAccountId);
        IntentData.putInt(b, IntentExtraKey.RESULT_PLATFORM,platform);
        // isUsed is written back too, so a result forwarded from a returned Intent keeps the flag
        // it arrived with.
        IntentData.putBoolean(b,IntentExtraKey.RESULT_IS_USED,isUsed);

        IntentData.putBoolean(b,IntentExtraKey.RESULT_NEED_AAS,needAas);

        IntentData.putString(b,IntentExtraKey.RESULT_LOGIN_CHANNEL,loginChannel);
        IntentData.putString(b,IntentExtraKey.RESULT_GLOBAL_GAME_USER_ID,globalGameUserId);
    }

}
