/*
 * Holds the result of a login: identity, token and session, display names, verification needs,
 * binding, real-name and mobile state, and extra info. Its helpers derive answers from these
 * fields: whether SMS verification or a retry applies, whether a given name belongs to another
 * account, which name to display, and whether extraInfo provides an entrance.
 */
package com.netease.mpay.server.response;

import android.text.TextUtils;

import com.netease.mpay.logintype.LoginType;
import com.netease.mpay.account.model.TicketList;

import java.util.ArrayList;

public class LoginResp extends BaseResponse {
    public String userName;
    public String message;
    public String accountId;
    public String token;
    public String sign;
    public int loginType;
    public String sessionKey;
    public String nickname;
    public Boolean enabledFlag;
    public String hint;
    public String bindCode;
    public boolean bindable = false;
    public ArrayList<TicketList.Ticket> tickets;
    public boolean loggedIn = false;
    public boolean verifyRequired;
    public String verifyHint;
    public VerifyInfo verifyInfo;
    public boolean remembered = false;
    public int errorCount = 0;
    public String displayName;
    public String alias;
    public String region;
    public String mobile = null;
    public String avatarUrl;
    public boolean visible = true;
    public int loginCount;
    public String pushKey = null;
    public long expireTime;
    public boolean autoLogin;
    public String pwdHint = null;
    public String lastLoginTip;
    public String tipText = null;
    public ExtraInfo extraInfo;
    public int retryCount;
    public boolean bound = false;
    public int priority = -1;
    public int sortOrder;
    public String iconUrl;
    public String userId;
    public String alternateId;
    public String account;
    public int code;
    public int serverLoginType;
    public int platform = -1;
    public int needBind = -1;
    public boolean needMask;
    public String maskedMobile;
    public String maskRelatedMobile;
    public String relatedUserId;
    public boolean relatedLoginEnabled;
    public String bindUid;
    public String clientUsername;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public String realnameTip;
    public int mobileBindStatus;
    public boolean needAas;
    public String loginChannel;
    public String globalGameUserId;
    public String extAccountId;
    public String extAccessToken;
    public String extInfoJson;
    public String imageUrl;
    public boolean skipAgreement;
    public Boolean isFirstLogin = false;
    public boolean mobileStatus;
    public boolean needRealnameVerify;

    /**
     * True only when verifyInfo exists and includes the SMS mode.
     */
    public boolean needsVerifySms() {
        return verifyInfo != null && verifyInfo.hasMode(VerifyInfo.VerifyMode.VERIFY_SMS);
    }

    /**
     * True when a non-empty name is given for a non-social login type, the response has a user
     * name, and the name matches neither that user name nor the mobile. For example, a name equal
     * to the mobile gives false.
     */
    public boolean isOtherAccount(String name) {
        if (!TextUtils.isEmpty(name) && !LoginType.isSocialType(loginType)) {
            if (!TextUtils.isEmpty(LoginResp.this.userName)) {
                if (!name.equals(LoginResp.this.userName) && !name.equals(LoginResp.this.mobile))
                    return true;
            }
        }
        return false;
    }

    /**
     * Unboxes enabledFlag, so the flag must be set before calling; a null value throws
     * NullPointerException.
     */
    public boolean isEnabled() {
        return enabledFlag;
    }

    /**
     * True when at least one verify mode exists but SMS is not among them.
     */
    public boolean hasRetry() {
        return verifyInfo != null && verifyInfo.getModeCount() > 0 && !needsVerifySms();
    }

    /**
     * Login type 7 displays the nickname; every other type displays displayName.
     */
    public String getDisplayName() {
        return 7 != loginType ? displayName: nickname;
    }

    /**
     * An entrance needs both a title and a URL in extraInfo.
     */
    public boolean hasEntrance() {
        return extraInfo != null && !TextUtils.isEmpty(extraInfo.title) && !TextUtils.isEmpty(extraInfo.url);
    }
}
