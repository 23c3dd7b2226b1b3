/*
 * Holds what every login request shares: optional bind credentials, a bind name, the account, the
 * parameter hook, and the parser from the reply's "user" object into LoginResp. getParams starts
 * an empty list and lets addBindParams fill it. Subclasses outside this package override
 * addBindParams; classes inside it may override appendParams instead. setBindCredentials has to be
 * called before the request is sent for the bind fields to appear.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.account.model.TicketList;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.ExtraInfo;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.VerifyInfo;
import com.netease.mpay.widget.net.RequestParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the login requests: each answers with a logged-in user (LoginResp). When a guest is
 * upgraded, the guest's credentials go along as bind fields (see BindUserRequest and
 * EncryptedParamsRequest for how each kind sends them).
 */
public abstract class AccountBindings extends ApiRequest<LoginResp> {

    public static class BindCredentials {
        public final String userId;
        public final String token;

        public BindCredentials(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }

    protected BindCredentials bindUser;
    protected String bindName;
    /** The account the request logs in as (mobile number, code, external id ...), may be empty. */
    protected final String account;

    /**
     * Takes the HTTP method as a number and leaves account null; ServerClient sends any value but
     * METHOD_GET as POST.
     */
    protected AccountBindings(int method, String path) {
        super(method, path);
        this.account = null;
    }

    protected AccountBindings(String path, String account) {
        super(METHOD_POST, path);
        this.account = account;
    }

    public void setBindName(String name) {
        this.bindName = name;
    }

    /**
     * Passing null removes the bind fields again, since the bind requests add them only when
     * bindUser is set.
     */
    public void setBindCredentials(BindCredentials credentials) {
        this.bindUser = credentials;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        addBindParams(params);
        return params;
    }

    protected void addBindParams(ArrayList<RequestParam> params) {
        appendParams(params);
    }

    /**
     * Package-private and empty, so by default no parameters are sent; only classes in this
     * package can override it.
     */
    void appendParams(ArrayList<RequestParam> params) {
    }

    @Override
    protected LoginResp parseResult(Context context, JSONObject json) throws JSONException {
        JSONObject user = json.optJSONObject("user");
        // Without a user object, parsing stops with FieldError, which ServerClient turns into a
        // DataException.
        if (user == null) {
            throw new FieldError("user");
        }
        LoginResp resp = new LoginResp();
        resp.userId = getString(user, "id");
        // The user's token fills both accountId and token.
        resp.accountId = getString(user, "token");
        resp.token = resp.accountId;
        resp.userName = optString(user, "username");
        resp.account = optString(user, "account");
        resp.alternateId = optString(user, "alternate_id");
        resp.loginType = optInt(user, "login_type", 0);
        // Fallbacks chain on loginType: a user with only "login_type":3 gets loginType,
        // serverLoginType and code all set to 3. display_name falls back to nickname the same way.
        resp.serverLoginType = optInt(user, "server_login_type", resp.loginType);
        resp.code = optInt(user, "code", resp.loginType);
        resp.platform = optInt(user, "platform", -1);
        resp.needBind = optInt(user, "need_bind", -1);
        resp.nickname = optString(user, "nickname");
        resp.displayName = optString(user, "display_name", resp.nickname);
        resp.avatarUrl = optString(user, "avatar");
        resp.mobile = optString(user, "mobile");
        resp.needMask = optBoolean(user, "need_mask", false);
        resp.maskedMobile = optString(user, "masked_mobile");
        resp.maskRelatedMobile = optString(user, "mask_related_mobile");
        resp.relatedUserId = optString(user, "related_user_id");
        resp.relatedLoginEnabled = optBoolean(user, "related_login_enabled", false);
        resp.realnameSet = optBoolean(user, "realname_set", false);
        resp.realnameVerifyStatus = optInt(user, "realname_verify_status", 0);
        resp.realnameTip = optString(user, "realname_tip");
        // need_realname_verify, skip_agreement, message, need_set_password and force_set_password
        // come from the top level of the reply, not from user. The last two fill enabledFlag and
        // mobileStatus.
        resp.needRealnameVerify = optBoolean(json, "need_realname_verify", false);
        resp.mobileBindStatus = optInt(user, "mobile_bind_status", 0);
        resp.needAas = optBoolean(user, "need_aas", false);
        resp.loginChannel = optString(user, "login_channel");
        resp.globalGameUserId = optString(user, "global_game_user_id");
        resp.extAccountId = optString(user, "ext_account_id");
        resp.extAccessToken = optString(user, "ext_access_token");
        resp.extInfoJson = optString(user, "ext_info");
        resp.imageUrl = optString(user, "image_url");
        resp.isFirstLogin = optBoolean(user, "is_first_login", false);
        resp.skipAgreement = optBoolean(json, "skip_agreement", false);
        resp.message = optString(json, "message");
        resp.enabledFlag = optBoolean(json, "need_set_password", false);
        resp.mobileStatus = optBoolean(json, "force_set_password", false);
        // Always set here, because reaching this point means the reply held a user.
        resp.loggedIn = true;

        JSONArray tickets = optJSONArray(json, "tickets");
        // Without a tickets array, the list is left as LoginResp has it. Entries that are not
        // objects are skipped, and a missing expire_time gives 0.
        if (tickets != null) {
            resp.tickets = new ArrayList<TicketList.Ticket>();
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject ticket = tickets.optJSONObject(i);
                if (ticket != null) {
                    TicketList.Ticket item = new TicketList.Ticket();
                    item.key = optString(ticket, "key");
                    item.value = optString(ticket, "value");
                    item.expireTime = optLong(ticket, "expire_time", 0L);
                    resp.tickets.add(item);
                }
            }
        }
        JSONObject verify = optJSONObject(json, "verify");
        // A verify object alone marks verification as required, even with no modes. Mode strings
        // that VerifyMode.from maps to null are skipped.
        if (verify != null) {
            resp.verifyRequired = true;
            resp.verifyHint = optString(verify, "hint");
            resp.verifyInfo = new VerifyInfo();
            JSONArray modes = optJSONArray(verify, "modes");
            for (int i = 0; modes != null && i < modes.length(); i++) {
                VerifyInfo.VerifyMode mode = VerifyInfo.VerifyMode.from(modes.optString(i));
                if (mode != null) {
                    resp.verifyInfo.modes.add(mode);
                }
            }
        }
        JSONObject entrance = optJSONObject(json, "entrance");
        if (entrance != null) {
            resp.extraInfo = new ExtraInfo(optString(entrance, "title"), optString(entrance, "url"));
        }
        return resp;
    }
}
