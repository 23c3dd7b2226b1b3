/*
 * Builds and sends a POST to "/api/web_links" that asks for the address of a web page. The
 * service's "url" field comes back as the token of a TokenResp. The caller sets the type in the
 * constructor and then sets any of the optional fields through chained setters. The inner
 * LinkRequest reads those fields only when it builds its parameters, so every setter must run
 * before the task starts. Fields left null are left out of the request.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks the service for the address of a web page (login by web, rules, account pages, e-card
 * pay, ...) that the web link pages load; the address comes back as the token of a TokenResp.
 * The setters add what the page type needs and chain.
 */
public class EcardPayRequest extends AsyncTask2<TokenResp> {
    public enum EcardPayType {
        ILLEGAL,
        WEB_LOGIN,
        LINK_URL,
        OUT_LINK,
        OUTGOING,
        ONLINE_MODULE,
        ONLINE_ACCOUNT_INDEX,
        MOBILE_SERVICE_RULE,
        GLOBAL_PRIVACY_RULE,
        MOBILE_DISABLED_VERIFY,
        MOBILE_DISABLED_FACE_FAILED,
        URS_OAUTH_LOGIN,
        GUEST_BIND_URS_OAUTH,
        WEIBO_LOGIN,
        GUEST_BIND_WEIBO,
        APPLE_LOGIN,
        GUEST_BIND_APPLE,
        KK_LOGIN,
        GUEST_BIND_KK,
        SET_REALNAME,
        ECARD_PAY;

        /** A missing or unknown ordinal reads as ILLEGAL. */
        public static EcardPayType fromOrdinal(int ordinal) {
            EcardPayType[] values = values();
            // There are 21 constants. For example, fromOrdinal(3) gives OUT_LINK, while -1 or 21
            // gives ILLEGAL instead of throwing.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ILLEGAL;
        }
    }

    /**
     * Sent as the "type" parameter in lower case, so WEB_LOGIN is sent as "web_login".
     */
    public final EcardPayType type;
    private final String userId;
    private String url;
    private String outgoing;
    private String module;
    private String scene;
    private String orderId;
    private String loginUrl;
    private String loginUid;
    private boolean guestBind;

    public EcardPayRequest(Activity activity, String gameId, String userId, EcardPayType type) {
        // No callback is passed here; setCallback() must supply one.
        super(activity, gameId, userId, null);
        this.userId = userId;
        this.type = type;
    }

    public EcardPayRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public EcardPayRequest setOutgoing(String outgoing) {
        this.outgoing = outgoing;
        return this;
    }

    public EcardPayRequest setModule(String module) {
        this.module = module;
        return this;
    }

    public EcardPayRequest setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public EcardPayRequest setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public EcardPayRequest setLoginInfo(String loginUrl, String loginUid, boolean guestBind) {
        this.loginUrl = loginUrl;
        this.loginUid = loginUid;
        this.guestBind = guestBind;
        return this;
    }

    /**
     * This replaces the callback field of the base class, so it must be called before the task
     * runs for the result to reach it.
     */
    public EcardPayRequest setCallback(ResultCallback2<TokenResp> callback) {
        this.callback = callback;
        return this;
    }

    /** For the login pages: the login address, the uid the login must give and the guest-bind flag. */
    public EcardPayRequest build(String loginUrl, String loginUid, boolean guestBind) {
        return setLoginInfo(loginUrl, loginUid, guestBind);
    }

    public EcardPayRequest start(String loginUrl, String loginUid, boolean guestBind) {
        return build(loginUrl, loginUid, guestBind);
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        DeviceInfo device = ctx.getDeviceInfo();
        LoginAccount account = ctx.getSession();
        // A missing device or session is not an error. The matching "device_id" or "token"
        // parameter is just left out.
        return new ApiClient<TokenResp>(activity, gameId, gameKey).send(
                new LinkRequest(device == null ? null : device.deviceId, account == null ? null : account.token));
    }

    /**
     * This is a non-static inner class, so buildParams() reads the outer task's fields at the
     * moment the request is sent.
     */
    private class LinkRequest extends ApiRequest<TokenResp> {
        private final String deviceId;
        private final String token;

        LinkRequest(String deviceId, String token) {
            super(METHOD_POST, "/api/web_links");
            this.deviceId = deviceId;
            this.token = token;
        }

        @Override
        public ArrayList<RequestParam> buildParams(Context context) {
            ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            // Locale.ROOT keeps the lower-casing the same whatever the device's language.
            params.add(new StringParam("type", type.name().toLowerCase(Locale.ROOT)));
            params.add(new StringParam("game_id", gameId));
            // Each optional value goes through add(), so a null value leaves no empty parameter.
            add(params, "device_id", deviceId);
            add(params, "user_id", userId);
            add(params, "token", token);
            add(params, "url", url);
            add(params, "outgoing", outgoing);
            add(params, "module", module);
            add(params, "scene", scene);
            add(params, "order_id", orderId);
            add(params, "login_url", loginUrl);
            add(params, "login_uid", loginUid);
            // The guest_bind parameter is sent only as "1". A false flag omits it entirely.
            if (guestBind) {
                params.add(new StringParam("guest_bind", "1"));
            }
            return params;
        }

        /**
         * Adds the parameter only when the value is not null.
         */
        private void add(ArrayList<RequestParam> params, String name, String value) {
            if (value != null) {
                params.add(new StringParam(name, value));
            }
        }

        @Override
        protected TokenResp parseResult(Context context, JSONObject json) {
            // Only the "url" field of the response is read, and it becomes the TokenResp token.
            return new TokenResp(optString(json, "url"));
        }
    }
}
