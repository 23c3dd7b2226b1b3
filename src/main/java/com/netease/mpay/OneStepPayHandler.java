/*
 * Hosts a web page inside a host activity and connects page callbacks to native flows: one-step
 * pay signing through Alipay or Epay, camera-gated liveness detection, face verification, verify
 * and logout callbacks, and client logging. onCreateContent checks the parsed WebLinkData. It then
 * either loads a URL registered in DirectLoadRegistry as-is or builds an EcardPayRequest for it.
 * Native results reach the page in one of two ways: a reload of the web view after Alipay
 * authorization or Epay completion, or an injected javascript: call that passes a JSON payload to
 * a bridge function. The awaitingAlipay flag, the windowClosed flag and pendingResult are shared
 * between the page callbacks and the lifecycle methods onResumeChanged, onStop and closeWindow.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.pay.onestep.AlipayOneStepPayHandler;
import com.netease.mpay.pay.onestep.EpayOneStepPayHandler;
import com.netease.mpay.pay.onestep.OneStepPayParams;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.mpay.realname.RealnameFaceVerifier;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.webview.BaseWebActivity;
import com.netease.mpay.widget.webview.js.WebViewEx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member casts data to WebLinkData. That holds because parseIntent returns createParams,
 * whose declared return type is WebLinkData even in an override.
 */
public class OneStepPayHandler extends BaseWebActivity {
    /**
     * Set just before Alipay authorization starts. The next resume reloads the page once and
     * clears it, so coming back from Alipay refreshes the page even when the auth callback itself
     * does not reload.
     */
    private volatile boolean awaitingAlipay = false;
    /**
     * Keeps verifyCallback.onClose to at most one call across closeWindow and onStop. onVerify and
     * onVerifyFailure also set it, so a finished verification is never followed by onClose.
     * onCreateContent resets it.
     */
    private boolean windowClosed;
    /**
     * Logout code recorded by onLogout and handed to logoutCallback only when the window closes.
     * It stays null while no integer code has arrived.
     */
    private Result2 pendingResult;
    /**
     * Reloads the page only when Alipay returns OK with a non-empty agreement sign response whose
     * JSON "code" is present and not "60001". Every other outcome returns without a reload,
     * including a null bundle and a JSON parse error.
     */
    private final OpenAuthTask.Callback alipayResultCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int code, String message, Bundle bundle) {
            Logger2.log("AlipayOneStepPayHandler: " + String.format("结果码: %s\n结果信息: %s\n结果数据: %s", code, message, AlipayOneStepPayHandler.bundleToString(bundle)));
            if (code != OpenAuthTask.OK) {
                return;
            }
            if (bundle == null) {
                return;
            }
            try {
                String auth = bundle.getString("alipay_user_agreement_page_sign_response");
                if (TextUtils.isEmpty(auth)) {
                    return;
                }
                JSONObject authJson = new JSONObject(auth);
                // getString throws JSONException when "code" is absent, and the catch turns that
                // into an early return. The isEmpty check therefore only catches an empty value.
                String resultCode = authJson.getString("code");
                if (TextUtils.isEmpty(resultCode)) {
                    return;
                }
                if ("60001".equals(resultCode)) {
                    return;
                }
            } catch (JSONException jsonException) {
                Logger2.log(jsonException);
                return;
            }
            reloadWebView();
        }
    };

    public OneStepPayHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Does nothing when there is no web view, so late Alipay or Epay callbacks cannot fail on a
     * missing page.
     */
    private void reloadWebView() {
        if (webView != null) {
            Logger2.log("AlipayOneStepPayHandler: mWebView.reload()");
            webView.reload();
        }
    }

    /**
     * Requests CAMERA. Only on grant does it start YiDunAliveDetectActivity with request code
     * 1090, which handleActivityResult routes back to handleAliveDetectResult. On denial the page
     * receives no token callback at all.
     */
    private void requestCameraPermission() {
        PermissionUtils.requestPermissions(activity,
                ((WebLinkData) data).getGameId(),
                ((WebLinkData) data).getUserType(),
                ((WebLinkData) data).getMpayConfig(),
                new ArrayList<PermissionUtils.PermissionItem>() {{
                    add(new PermissionUtils.PermissionItem(
                            /*Manifest.permission.CAMERA*/"android.permission.CAMERA",
                            R.string.netease_mpay__permission_alive_detect_confirm,
                            R.string.netease_mpay__permission_reject_warning_camera,
                            4,
                            true));
                }},
                true,
                new PermissionActivity.ResultCallback2() {
                    @Override
                    public void onGranted() {
                        Logger2.log("WebLinksAct: onYiDunAliveDetect: get camera permission");
                        Intent intent = new Intent(
                                activity,
                                YiDunAliveDetectActivity.class);
                        activity.startActivityForResult(intent,
                                1090);
                    }

                    @Override
                    public void onDenied(String permissionItem) {
                        Logger2.log("WebLinksAct: onYiDunAliveDetect: no camera permission");
                    }
                });

    }

    /**
     * Result codes other than RESULT_OK and RESULT_CANCELED reach the page as status -1 with a
     * null token. OK and CANCELED both take their code and token from DetectResult.fromIntent, so
     * a cancel is reported with whatever code that parser returns.
     */
    private void handleAliveDetectResult(int resultCode, Intent result) {
        if (webView == null) {
            return;
        }
        Logger2.log("WebLinksAct: handleYidunAliveDetectResult: " + resultCode + " " + result);
        if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            notifyAliveDetectToken(webView, -1, null);
        } else {
            YiDunAliveDetectActivity.DetectResult data = YiDunAliveDetectActivity.DetectResult.fromIntent(result);
            Logger2.log("WebLinksAct: handleYidunAliveDetectResult: " + data.code + " " + data.token);
            notifyAliveDetectToken(webView, data.code, data.token);
        }
    }

    /**
     * Serializes {status, token} and runs it as a javascript: URL that calls
     * onYiDunAliveDetectToken. For code 0 and token "t" the call is
     * onYiDunAliveDetectToken({"status":0,"token":"t"}). Any exception is logged and the page gets
     * no call.
     */
    private static void notifyAliveDetectToken(WebViewEx webView, int code, String token) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", code);
            data.put("token", token);
            String js = String.format("javascript:NeteaseMpayJSBridgeCommon.prototype.onYiDunAliveDetectToken(%s);", data.toString());
            webView.loadUrl(js);
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    /**
     * Unlike the alive-detect notifier, leaves out face_detect_code when it is null and token when
     * it is empty. For example, success with token "abc" sends {"status":0,"token":"abc"}, and an
     * error sends just {"status":2}.
     */
    private static void notifyFaceDetectToken(WebViewEx webView, int code, Integer detectCode, String token) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", code);
            if(detectCode!=null){
                data.put("face_detect_code", detectCode);
            }
            if(!TextUtils.isEmpty(token)){
                data.put("token", token);
            }
            String js = String.format("javascript:NeteaseMpayJSBridgeCommon.prototype.onGLFaceDetectToken(%s);", data.toString());
            webView.loadUrl(js);
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createParams(intent);
    }

    protected WebLinkData createParams(Intent intent) {
        return new WebLinkData(intent);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ActivityResult ret) {
        // 1090 is the request code that requestCameraPermission uses. Every other request code
        // goes to the base handler unchanged.
        if (requestCode == 1090) {
            handleAliveDetectResult(resultCode, data);
        } else {
            super.handleActivityResult(requestCode, resultCode, data, ret);
        }
    }

    @Override
    protected void onRequestError(ResultCallback2.ErrorCode errorCode) {
        // A cancelled request finishes the host activity with a CancelResult and skips the base
        // error handling.
        if (errorCode.isCancel()) {
            new CancelResult().finishActivity(activity);
        } else {
            super.onRequestError(errorCode);
        }
    }

    @Override
    public void onResumeChanged(boolean resume) {
        super.onResumeChanged(resume);
        // Reloads once on the first resume after Alipay auth started, then clears the flag so
        // later resumes do not reload again.
        if (resume && awaitingAlipay) {
            reloadWebView();
            awaitingAlipay = false;
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        windowClosed = false;
        // A missing game id, a null target or an ILLEGAL target closes the window before anything
        // loads.
        if (TextUtils.isEmpty(((WebLinkData) data).getGameId()) || ((WebLinkData) data).target == null || ((WebLinkData) data).target == EcardPayRequest.EcardPayType.ILLEGAL) {
            closeWindow();
            return;
        }

        // URLs registered through DirectLoadRegistry.markDirectLoad load exactly as given. All
        // others go through EcardPayRequest with outgoing, module and login info attached.
        if (DirectLoadRegistry.isDirectLoad(((WebLinkData) data).url)) {
            webView.loadUrl(((WebLinkData) data).url);
        } else {
            EcardPayRequest request = new EcardPayRequest(activity, ((WebLinkData) data).getGameId(), ((WebLinkData) data).getUserType(), ((WebLinkData) data).target);
            loadRequest(request.setUrl(((WebLinkData) data).url).setOutgoing(((WebLinkData) data).outgoing)
                    .setModule(((WebLinkData) data).module)
                    .setLoginInfo(((WebLinkData) data).loginUrl, ((WebLinkData) data).loginUid, ((WebLinkData) data).isGuestBind));
            // Starts the WEB_LOGIN trace only on the request path. onSuccess closes it with (0, 0)
            // and closeWindow with (1, 0).
            if (((WebLinkData) data).target == EcardPayRequest.EcardPayType.WEB_LOGIN) {
                LoginTraceLog.traceSpecTypeStart();
            }
        }
    }

    @Override
    public void clientLog(String tag) {
        Logger2.log("WebLinksAct: clientLog: " + tag);
        ClientLogAgent.getInst().saveClientLog(activity, tag);
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
        // super.closeWindow runs first. onClose then fires only if it has not fired already and no
        // verify result finished the window. A pending logout code goes to logoutCallback with an
        // empty message.
        if (((WebLinkData) data).verifyCallback != null && !windowClosed) {
            ((WebLinkData) data).verifyCallback.onClose();
            windowClosed = true;
        }
        if (pendingResult != null && ((WebLinkData) data).logoutCallback != null) {
            ((WebLinkData) data).logoutCallback.onLogout(pendingResult.code, pendingResult.message);
        }
        if (((WebLinkData) data).target == EcardPayRequest.EcardPayType.WEB_LOGIN) {
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the activity counts as closing for the verify callback, so onClose can come
        // from here before closeWindow does; the flag keeps it to one call.
        if (((WebLinkData) data).verifyCallback != null && !windowClosed) {
            ((WebLinkData) data).verifyCallback.onClose();
            windowClosed = true;
        }
    }

    @Override
    public void onLogout(String code) {
        Logger2.log("WebLinksAct: onLogout: " + code);
        try {
            // A non-numeric code is logged and leaves any earlier pendingResult in place. For
            // example, "abc" keeps the previous value, while "1001" replaces it.
            pendingResult = new Result2(Integer.parseInt(code), "");
        } catch (NumberFormatException e) {
            Logger2.log(e);
        }
    }

    @Override
    public void onSignOneStepPay(String params) {
        Logger2.log("WebLinksAct: onSignOneStepPay: " + params);
        // An unparseable payload is ignored, as is any payMethod other than "alipay" or "epay".
        OneStepPayParams payParams = OneStepPayParams.parse(params);
        if (payParams == null) {
            return;
        }
        if ("alipay".equals(payParams.payMethod)) {
            if (PackageUtils.isAlipayInstalled(activity)) {
                // Set before auth starts so that the resume after returning from Alipay reloads
                // the page.
                awaitingAlipay = true;
                new AlipayOneStepPayHandler(activity).startAuth(payParams.signParams, alipayResultCallback);
            } else {
                new Alerter2(activity).showMessage(PluginHelper.getText(activity, R.string.netease_mpay__alipay_not_install));
            }

        } else if ("epay".equals(payParams.payMethod)) {
            if (SdkAvailability.isEpaySdkSupported()) {
                // Epay reloads the page on both success and failure; no result details are passed
                // on.
                new EpayOneStepPayHandler(activity, ((WebLinkData) data).getGameId(), ((WebLinkData) data).getUserType()).handleOneStepPay(
                        payParams.signParams,
                        new EpayPayHandler.EpayResultListener() {
                            @Override
                            public void onFailure() {
                                Logger2.log("EpayOneStepPayHandler: openPasswdFreePay onFailure ");
                                reloadWebView();
                            }

                            @Override
                            public void onSuccess() {
                                Logger2.log("EpayOneStepPayHandler: openPasswdFreePay onSuccess ");
                                reloadWebView();
                            }
                        });
            } else {
                new Alerter2(activity).showMessage(PluginHelper.getText(activity, R.string.netease_mpay__system_expired));
            }
        }
    }

    @Override
    public void onVerify(String token) {
        // With a verifyCallback present, the token goes to it, the activity finishes, and
        // windowClosed is set so that onClose does not follow. Without one, the base class handles
        // the token.
        if (((WebLinkData) data).verifyCallback != null) {
            ((WebLinkData) data).verifyCallback.onVerify(token);
            activity.finish();
            windowClosed = true;
        } else {
            super.onVerify(token);
        }
    }

    @Override
    public void onYiDunAliveDetect(String params) {
        Logger2.log("WebLinksAct: onYiDunAliveDetect: " + params);
        // Checks two preconditions, each with its own alert code: detector availability (-2) and a
        // non-empty client parameter 20002 (-3). Camera permission is requested only after both
        // pass.
        if (!SdkAvailability.isAliveDetectorAvailable()) {
            Logger2.log("WebLinksAct: onYiDunAliveDetect: not support, ignore");
            new Alerter2(activity).showMessage("唤起人脸识别失败。(-2)");
            return;
        }
        String productId = SdkAvailability.getOauthClientParam(activity, 20002);
        if (TextUtils.isEmpty(productId)) {
            Logger2.log("WebLinksAct: onYiDunAliveDetect: no alive detect param, ignore");
            new Alerter2(activity).showMessage("唤起人脸识别失败。(-3)");
            return;
        }
        requestCameraPermission();
    }

    @Override
    public void onVerifyFailure(String token) {
        // Mirrors onVerify: the failure token goes to verifyCallback, the activity finishes and
        // onClose is suppressed. Otherwise the base class handles it.
        if (((WebLinkData) data).verifyCallback != null) {
            ((WebLinkData) data).verifyCallback.onVerifyFailure(token);
            activity.finish();
            windowClosed = true;
        } else {
            super.onVerifyFailure(token);
        }
    }

    @Override
    protected WebConfig createWebConfig() {
        return new WebConfig(((WebLinkData) data).getCommonData());
    }

    @Override
    protected void onSuccess(){
        super.onSuccess();
        // Records WEB_LOGIN completion with (0, 0) after the base success handling.
        if (((WebLinkData) data).target == EcardPayRequest.EcardPayType.WEB_LOGIN) {
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        }
    }


    @Override
    public void onGLFaceDetect(String params) {
        Logger2.log("WebLinksAct: onGLFaceDetect: " + params);
        // Each outcome reports a distinct status to the page. An unparseable scene gives 9999 and
        // an unavailable feature gives 1. A verifier error gives 2, a failure gives 3 with its
        // error code and token, and success gives 0 with the token.
        RealnameFaceVerifier.VerifyScene scene = RealnameFaceVerifier.VerifyScene.parse(params);
        if (scene == null) {
            notifyFaceDetectToken(webView, 9999, null, "");
            return;
        }
        if (!SdkAvailability.isFaceDetectAvailable()) {
            Logger2.log("WebLinksAct: onGLFaceDetect: not support, ignore");
            notifyFaceDetectToken(webView, 1, null, "");
            return;
        }
    new RealnameFaceVerifier(activity, ((WebLinkData) data).getGameId(), ((WebLinkData) data).getUserType())
                .applyScene(scene)
                .startVerify(new FaceDetectCallback() {
                    @Override
                    public void onSuccess(String token) {
                        notifyFaceDetectToken(webView, 0, null, token);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        notifyFaceDetectToken(webView, 2, null, "");
                    }

                    @Override
                    public void onFailure(String token, int errCode, String errMsg) {
                        notifyFaceDetectToken(webView, 3, errCode, token);
                    }
                });
    }


    /**
     * Holds a logout code and message until closeWindow passes them to logoutCallback.
     */
    private static class Result2 {
        int code;
        String message;

        public Result2(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }


    public static class DirectLoadRegistry {
        private final static Set<String> directLoadUrls = new HashSet<>();

        private static boolean isDirectLoad(String url) {
            return directLoadUrls.contains(url);
        }

        public static void markDirectLoad(String url) {
            Logger2.log("markedDirectLoad: " + url);
            directLoadUrls.add(url);
        }
    }
}
