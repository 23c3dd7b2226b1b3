/*
 * Intercepts prompt() calls that start with the bridge prefix, checks the calling page against the
 * Config white list, parses the JSON call and hands it to dispatch, which maps method names onto
 * JsCallback2; the string given to result.confirm is what prompt returns in the page. File inputs
 * go through onShowFileChooser, which keeps the page's ValueCallback in pendingUpload until the
 * activity's result comes back through uploadFiles. A chooser opens only after enableUploadFiles
 * has been called and the Config has enabled upload.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Chrome client that carries the JS bridge and the page's file uploads.
 * <p>
 * A page calls the bridge with {@code prompt("mpay-js:" + JSON.stringify({method: name, args: [..]}))};
 * the method goes to the JsCallback2 method of that name and argument count, and the prompt
 * returns "true" when it was taken, "false" otherwise ("getConfig" returns the Config as JSON).
 * Calls from pages outside the Config's white list are refused. Other prompts are left to the
 * WebView.
 */
public class JsBridgeWebChromeClient extends WebChromeClient {
    /**
     * Every bridge prompt must begin with exactly this text, case included.
     */
    static final String PREFIX = "mpay-js:";

    private final Activity activity;
    private final Config config;
    private final JsCallback2 callback;
    /**
     * uploadActivity and uploadAccept stay null until enableUploadFiles; while uploadActivity is
     * null, every file input is left to the WebView.
     */
    private Activity uploadActivity;
    private String uploadAccept;
    /**
     * At most one file request waits at a time; it is cleared before it is answered, so it is
     * answered only once.
     */
    private ValueCallback<Uri[]> pendingUpload;

    public JsBridgeWebChromeClient(Activity activity, Config config, JsCallback2 callback) {
        this.activity = activity;
        this.config = config;
        this.callback = callback;
    }

    /** From now on the page's file inputs open a chooser from activity offering accept types. */
    public void enableUploadFiles(Activity activity, String accept) {
        uploadActivity = activity;
        uploadAccept = accept;
    }

    /** The chooser's activity result: hands the picked files (none on cancel) to the page. */
    public void uploadFiles(int resultCode, Intent data) {
        ValueCallback<Uri[]> upload = pendingUpload;
        // Cleared before answering, so a repeated or late result finds nothing and returns.
        pendingUpload = null;
        if (upload == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled chooser, or RESULT_OK without data, answers null, which ends the input's
        // request with no files.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A multiple selection arrives as ClipData and is taken whole; a single pick arrives
            // as the intent's data. Example: three picked files give an array of three URIs in
            // ClipData order.
            if (data.getClipData() != null) {
                result = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        upload.onReceiveValue(result);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning false leaves the input to the WebView's default handling; all three conditions
        // must hold for a chooser to open.
        if (uploadActivity == null || config == null || !config.uploadFile.enabled) {
            return false;
        }
        // A chooser still open for an earlier input is answered with nothing first.
        if (pendingUpload != null) {
            pendingUpload.onReceiveValue(null);
        }
        pendingUpload = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The type comes from enableUploadFiles, not from UploadFileConfig.accept; null falls back
        // to any type.
        intent.setType(uploadAccept == null ? "*/*" : uploadAccept);
        // Multiple selection is offered only when the input itself asks for it.
        if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            // The result returns to uploadActivity under config.uploadFile.requestCode; the host
            // must pass it to uploadFiles, otherwise pendingUpload stays open until the next input
            // answers it with null.
            uploadActivity.startActivityForResult(Intent.createChooser(intent,
                    uploadActivity.getString(R.string.netease_mpay_webview_js__select_file_title)), config.uploadFile.requestCode);
        } catch (ActivityNotFoundException e) {
            Logging.logStackTrace(e);
            // When no app can pick a file, the request is answered empty at once and the user is
            // told, so the input does not hang.
            pendingUpload = null;
            filePathCallback.onReceiveValue(null);
            Toast.makeText(uploadActivity, R.string.netease_mpay_webview_js__failed_to_select_file, Toast.LENGTH_SHORT).show();
        }
        // True is returned even after a failure, because the callback has already been answered.
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Ordinary prompts, and a null message, go to the default handling, so the page's own
        // prompt dialogs are not taken over.
        if (message == null || !message.startsWith(PREFIX)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // With no Config there is no white-list check at all; a refused page gets false.
        if (config != null && !config.isAllowed(url)) {
            Logging.log("js bridge refused for " + url);
            result.confirm("false");
            return true;
        }
        try {
            // Everything after the prefix must be a JSON object; malformed text throws and the
            // catch answers false. A missing method reads as an empty name, which dispatch does
            // not know.
            JSONObject call = new JSONObject(message.substring(PREFIX.length()));
            String method = call.optString("method");
            JSONArray args = call.optJSONArray("args");
            if (args == null) {
                args = new JSONArray();
            }
            // getConfig is answered here because it returns data rather than true or false;
            // without a Config the page gets an empty object.
            if ("getConfig".equals(method)) {
                result.confirm(config == null ? "{}" : config.toJson().toString());
                return true;
            }
            // Example: mpay-js:{"method":"toast","args":["hi"]} calls callback.toast with hi, and
            // the page's prompt returns the string true.
            result.confirm(String.valueOf(dispatch(method, args)));
        } catch (Exception e) {
            // A JsCallback2 method that throws also lands here, so its call answers false even
            // though the method ran.
            Logging.logStackTrace(e);
            result.confirm("false");
        }
        return true;
    }

    /**
     * Turns each element into its string form with optString; a null array gives an empty list.
     */
    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** Calls the JsCallback2 method named method; false when there is none for these args. */
    boolean dispatch(String method, JSONArray args) {
        Logging.log("js bridge: " + method, args);
        int n = args.length();
        // a is the first argument as text, or null when no arguments came; a number or boolean is
        // passed as its string form.
        String a = n > 0 ? args.optString(0) : null;
        // Each case passes the arguments its JsCallback2 method needs and answers true once it has
        // run; a name with no case answers false. Missing int arguments read as 0 and a missing
        // boolean as false.
        switch (method) {
            case "openExternalUrl": callback.openExternalUrl(a); return true;
            // The first argument must itself be a JSON array of prefixes; anything else gives an
            // empty list.
            case "setInterceptPrefixes": callback.setInterceptPrefixes(toList(args.optJSONArray(0))); return true;
            case "alert": callback.alert(a); return true;
            case "changeNavigationTitle": callback.changeNavigationTitle(a); return true;
            case "clientLog": callback.clientLog(a); return true;
            case "closeWindow": callback.closeWindow(); return true;
            case "jumpToMobileChangePage": callback.jumpToMobileChangePage(); return true;
            case "onError": callback.onError(args.optInt(0)); return true;
            case "onGLFaceDetect": callback.onGLFaceDetect(a); return true;
            case "onLogout": callback.onLogout(a); return true;
            case "onMobileBindRelatedAccount": callback.onMobileBindRelatedAccount(a); return true;
            case "onMobileChanged": callback.onMobileChanged(a); return true;
            case "onPayFinished": callback.onPayFinished(args.optInt(0)); return true;
            case "onPayRedirect": callback.onPayRedirect(args.optInt(0)); return true;
            // The second argument is optional and is passed as null when absent.
            case "onQrcodeLogin": callback.onQrcodeLogin(a, n > 1 ? args.optString(1) : null); return true;
            case "onReady": callback.onReady(); return true;
            case "onRealnameVerify": callback.onRealnameVerify(a); return true;
            case "onSignOneStepPay": callback.onSignOneStepPay(a); return true;
            case "onTokenRefresh": callback.onTokenRefresh(a); return true;
            case "onUrsMobileLogin": callback.onUrsMobileLogin(a); return true;
            case "onUserLogin": callback.onUserLogin(a); return true;
            case "onUserLogout": callback.onUserLogout(); return true;
            case "onVerify": callback.onVerify(a); return true;
            case "onVerifyFailure": callback.onVerifyFailure(a); return true;
            case "onVerifyRelatedMobile":
                // The overload is chosen by argument count: with none, the no-argument form is
                // called.
                if (n > 0) {
                    callback.onVerifyRelatedMobile(a);
                } else {
                    callback.onVerifyRelatedMobile();
                }
                return true;
            case "onYiDunAliveDetect": callback.onYiDunAliveDetect(a); return true;
            case "saveImage": callback.saveImage(a); return true;
            case "saveToClipboard": callback.saveToClipboard(a); return true;
            case "setBackButton": callback.setBackButton(args.optBoolean(0)); return true;
            case "toast": callback.toast(a); return true;
            default:
                return false;
        }
    }
}
