/*
 * Opens an SDK web page in its own screen. The static launch methods pack a URL or POST form data
 * and display flags into intent extras. onCreate reads them back into fields, and the base
 * activity then gets its first fragment, a WebViewFragment, from getFirstFragment. Each launch
 * records the caller's stack trace in a static field; that trace goes into the error report when
 * neither a URL nor form data was given. Leaving the screen can end the SDK: a back press may
 * report a user abort, and a destroy that is not a rotation may report an exit failure using codes
 * from the intent.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DataPointCaches;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

public class WebViewActivity extends FragmentLayoutActivity {

    /**
     * Error code and action name sent together in the invalid-URL report that handleInvalidUrl
     * builds.
     */
    private static final String CODE_URL_ERROR = "-310010";
    private static final String ACTION_URL_ERROR = "WebViewOpenEmptyUrl";
    /**
     * Static, so every instance shares it. The latest launch overwrites it, and every destroy, a
     * rotation included, sets it to null; string concatenation then writes "null" into any later
     * report.
     */
    private static String stackTrace;

    protected boolean isNeedTitle;
    protected String titleName;
    protected boolean isNeedSecondTitle;
    protected boolean isNeedBack;
    protected String helpAddress;
    protected String url;
    protected String postFormData;
    private boolean isDemotionH5Face;

    /**
     * Builds a Throwable without throwing it, only to capture the current call stack as text, so a
     * later report shows which code called launch.
     */
    protected static void initStatckTrace() {
        stackTrace = Log.getStackTraceString(new Throwable());
    }

    public static void launch(Context context, String url) {
        launch(context, url, true, true);
    }

    public static void launchForFormData(Context context, String postFormData, String titleName, String helpAddress) {
        // A null URL means the page is driven by postFormData alone, with the title and second
        // title shown.
        launch(context, null, postFormData, true, titleName, true, helpAddress);
    }

    @Override
    public void finish() {
        // Every finish returns RESULT_OK with the launching intent, and that is what a caller of
        // the requestCode launch receives.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public Fragment getFirstFragment() {
        // When both are null or "" there is nothing to load: an error dialog is shown and null is
        // returned in place of a fragment. The activity closes only when the dialog's callback
        // calls finish.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(postFormData)) {
            handleInvalidUrl();
            return null;
        }
        return WebViewFragment.newInstance(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, null, null);
    }

    protected void handleInvalidUrl() {
        OnlyMessageFragment.getInstance("", getString(R.string.epaysdk_webview_error_url), new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String msg, String des) {
                finish();
            }
        }).show(getSupportFragmentManager(), "error_url");
        //带有stackTrace信息的打点
        String errorDes = "invalid URL" + ", BizSteps : " + DataPointCaches.getControllerSteps() + ", stackTrace : " + stackTrace;
        // The report joins the controller step history and the stack trace captured at launch, so
        // an empty URL can be traced back to the code that launched it.
        Watch.Builder builder = new SWBuilder();
        builder.action(ACTION_URL_ERROR)
                .errorCode(CODE_URL_ERROR)
                .errorDes(errorDes);
        PacManHelper.eat(builder.build());
    }

    public void handleUserAbort() {
        // A URL containing this marker ends the SDK with FC0000 as both the code and the
        // description. Otherwise a demoted face page sends FC0000 to the "faceH5" controller, but
        // only if one is registered.
        if (!TextUtils.isEmpty(url) && url.contains("epaySdkDegrade")) {
            SdkExitKeeper.callExitFailed("FC0000", "FC0000");
        } else if (isDemotionH5Face) {
            BaseController controllerDelegate = (BaseController) ControllerRouter.getController("faceH5");
            if (controllerDelegate != null) {
                controllerDelegate.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first and the abort is reported after it. Only the back key comes
        // here, so closing through finish() reports no user abort.
        super.onBackPressed();
        handleUserAbort();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read on every create: a recreated screen keeps its intent, so url and
        // isDemotionH5Face still drive back and orientation after a rotation.
        url = getIntent().getStringExtra("url");
        postFormData = getIntent().getStringExtra("postFormData");
        isNeedTitle = getIntent().getBooleanExtra("isNeedTitle", true);
        titleName = getIntent().getStringExtra("titleName");
        isNeedSecondTitle = getIntent().getBooleanExtra("isNeedSecondTitle", true);
        helpAddress = getIntent().getStringExtra("helpAddress");
        // The hide flag is inverted: when the extra is absent, the back button is shown.
        isNeedBack = !getIntent().getBooleanExtra("epaysdk_hide_back_button_flag", false);
        isDemotionH5Face = getIntent().getBooleanExtra("isDemotionH5Face", false);
        // The fields are set before super.onCreate. If the base class calls getFirstFragment or
        // shouldLockScreenOrientation while it is creating, those methods already see the intent
        // values.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // The orientation lock is forced only when the URL carries this marker; otherwise the base
        // class decides.
        if (!TextUtils.isEmpty(url) && url.contains("epaySdkScreenOrientation"))
            return true;
        return super.shouldLockScreenOrientation();
    }

    @Override//被关闭， 结束sdk
    protected void onDestroy() {
        super.onDestroy();
        // A shutdown code takes priority; the quit flag is used only when no shutdown code is
        // given, and it needs a non-empty page error code to cause an exit. A destroy for a
        // rotation (the page is recreated) exits nothing.
        if (getIntent() != null && !isChangingConfigurations()) {
            //需要关闭sdk的web
            String errorCode = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_code");
            String errorDesc = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_desc");
            if (errorCode != null && errorCode.length() > 0) {
                SdkExitKeeper.callExitFailed(errorCode, errorDesc);
            } else {
                //其它要求关闭
                boolean isQuit = getIntent().getBooleanExtra("epaysdk_quit_after_close_flag", false);
                String webViewErrorCode = getIntent().getStringExtra("epaysdk_webivew_page_errorCode");
                String webViewErrorDesc = getIntent().getStringExtra("epaysdk_webivew_page_errorDesc");
                if (isQuit && !TextUtils.isEmpty(webViewErrorCode)) {
                    SdkExitKeeper.callExitFailed(webViewErrorCode, webViewErrorDesc);
                }
            }
        }
        stackTrace = null;
    }

    public static void launch(Context context, String url, boolean needTitle, boolean isNeedSecondTitle) {
        launch(context, url, (String) null, needTitle, (String) null, isNeedSecondTitle, (String) null);
    }

    public static void launch(Context context, String url, String postFormData, boolean needTitle, String titleName, boolean isNeedSecondTitle, String helpAddress) {
        launch(context, url, postFormData, needTitle, titleName, isNeedSecondTitle, helpAddress, false);
    }

    public static void launch(Context context, String url, String postFormData, boolean needTitle, String titleName, boolean isNeedSecondTitle, String helpAddress, boolean isDemotionH5Face) {
        // Records the stack trace and starts the activity without asking for a result.
        // isDemotionH5Face later decides whether a back press notifies the face controller.
        initStatckTrace();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("postFormData", postFormData);
        intent.putExtra("isNeedTitle", needTitle);
        intent.putExtra("isNeedSecondTitle", isNeedSecondTitle);
        intent.putExtra("titleName", titleName);
        intent.putExtra("helpAddress", helpAddress);
        intent.putExtra("isDemotionH5Face", isDemotionH5Face);
        context.startActivity(intent);
    }

    /**
     * Only the URL goes into the intent, so onCreate falls back to its defaults: title, second
     * title and back button shown, and no demotion. The result reaches the caller's
     * onActivityResult under requstCode.
     */
    public static void launch(FragmentActivity activity, String url, int requstCode) {
        initStatckTrace();
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requstCode);
    }
}
