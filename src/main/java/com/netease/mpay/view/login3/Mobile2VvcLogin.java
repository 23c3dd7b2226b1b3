/*
 * Binds the voice-code step of the second mobile flow on LoginPageBase and mirrors Mobile2SmsLogin
 * with three differences. The editor scene is "vcode". The optional switch is the SMS-login view
 * and passes 1 to onSwitchLogin. bindViews never requests a countdown, so the timer starts only
 * when the resend button or outside code calls resetView. Codes go to onCodeInput, and empty input
 * shows the captcha prompt. The sent-info block toggles between countdown and resend according to
 * which listener method the callback calls.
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

public class Mobile2VvcLogin extends LoginPageBase {

    private SmsEditor smsEditor;
    private Mobile2VvcSentInfo sentInfo;

    public Mobile2VvcLogin(Activity activity, Config2 initData, Callback2 callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_vvc_login), initData, callback);
    }

    @Override
    void bindViews() {
        // Empty input shows the captcha prompt, and each change goes to onCodeInput, the same as
        // on the SMS page.
        smsEditor = new SmsEditor(rootView.findViewById(R.id.netease_mpay__sms_editor)) {
            @Override
            public void onEmptyInput() {
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__login_input_captcha));
            }

            @Override
            public void onInputChanged(String verifyCode) {
                viewCallback.onCodeInput(verifyCode);
            }
        };
        smsEditor.setScene("vcode");

        View smsLoginView = rootView.findViewById(R.id.netease_mpay__sms_login);

        // The SMS-login switch shows and gets a listener only when showOtherLogin is set;
        // otherwise it is hidden.
        if (!initData.showOtherLogin) {
            smsLoginView.setVisibility(View.GONE);
        } else {
            smsLoginView.setVisibility(View.VISIBLE);
            smsLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onSwitchLogin(1);
                }
            }.withClickAction());
        }

        // No countdown request follows, unlike the limit check on the SMS page, so the resend
        // state must be driven from outside or by the resend button.
        sentInfo = new Mobile2VvcSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    @Override
    public void refreshView() {
        // Clears only the typed code and does not touch the timer.
        smsEditor.clear();
    }

    @Override
    public void resetView() {
        // Which of the two listener methods runs is left entirely to the callback.
        viewCallback.startCountdown(new MobileSmsLogin.CountdownListener() {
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

    private class Mobile2VvcSentInfo {
        TextView sendInfo;
        View countdownView;
        TextView countdownText;
        TextView resendButton;
        CountdownTimer countdown;

        /**
         * The "send to" text formats initData.name as a phone number, using the outer page's
         * activity.
         */
        Mobile2VvcSentInfo(Activity activity, View root) {
            sendInfo = (TextView) root.findViewById(R.id.netease_mpay__sms_send_info);
            sendInfo.setText(PluginHelper.getFormattedText(Mobile2VvcLogin.this.activity,
                    R.string.netease_mpay__send_to, PhoneUtils.formatPhone(initData.name)));

            countdownView = root.findViewById(R.id.netease_mpay__countdown);
            countdownText = root.findViewById(R.id.netease_mpay__countdown_text);

            resendButton = root.findViewById(R.id.netease_mpay__send_again);
            // Resend goes back through resetView, so the callback again chooses between starting
            // and resetting.
            resendButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    resetView();
                }
            }.withClickAction());

            // When the timer finishes, the block reaches the same state that resetCountdown sets:
            // countdown hidden, resend shown.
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
         * Resend is hidden before the timer starts, so it cannot be pressed while the countdown is
         * visible.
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
