/*
 * Hosts a web page in the mobile-disabled flow and lets that page start a face check. On creation
 * it loads the link from an EcardPayRequest of type MOBILE_DISABLED_VERIFY. When the page calls
 * onGLFaceDetect, the scene is parsed and RealnameFaceVerifier runs. A passed check hands its
 * token to the intent's logoutCallback and closes the window. An error or failure instead fetches
 * a MOBILE_DISABLED_FACE_FAILED link and loads it into the same web view.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.mpay.realname.RealnameFaceVerifier;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.webview.BaseWebActivity;

/**
 * Web page for an account whose mobile number is disabled. A face check can confirm identity in
 * place of the number. verifyDone ensures the callback is told only once: verified or cancelled.
 */
public class MobileDisabledWebActivity extends BaseWebActivity {

    private boolean verifyDone;
    /**
     * Set once a retry link has been loaded. After that, further
     * face failures no longer request another link, so only one retry page is ever fetched.
     */
    private boolean faceRetryLoaded;


    public MobileDisabledWebActivity(FragmentActivity activity) {
        super(activity);
    }

    private void requestFaceVerifyLink() {
        if (faceRetryLoaded) {
            return;
        }
        new EcardPayRequest(activity, ((WebLinkData) data).getGameId(), ((WebLinkData) data).getUserType(),
                EcardPayRequest.EcardPayType.MOBILE_DISABLED_FACE_FAILED)
                .setScene(((WebLinkData) data).scene).setCallback(new ResultCallback2<TokenResp>() {
            @Override
            public void onSuccess(TokenResp resp) {
                // The response's token field is loaded as the URL. If the web view or the response
                // is null, faceRetryLoaded stays false, so a later face failure can request the
                // link again.
                if (null != webView && null != resp) {
                    Logger2.log("InitLinkTask:" + resp.token);
                    webView.loadUrl(resp.token);
                    faceRetryLoaded = true;
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errString) {
                // A cancelled request finishes with CancelResult. Any other error toasts and then
                // closes through closeWindow, which posts EmptyResult.
                if (errorCode.isCancel()) {
                    new CancelResult().finishActivity(activity);
                } else {
                    toast(errString);
                    closeWindow();
                }
            }
        }).execute();
    }

    private void finishWithResult(String token) {
        // verifyDone is set only when a callback exists. Without a callback the window still
        // closes and the token is dropped.
        if (((WebLinkData) data).logoutCallback != null) {
            ((WebLinkData) data).logoutCallback.onSuccess(token);
            verifyDone = true;
        }
        closeWindow();
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        loadRequest(new EcardPayRequest(activity, ((WebLinkData) data).getGameId(), ((WebLinkData) data).getUserType(),
                EcardPayRequest.EcardPayType.MOBILE_DISABLED_VERIFY).setScene(((WebLinkData) data).scene));
    }

    protected WebLinkData createIntentData(Intent intent) {
        return new WebLinkData(intent);
    }

    @Override
    public void closeWindow() {
        // Closing always posts EmptyResult. The verified token reaches the caller only through
        // the callback.
        new EmptyResult().finishActivity(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Base back handling runs first. onCancel is then sent unless finishWithResult has already
        // reported success through the callback.
        if (((WebLinkData) data).logoutCallback != null && !verifyDone) {
            ((WebLinkData) data).logoutCallback.onCancel();
            verifyDone = true;
        }
    }

    @Override
    public void onGLFaceDetect(String scene) {
        Logger2.log("MobileDisabled onGLFaceDetect: " + scene);
        RealnameFaceVerifier.VerifyScene verifyScene = RealnameFaceVerifier.VerifyScene.parse(scene);
        // An unparseable scene and a device without face support each show an alert with its own
        // code, -1 or -2, and start no verification.
        if (verifyScene == null) {
            new Alerter2(activity).showMessage("唤起人脸识别失败。(-1)");
            return;
        }
        if (!SdkAvailability.isFaceDetectSupported()) {
            Logger2.log("WebLinks onGLFaceDetect: not support, ignore");
            new Alerter2(activity).showMessage("唤起人脸识别失败。(-2)");
            return;
        }
        new RealnameFaceVerifier(activity, ((WebLinkData) data).getGameId(), ((WebLinkData) data).getUserType())
                .applyScene(verifyScene).startVerify(new FaceDetectCallback() {
            @Override
            public void onError(int errCode, String error) {
                // Errors and failures both take the retry path. Once the retry page has loaded,
                // later failures do nothing here and the user stays on that page.
                requestFaceVerifyLink();
            }

            @Override
            public void onSuccess(String token) {
                finishWithResult(token);
            }

            @Override
            public void onFailure(String failClass, int failCode, String error) {
                requestFaceVerifyLink();
            }
        });
    }

    @Override
    protected WebConfig createWebConfig() {
        // Web settings come from the intent's common data.
        return new WebConfig(((WebLinkData) data).getCommonData());
    }
}
