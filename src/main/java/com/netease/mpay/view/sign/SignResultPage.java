/*
 * Shows the final outcome of a sign or sign-and-pay flow with three prebuilt panels, success,
 * failure and unknown, of which showResult leaves exactly one visible. initContent hides the
 * header back and close buttons and wires each panel's own buttons: OK and close call onClose,
 * refresh calls onRetry. showResult reads the panel fields, so it must follow initContent, and
 * type must be non-null because switching on a null enum throws NullPointerException.
 */
package com.netease.mpay.view.sign;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.widget.ThrottledClickListener;

public class SignResultPage extends BaseView<Void, SignResultPage.SignResultCallback> {

    /**
     * SIGN_ONLY values report signing alone and SIGN_PAY values report signing followed by
     * payment, each as success, failure or unknown.
     */
    public enum ResultType {
        SIGN_ONLY_SUCCESS,
        SIGN_ONLY_FAILURE,
        SIGN_ONLY_UNKNOWN,
        SIGN_PAY_SUCCESS,
        SIGN_PAY_FAILURE,
        SIGN_PAY_UNKNOWN,
    }

    private ViewGroup successView;
    private ViewGroup failureView;
    private ViewGroup unknownView;

    public SignResultPage(Activity activity, SignResultCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_result);
    }

    @Override
    protected void initContent() {
        // Header navigation is removed, so the page is left only through the panel buttons, which
        // all end in onClose or onRetry.
        goBackButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        successView = (ViewGroup) activity.findViewById(R.id.netease_mpay__sign_success);
        successView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        }.withClickAction());

        failureView = (ViewGroup) activity.findViewById(R.id.netease_mpay__sign_failure);
        failureView.findViewById(R.id.netease_mpay__ok).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        }.withClickAction());

        // The unknown panel has two actions: close calls onClose and refresh calls onRetry.
        unknownView = (ViewGroup) activity.findViewById(R.id.netease_mpay__sign_unknown);
        unknownView.findViewById(R.id.netease_mpay__close).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        }.withClickAction());
        unknownView.findViewById(R.id.netease_mpay__refresh).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        }.withClickAction());
    }

    /**
     * Each branch shows its panel, sets its text and then hides the other two, so repeated calls,
     * for example unknown and then success after a retry, leave only the latest panel visible.
     * message is read only by the failure branches.
     */
    public void showResult(ResultType type, String message) {
        switch (type){
            case SIGN_ONLY_SUCCESS:{
                successView.setVisibility(View.VISIBLE);
                ((TextView) successView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_success);
                ((TextView) successView.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__sign_success_tips);

                failureView.setVisibility(View.GONE);
                unknownView.setVisibility(View.GONE);
                break;
            }
            case SIGN_ONLY_FAILURE:{
                failureView.setVisibility(View.VISIBLE);
                ((TextView) failureView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_defeat);
                // A null or empty message falls back to the generic sign failure tip; otherwise
                // the given message is shown as is.
                if(TextUtils.isEmpty(message)) {
                    message = PluginHelper.getText(activity, R.string.netease_mpay__sign_defeat_tips);
                }
                ((TextView) failureView.findViewById(R.id.netease_mpay__description_text)).setText(message);

                successView.setVisibility(View.GONE);
                unknownView.setVisibility(View.GONE);
                break;
            }
            case SIGN_ONLY_UNKNOWN:{
                // The unknown panel sets only its result line; its description stays as the layout
                // or an earlier call left it.
                unknownView.setVisibility(View.VISIBLE);
                ((TextView) unknownView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_unknown);

                failureView.setVisibility(View.GONE);
                successView.setVisibility(View.GONE);
                break;
            }
            case SIGN_PAY_SUCCESS:{
                successView.setVisibility(View.VISIBLE);
                ((TextView) successView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_pay_success);
                ((TextView) successView.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__sign_pay_success_tips);

                failureView.setVisibility(View.GONE);
                unknownView.setVisibility(View.GONE);
                break;
            }
            case SIGN_PAY_FAILURE:{
                failureView.setVisibility(View.VISIBLE);
                ((TextView) failureView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_pay_defeat);
                // Same fallback as the sign-only failure, using the sign-and-pay failure tip.
                if(TextUtils.isEmpty(message)) {
                    message = PluginHelper.getText(activity, R.string.netease_mpay__sign_pay_defeat_tips);
                }
                ((TextView) failureView.findViewById(R.id.netease_mpay__description_text)).setText(message);

                successView.setVisibility(View.GONE);
                unknownView.setVisibility(View.GONE);
                break;
            }
            case SIGN_PAY_UNKNOWN:{
                unknownView.setVisibility(View.VISIBLE);
                ((TextView) unknownView.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__sign_pay_unknown);

                failureView.setVisibility(View.GONE);
                successView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Adds onRetry for the unknown panel's refresh button; onClose, used by the other buttons,
     * comes from PageCallback.
     */
    public interface SignResultCallback extends PageCallback {
        void onRetry();
    }
}
