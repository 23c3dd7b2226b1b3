/*
 * Base for payment channels that finish in a web link or an external executor. onCreate loads the
 * stored account for the order's uid and reports a logout if it is missing. Otherwise it sets up
 * the title and the back handling, then calls the subclass's startPay. Subclasses pass a PairResp
 * to loadPayUrl or loadCloudPay. Its first field is the URL to open and its second is a regex for
 * the URL that should be handed off. The hand-off is a ValidatedTask kept in dialogCallback, which
 * the window-focus, resume and restart hooks then drive.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.widget.ProgressDialog;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.webview.WebViewBase;

import org.json.JSONObject;

public abstract class LinkPayActivity extends WebViewBase {

    /**
     * Created in onCreate before the account check, so even the logout path can report through it.
     */
    protected PayResultNotifier payPresenter;

    public LinkPayActivity(FragmentActivity activity){
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
        // The theme is applied in the constructor, before onCreate builds any views.
        SdkAvailability.applyLoginTheme(activity);
    }
    private void showQuitDialog(){
        // The quit dialog's continue button reports an unknown channel result toward the order
        // result page. The return button is given no listener here.
        if (hasPermission()){
            return;
        }
        com.netease.mpay.widget.Alerter2 alerter2 = new com.netease.mpay.widget.Alerter2(activity);
        String message = PluginHelper.getText(activity, R.string.netease_mpay__mpay_trade_quit_tip);
        String continueStr = PluginHelper.getText(activity, R.string.netease_mpay__continue);
        String returnGameStr = PluginHelper.getText(activity, R.string.netease_mpay__return);
        alerter2.showAlertDialog(message,
                continueStr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                    }
                },
                returnGameStr,
                null,true);
    }

    /** True while the host is going away: no dialog is shown on it then. */
    protected boolean hasPermission() {
        return activity.isFinishing() || ViewUtils.isActivityDestroyed(activity);
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return parseIntent7(intent);
    }

    protected PayChannelData2 parseIntent7(Intent intent){
        return new PayChannelData2(intent);
    }

    /**
     * Kept so that shouldOverrideUrlLoading can match later WebView URLs against its pattern. It
     * is set only by loadPayUrl and loadCloudPay.
     */
    private PairResp payUrlInfo;
    protected com.netease.mpay.account.model.LoginAccount payLinkInfo;
    /**
     * The pending hand-off task. It is null until a load method runs, which is why every lifecycle
     * hook checks it first.
     */
    protected ViewUtils.ValidatedTask dialogCallback;
    /**
     * Created only when the first URL has to load in the WebView, and dismissed once the hand-off
     * validates.
     */
    private ProgressDialog loadingDialog;

    /**
     * A logout finishes straight to the order result. A retry error lets the user start payment
     * again or cancel. Every other error redirects without finishing.
     */
    protected void handleResult(ResultCallback2.ErrorCode errCode, final String reason){
        if (ResultCallback2.ErrorCode.ERR_LOGOUT == errCode) {
            payPresenter.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT, reason);
        } else if (ResultCallback2.ErrorCode.ERR_RETRY == errCode) {
            getDialog().showAlertDialog(reason,
                    PluginHelper.getText(activity, R.string.netease_mpay__retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry runs the subclass's startPay again from the beginning.
                            startPay();
                        }
                    },
                    PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payPresenter.notifyUnknown(PayResult.RedirectDestination.ORDER_RESULT, reason);
                        }
                    }, false);
        } else {
            payPresenter.notifyUnknown(PayResult.RedirectDestination.ORDER_RESULT, reason);
        }
    }

    protected void loadPayUrl(PairResp urlInfo){
        // A null info or an empty URL cannot be opened, so the else branch reports an unknown
        // result straight away.
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.first)) {
            // onFire reports an unknown channel result. validate receives the URL that is being
            // handed off.
            dialogCallback = new ViewUtils.ValidatedTask<String>() {
                @Override
                public void onFire() {
                    payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                }

                @Override
                public boolean validate(String url) {
                    // Only FULLSCREEN is in the mask, so this clears fullscreen.
                    // FORCE_NOT_FULLSCREEN lies outside the mask and is not set.
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The URL is opened outside only if canFinish returns true, because && skips
                    // openViewUrl otherwise. Either false becomes the validation result.
                    return canFinish() && ViewUtils.openViewUrl(activity, url);
                }
            };
            this.payUrlInfo = urlInfo;
            // matches needs the whole URL to fit the regex. With an empty pattern, or a first URL
            // that fully matches it, the hand-off starts at once. Any other URL loads in the
            // WebView behind a loading dialog until shouldOverrideUrlLoading catches a match.
            if (TextUtils.isEmpty(urlInfo.second) || urlInfo.first.matches(urlInfo.second)){
                dialogCallback.start(urlInfo.first);
            } else {
                // Cancelling the loading dialog counts as leaving payment, so the result is
                // reported as unknown.
                loadingDialog = ProgressDialog.show2(activity, true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                    }
                });
                loadingDialog.show();

                webView.loadUrl(urlInfo.first);
            }
        } else {
            payPresenter.notifyUnknown(PayResult.RedirectDestination.ORDER_RESULT, null);
        }
    }

//    组装微信支付mpay关联数据,丢给第三方支付项目执行微信支付
    protected void loadCloudPay(PairResp urlInfo, JSONObject payReq, String orderId) {
        // Follows the same load-or-hand-off flow as loadPayUrl; only validate differs.
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.first)) {
            dialogCallback = new ViewUtils.ValidatedTask<String>() {
                @Override
                public void onFire() {
                    payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                }

                @Override
                public boolean validate(String url) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // When a page callback is registered, it gets true and the order id before the
                    // request is sent.
                    if (PayResultActivity.CallbackHolder.pageCallback != null) {
                        Logger2.debug("mpay-cloud,applyPayWithExecutor,PayResultActivity.sCloudGameWXPay.invoke(true, orderId)");
                        PayResultActivity.CallbackHolder.pageCallback.accept(true, orderId);
                    }
                    MPayBridge mPayBridge = MPayBridge.getInstance();
                    // payReq goes to the bridge's executor as a JSON string. Whatever code comes
                    // back, the result is reported as unknown and the host is finished, so the
                    // order status is left for the result page to settle.
                    mPayBridge.getExecutor().execute(payReq.toString(), new Callback() {
                        @Override
                        public void invoke(int code, String result) {
                            Logger2.debug("mpay-cloud,applyPayWithExecutor,微信支付mpay查询结果,retUnknown,i:" + code + ";s:" + result);
                            payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                            activity.finish();//结束此activity
                        }
                    });

                    return true;
                }
            };
            this.payUrlInfo = urlInfo;
            if (TextUtils.isEmpty(urlInfo.second) || urlInfo.first.matches(urlInfo.second)){
                dialogCallback.start(urlInfo.first);
            } else {
                loadingDialog = ProgressDialog.show2(activity, true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        payPresenter.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                    }
                });
                loadingDialog.show();

                webView.loadUrl(urlInfo.first);
            }
        } else {
            payPresenter.notifyUnknown(PayResult.RedirectDestination.ORDER_RESULT, null);
        }
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change passes whether the window now has focus to the pending task.
        if (dialogCallback != null){
            dialogCallback.complete(hasFocus);
        }
    }

    /**
     * startPay runs at the end of onCreate and on retry. canFinish gates the external open in
     * loadPayUrl.
     */
    abstract void startPay();
    abstract boolean canFinish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkAvailability.applyWindowStyle(activity, activity.getWindow());
        payPresenter = new PayResultNotifier(activity, data);
        payLinkInfo = new PayConfigLoader(activity, ((PayChannelData2) data).getGameId()).load()
                .findAccount(((PayChannelData2) data).uid);
        // A missing account or an empty account name means the login has expired. Logout is
        // reported, and neither the title nor the back handling is set up, nor is payment started.
        if (payLinkInfo == null || TextUtils.isEmpty(payLinkInfo.account)){
            payPresenter.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT,
                    PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }
        ((TextView)activity.findViewById(R.id.netease_mpay__title_text)).setText(((PayChannelData2) data).payChannel.name);
        // Close is hidden, so back is the only exit from the title bar and it asks before
        // quitting.
        activity.findViewById(R.id.netease_mpay__title_close).setVisibility(View.GONE);
        View backView = activity.findViewById(R.id.netease_mpay__title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new ThrottledClickListener(){

            @Override
            protected void onViewClick(View v) {
                showQuitDialog();
            }
        }.withClickAction());
        startPay();
    }

    @Override
    public void changeNavigationTitle(String title) {

    }

    @Override
    public void onResume(){
        super.onResume();
        if (dialogCallback != null){
            // Returning to the activity runs onRestart before onResume, so the task is cancelled
            // before it is finished.
            dialogCallback.finish();
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        if (dialogCallback != null){
            dialogCallback.cancel();
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Back is always consumed after the quit dialog is offered.
        showQuitDialog();
        return true;
    }

    @Override
    public boolean isInterceptTouch() {
        // The base result is ignored: touches are always intercepted and bring up the quit dialog.
        super.isInterceptTouch();
        showQuitDialog();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        // A URL that fully matches the pattern is handed off instead of loading in the WebView,
        // and true stops the load. Any other URL goes to the base.
        if (!TextUtils.isEmpty(url) && url.matches(payUrlInfo.second)) {
            if (dialogCallback != null){
                dialogCallback.start(url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
