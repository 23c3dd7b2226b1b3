/*
 * Receives deep-link intents, picks a login flow from the URI and always finishes without setting
 * any content. Author-to-dy links are matched by regex first. For other links, the second path
 * segment selects the login, mpsdk or unisdk branch, and later segments pick the exact handler.
 * Each handler reads query parameters, checks them and passes them to the MpayRoute singleton.
 * Three of the five flows are skipped while a login screen is already showing.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.DashenLoginCallback;
import com.netease.mpay.route.CbgLoginRoute;
import com.netease.mpay.route.MpayRoute;
import com.netease.mpay.route.TicketLoginData;
import com.netease.mpay.widget.Base64Util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MpayRouteActivity extends FragmentActivity {
    private boolean isAuthorToDyUri(Uri uri) {
        Pattern doulinkAuthPattern = Pattern.compile("dygame.*//.+/author_to_dy.*");
        Matcher matcher = doulinkAuthPattern.matcher(String.valueOf(uri));
        return matcher.matches();
    }

    private void handleCbgLogin(Uri uri) {
        String type = uri.getQueryParameter("type");
        String reqCode = uri.getQueryParameter("req_code");
        String callbackUrl = uri.getQueryParameter("callback_url");
        String pkgName = uri.getQueryParameter("pkg_name");
        final CbgLoginRoute cbgLoginRoute = new CbgLoginRoute(type, reqCode, callbackUrl, pkgName);
        // The request is routed only if isAvailable accepts the four query values; otherwise only
        // a log line is written.
        if (cbgLoginRoute.isAvailable(this)) {
            MpayRoute.getInstance().notifyCbgLogin(MpayRouteActivity.this, cbgLoginRoute);
        } else {
            Logger2.log("MpayRoute: pre checked cbgLoginData is INVALID");
        }
    }

    private void handleH5Auth(Uri uri) {
        final String h5Data = uri.getQueryParameter("data");
        if (!TextUtils.isEmpty(h5Data)) {
            try {
                // The data parameter is Base64-decoded with flag 8 and turned into a string using
                // the platform default charset. Only its length is logged, never its content;
                // malformed input raises IllegalArgumentException, which is logged, and the flow
                // then ends.
                String authData = new String(Base64Util.decode(h5Data, 8));
                Logger2.log("H5auth rawData length " + authData.length());
                MpayRoute.getInstance().notifyH5Login(this, authData);
            } catch (IllegalArgumentException e) {
                Logger2.log("H5auth throw IllegalArgumentException "+e);
            }
        } else {
            Logger2.log("H5auth h5Data is null");
        }
    }

    private void handleDoulinkAuth(Uri uri) {
        // Without doulink support, the URI is dropped.
        if (!SdkAvailability.isDoulinkAvailable()) {
            Logger2.log("MpayRoute: not support doulink auth");
            return;
        }
        MpayRoute.getInstance().notifyDoulinkAuth(MpayRouteActivity.this, uri.toString());
    }

    private void handleMpayTicket(Uri uri) {
        String ticket = uri.getQueryParameter("ticket");
        String source = uri.getQueryParameter("source");
        TicketLoginData ticketLoginData = new TicketLoginData(ticket, source);
        // Invalid ticket data ends the flow silently.
        if (!TicketLoginData.isValid(ticketLoginData)) {
            return;
        }
        MpayRoute.getInstance().notifyTicketLogin(MpayRouteActivity.this, ticketLoginData);
    }

    private void handleDashenLogin(Uri uri) {
        String action = uri.getQueryParameter("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // startlogin starts the login through MpayRoute. finishlogin reads code as a boolean,
        // defaulting to false (so code=1 gives true), and reports it to a new DashenLoginCallback.
        // Any other action is ignored.
        if ("startlogin".equals(action)) {
            MpayRoute.getInstance().notifyDaShenLogin(MpayRouteActivity.this);
        } else if ("finishlogin".equals(action)) {
            boolean result = uri.getBooleanQueryParameter("code", false);
            (new DashenLoginCallback(this)).onLoginFinished(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Author-to-dy links skip path parsing and always finish here, even when the
                // handler is skipped because a login is showing.
                if (isAuthorToDyUri(uri)) {
                    if (!MpayRoute.getInstance().isLoginShowing()) {
                        handleDoulinkAuth(uri);
                    }
                    finish();
                    return;
                }
                List<String> paths = uri.getPathSegments();
                // 日志中不输出查询参数
                Uri loggedUri = uri.buildUpon().clearQuery().build();
                Logger2.log("MpayRoute: " + loggedUri.toString());
                Logger2.log("MpayRoute: action = " + intent.getAction() + ", data = " + loggedUri
                        + ", " + uri.getScheme() + "" + " " + uri.getAuthority() + "" + " " + uri.getHost() + ""
                        + " " + uri.getPath() + " " + Arrays.toString(paths.toArray()));
                // Segment 0 is never examined. For example, the path /x/login/mpay_ticket gives
                // [x, login, mpay_ticket] and reaches handleMpayTicket.
                if (paths.size() >= 2) {
                    if ("login".equals(paths.get(1))) {
                        if (paths.size() >= 3) {
                            if ("dashen".equals(paths.get(2))) {
                                handleDashenLogin(uri);
                            } else if ("mpay_ticket".equals(paths.get(2))) {
                                handleMpayTicket(uri);
                            }
                        }
                    } else if ("mpsdk".equals(paths.get(1))){ // cbg登录回调
                        if (paths.size() >= 3 && "login".equals(paths.get(2))) {
                            if (paths.size() >= 4 && "cbg_evoke".equals(paths.get(3))) {
                                if (!MpayRoute.getInstance().isLoginShowing()) {
                                    handleCbgLogin(uri);
                                }
                            }
                        }
                    } else if ("unisdk".equals(paths.get(1))) {
                        if (paths.size() >= 3 && "login".equals(paths.get(2))) {
                            if (paths.size() >= 4 && "game_auth".equals(paths.get(3))) {
                                if (!MpayRoute.getInstance().isLoginShowing()) {
                                    handleH5Auth(uri);
                                }
                            }
                        }
                    }
                } else {
                    // Fewer than two path segments means there is no route.
                    Logger2.log("MpayRoute: intent.getData() is EMPTY");
                }
            } else {
                Logger2.log("MpayRoute: intent.getData() is NULL");
            }
        }
        // The activity finishes whether or not any handler ran.
        finish();
    }
}
