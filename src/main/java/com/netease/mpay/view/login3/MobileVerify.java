/*
 * Binds a code-verification step for a mobile number. A VerifyEditor has a send-code action and a
 * submit action, and the submit action is shared with the verify button. The page also has an
 * assist link and a skip link that can be hidden. The first bind ends by requesting a countdown
 * through startResendCountdown. Only when the callback calls onCountdownStart does the editor send
 * the verify code. onCountdownReset does nothing on this page.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.VerifyEditor;
import com.netease.mpay.widget.ThrottledClickListener;

public class MobileVerify extends BaseLoginPage<MobileVerify.MobileVerifyData, MobileVerify.MobileVerifyView> {

    private VerifyEditor verifyEditor;

    public MobileVerify(Activity activity, MobileVerifyData initData, MobileVerifyView callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_verify), initData, callback);
    }

    private void startResendCountdown() {
        // The callback decides whether sending happens. A reset from the callback leaves the
        // editor untouched.
        viewCallback.startResendCountdown(new MobileSmsLogin.CountdownListener() {
            @Override
            public void onCountdownStart() {
                verifyEditor.sendVerifyCode(MobileVerify.this.activity);
            }

            @Override
            public void onCountdownReset() {
            }
        });
    }

    @Override
    void bindViews() {
        TextView title = (TextView) rootView.findViewById(R.id.netease_mpay__title);

        // The title appears only for a non-empty mobile and otherwise stays hidden.
        if (!TextUtils.isEmpty(initData.mobile)) {
            title.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__verify_sms_title, PhoneUtils.formatPhone(initData.mobile)));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // The editor and the verify button share this listener, so both submit the editor's
        // current text.
        ThrottledClickListener nextView = new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onVerifyCodeSubmit(verifyEditor.getText());
            }

        }.withClickAction();

        // The editor's send action goes back through startResendCountdown, so every resend is also
        // gated by the callback.
        verifyEditor = new VerifyEditor(activity, rootView.findViewById(R.id.netease_mpay__sms_editor), new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                startResendCountdown();
            }
        }.withClickAction(), nextView);

        verifyEditor.setHint(PluginHelper.getText(activity, R.string.netease_mpay__urs_login_sms_hint));
        rootView.findViewById(R.id.netease_mpay__verify).setOnClickListener(nextView);

        View assistView = rootView.findViewById(R.id.netease_mpay__assist);
        View dividerView = rootView.findViewById(R.id.netease_mpay__divider);
        View skipView = rootView.findViewById(R.id.netease_mpay__skip);

        assistView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                viewCallback.onAssistClick();
            }
        });

        // The divider and the skip link are hidden or shown together; only the shown skip link
        // gets a listener.
        if (initData.skipHidden) {
            dividerView.setVisibility(View.GONE);
            skipView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onSkipClick();
                }
            }.withClickAction());
        }

        // Runs last, after verifyEditor is assigned, because onCountdownStart calls into the
        // editor.
        startResendCountdown();
    }

    public static class MobileVerifyData {
        String mobile;
        boolean skipHidden;

        public MobileVerifyData(String mobile, boolean skipHidden) {
            this.mobile = mobile;
            this.skipHidden = skipHidden;
        }
    }

    public interface MobileVerifyView extends ScreenListener {
        void startResendCountdown(MobileSmsLogin.CountdownListener countdownListener);

        void onVerifyCodeSubmit(String verifyCode);

        void onAssistClick();

        void onSkipClick();
    }
}
