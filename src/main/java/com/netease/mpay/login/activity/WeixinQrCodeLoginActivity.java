/*
 * Logs in with WeChat by showing a QR code that the user scans with WeChat. onCreate takes the app
 * id from platform parameter 9 into sessionKey. requestWeixinAuthInfo then fetches a nonce,
 * timestamp and signature from the server through UserInfoTask2, and authWithSignInfo passes them
 * to the SDK's DiffDevOAuth. The SDK calls onAuthGotQrcode with the image, shown in a
 * QrCodeLoginView, and onAuthFinish with an auth code, which ThirdPartyLoginTask exchanges for a
 * login. Failures offer a retry that restarts from the sign info request, or a cancel that closes
 * with a CloseResult.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.ThirdPartyLoginTask;
import com.netease.mpay.login2.UserInfoTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.WeixinSignInfoResp;
import com.netease.mpay.view.login.QrCodeLoginView;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.HashMap;
import java.util.Map;

public class WeixinQrCodeLoginActivity extends BaseLoginActivity implements OAuthListener {

    /**
     * Holds the WeChat app id from platform parameter 9. It is used for the SDK auth call and is
     * also sent with the auth code to the server.
     */
    private String sessionKey;
    /**
     * A new instance is taken for each attempt in authWithSignInfo. It is null until sign info
     * first arrives, so every detach checks it first.
     */
    private IDiffDevOAuth diffDevOAuth;
    /**
     * Becomes true once a QR image has decoded. onAuthFinish uses it to tell a failure to get the
     * QR code from a failure after it was shown.
     */
    private boolean qrcodeReady = false;

    public WeixinQrCodeLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    protected AuthIntentData createIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object appId = SdkAvailability.getPlatformParam(activity, 9);
        // Without a String app id the login closes at once with a CloseResult, and no server
        // request is made.
        if (!(appId instanceof String)) {
            ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
            return;
        }
        sessionKey = (String) appId;
        requestWeixinAuthInfo();
    }

    private void requestWeixinAuthInfo() {
        (new UserInfoTask2(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), sessionKey, new ResultCallback2<WeixinSignInfoResp>() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                // A server error shows the retry dialog with the server's message.
                showRetryDialog(message);
            }

            @Override
            public void onSuccess(WeixinSignInfoResp resp) {
                Logger2.debug("WxQrCodeLogin: getWeixinSignInfo onSuccess: " + resp);
                authWithSignInfo(resp);
            }
        }).prepare()).start();
    }

    private void authWithSignInfo(WeixinSignInfoResp resp) {
        // Recorded each time sign info arrives, so every retry counts as a new start.
        MCountTracker.trackAppResultOnly(activity, "weixin_qr");
        LoginTraceLog.traceSpecTypeStart();
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Reset for each attempt so an image from an earlier attempt does not affect the error
        // text in onAuthFinish.
        qrcodeReady = false;
        // The app id, scope and the server's nonce, timestamp and signature go to the SDK, which
        // reports back through this listener.
        diffDevOAuth.auth(sessionKey, "snsapi_userinfo", resp.nonceStr, resp.timestamp, resp.signature, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (diffDevOAuth != null) {
            // Detaching stops the SDK from calling this listener after the screen is left.
            diffDevOAuth.detach();
        }
    }

    @Override
    public void onAuthGotQrcode(String ticket, byte[] imgBuf) {
        Logger2.debug("WxQrCodeLogin: weixinQrCode : onAuthGotQrcode: " + ticket);

        // Failures here close the login directly without a retry dialog. Each one is tracked with
        // its own reason text.
        if (imgBuf == null) {
            MCountTracker.trackThirdAppWithExtra(activity, "weixin_qr", "fail", "imgBuf is null");
            ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
            return;
        }

        // decodeByteArray returns null when the bytes are not a decodable image, and the next
        // check handles that case.
        Bitmap bmp = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length, new BitmapFactory.Options());

        if (bmp == null) {
            MCountTracker.trackThirdAppWithExtra(activity, "weixin_qr", "fail", "bitmap is null");
            ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
            return;
        }

        // Set before the view is shown, so any later failure picks the "login failed" wording.
        qrcodeReady = true;
        showQrCode(bmp);
    }

    private void showQrCode(Bitmap bmp) {
        // The game's account config feeds the agreement panel shown with the QR code.
        AccountConfig config = new PayConfigLoader(activity, ((AuthIntentData) data).getGameId()).getConfigStore().getAccountConfig();
        new QrCodeLoginView(activity, bmp, new QrCodeLoginView.QrCodeListener() {
            @Override
            public void showMessage(String msg) {
                toast(msg);
            }

            @Override
            public void onBack() {
                // Leaving the QR view stops the SDK callbacks; isBackEnabled ends the login (a
                // cancel, or an empty result without a callback) and its return value is ignored.
                if (diffDevOAuth != null) {
                    diffDevOAuth.detach();
                }
                isBackEnabled();
                MCountTracker.trackAppResult(activity, "weixin_qr", "cancel");
                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            }

            @Override
            public void onClose() {
                // Closing the view cancels the login through cancelLogin and records a cancel.
                cancelLogin();
                MCountTracker.trackAppResult(activity, "weixin_qr", "cancel");
                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            }
        }, createAgreementPanel(config)).show();
    }

    @Override
    public void onQrcodeScanned() {
        Logger2.debug("WxQrCodeLogin: weixinQrCode : onQrcodeScanned");
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Logger2.debug("WxQrCodeLogin: weixinQrCode : onAuthFinish: " + errCode + " " + authCode);

        // Only an OK code together with a non-empty auth code counts as success. Success is
        // recorded before the server login runs.
        if (errCode == OAuthErrCode.WechatAuth_Err_OK && !TextUtils.isEmpty(authCode)) {
            MCountTracker.trackAppResult(activity, "weixin_qr", "success");
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
            loginWithAuthCode(authCode);
        } else {
            int errStringRes;
            // A timeout always gets the expired text. Any other error gets the "login failed" text
            // if the QR code was shown, or the QR code failure text if not.
            if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
                errStringRes = R.string.netease_mpay__login_qr_code_expired_tips;
            } else {
                errStringRes = qrcodeReady ? R.string.netease_mpay__login_qr_code_login_failed_tips : R.string.netease_mpay__login_qrcode_failed_tips;
            }
            showRetryDialog(PluginHelper.getText(activity, errStringRes));
            Map<String, Object> params = new HashMap<>();
            // The raw SDK error code is tracked so each failure reason can be told apart.
            params.put("errorCode", errCode);
            MCountTracker.trackThirdAppWithMap(activity, "weixin_qr", "fail", params);
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }
    }

    private void loginWithAuthCode(String authCode) {
        (new ThirdPartyLoginTask(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).createAuthParam(), authCode, sessionKey, new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                // A server error offers a retry, which requests fresh sign info and a new QR code
                // rather than reusing this auth code.
                showRetryDialog(message);
            }

            @Override
            public void onSuccess(String userId, LoginResp loginResp) {
                Logger2.debug("WxQrCodeLogin: serverAuthLogin : login success");
                ((AuthIntentData) data).dispatchResult(activity, new LoginResult2(userId, loginResp));
            }
        })).start();
    }

    private void showRetryDialog(String message) {
        // Retry restarts the whole flow from requestWeixinAuthInfo, which creates a new
        // DiffDevOAuth and QR code. Cancel closes the login with a CloseResult.
        new Alerter2(activity).showAlertDialog(message,
                PluginHelper.getText(activity, R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        requestWeixinAuthInfo();
                    }
                },
                PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
                    }
                }, false);
    }
}
