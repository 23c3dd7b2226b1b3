/*
 * Binds the SMS-code login page for a mobile number. An SmsEditor forwards each code to
 * onSmsCodeInput, and a password-login switch and its divider appear unless passLoginHidden is
 * set. The page also has an assist link and a sent-info block with countdown and resend. It also
 * defines CountdownListener, which the Mobile2 pages and MobileVerify reuse. bindViews never
 * starts a countdown. Outside code calls startResendCountdown, and the callback chooses whether
 * the block shows the countdown or the resend button. Pressing resend clears the typed code and
 * requests the countdown again.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.SmsEditor;
import com.netease.mpay.widget.CountdownTimer;
import com.netease.mpay.widget.ThrottledClickListener;

public class MobileSmsLogin extends BaseLoginPage<MobileSmsLogin.MobileSmsLoginData, MobileSmsLogin.MobileSmsLoginView> {

    private SmsEditor smsEditor;
    private MobileSmsSentInfo sentInfo;

    public MobileSmsLogin(Activity activity, MobileSmsLoginData initData, MobileSmsLoginView callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_sms_login), initData, callback);
    }

    @Override
    void bindViews() {
        // Empty input shows the captcha prompt. Each change is forwarded as the SMS code.
        smsEditor = new SmsEditor(rootView.findViewById(R.id.netease_mpay__sms_editor)) {
            @Override
            public void onEmptyInput() {
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__login_input_captcha));
            }

            @Override
            public void onInputChanged(String smsCode) {
                viewCallback.onSmsCodeInput(smsCode);
            }
        };
        smsEditor.setScene("sms");

        View passLoginView = rootView.findViewById(R.id.netease_mpay__pass_login);
        View divider = rootView.findViewById(R.id.netease_mpay__selector_divider);

        // The divider and the password-login link are hidden or shown together, so no divider is
        // left without the link.
        if (initData.passLoginHidden) {
            divider.setVisibility(View.GONE);
            passLoginView.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            passLoginView.setVisibility(View.VISIBLE);
            passLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onPassLoginClick();
                }
            }.withClickAction());
        }

        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onAssistClick();
            }
        }.withClickAction());

        // sentInfo is assigned only here, so startResendCountdown works only after the first show
        // has run bindViews.
        sentInfo = new MobileSmsSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    /**
     * smsEditor is set in bindViews, so this must follow the first show.
     */
    public void clearSmsInput() {
        smsEditor.clear();
    }

    public void startResendCountdown() {
        // The page does not start the timer itself; the callback calls onCountdownStart or
        // onCountdownReset, and each one drives sentInfo.
        viewCallback.startCountdown(new CountdownListener() {
            @Override
            public void onCountdownStart() {
                sentInfo.startCountdown();
            }

            @Override
            public void onCountdownReset() {
                sentInfo.resetCountdown();
            }
        });
    }

    public static class MobileSmsLoginData {
        String mobile;
        boolean passLoginHidden;

        public MobileSmsLoginData(String mobile, boolean passLoginHidden) {
            this.mobile = mobile;
            this.passLoginHidden = passLoginHidden;
        }
    }

    public interface MobileSmsLoginView extends ScreenListener {
        void onPassLoginClick();

        void onSmsCodeInput(String smsCode);

        void startCountdown(CountdownListener countdownListener);

        void onAssistClick();
    }

    /**
     * The party that runs the countdown calls onCountdownStart when a countdown begins, or
     * onCountdownReset to go back to the resend state.
     */
    public interface CountdownListener {
        void onCountdownStart();

        void onCountdownReset();
    }

    private class MobileSmsSentInfo {
        TextView sendInfo;
        View countdownView;
        TextView countdownText;
        TextView resendButton;
        CountdownTimer countdown;

        MobileSmsSentInfo(Activity activity, View root) {
            sendInfo = (TextView) root.findViewById(R.id.netease_mpay__sms_send_info);
            sendInfo.setText(PluginHelper.getFormattedText(MobileSmsLogin.this.activity,
                    R.string.netease_mpay__send_to, PhoneUtils.formatPhone(initData.mobile)));

            countdownView = root.findViewById(R.id.netease_mpay__countdown);
            countdownText = root.findViewById(R.id.netease_mpay__countdown_text);

            resendButton = root.findViewById(R.id.netease_mpay__send_again);
            resendButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // The null check covers an editor not yet bound. The countdown is then
                    // requested whatever the result.
                    if (smsEditor != null) {
                        smsEditor.clear();
                    }
                    startResendCountdown();
                }
            }.withClickAction());

            // When the timer finishes, it leaves the block in the same state as resetCountdown:
            // countdown hidden, resend shown with its label.
            countdown = new CountdownTimer(activity, countdownText,
                    60, 1, new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    countdown.cancel();
                    countdownView.setVisibility(View.GONE);
                    resendButton.setText(R.string.netease_mpay__send_again);
                    resendButton.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Hiding resend first keeps the two states exclusive while the timer runs.
         */
        void startCountdown() {
            resendButton.setVisibility(View.GONE);
            countdown.start();
            countdownView.setVisibility(View.VISIBLE);
        }

        void resetCountdown() {
            countdown.cancel();
            countdownView.setVisibility(View.GONE);
            resendButton.setText(R.string.netease_mpay__send_again);
            resendButton.setVisibility(View.VISIBLE);
        }
    }
}
