/*
 * Binds the SMS-code step of the second mobile flow, built on LoginPageBase with Config2 data and
 * a Callback2. An SmsEditor reports empty input as a message and forwards each change to
 * onCodeInput. A sent-info block shows the formatted number from initData.name together with a
 * countdown and a resend button. resetView never starts the timer itself. It hands
 * viewCallback.startCountdown a listener, and the callback picks onCountdownStart or
 * onCountdownReset, which switch the block between the countdown state and the resend state. The
 * resend button calls resetView again.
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

public class Mobile2SmsLogin extends LoginPageBase {

    private SmsEditor smsEditor;
    private Mobile2SmsSentInfo sentInfo;

    public Mobile2SmsLogin(Activity activity, Config2 initData, Callback2 callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_sms_login), initData, callback);
    }

    @Override
    void bindViews() {
        // The anonymous subclass sends its two hooks to the callback: empty input shows the
        // captcha prompt, and every change passes the current code on.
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
        // The scene is "sms" here, while Mobile2VvcLogin sets "vcode" on the same editor type.
        smsEditor.setScene("sms");

        View vvcLoginView = rootView.findViewById(R.id.netease_mpay__vvc_login);

        // The switch to the other login page is offered only when initData.showOtherLogin is set;
        // otherwise it stays hidden.
        if (!initData.showOtherLogin) {
            vvcLoginView.setVisibility(View.GONE);
        } else {
            vvcLoginView.setVisibility(View.VISIBLE);
            vvcLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // The value 2 is passed through unchanged; the switch on Mobile2VvcLogin
                    // passes 1.
                    viewCallback.onSwitchLogin(2);
                }
            }.withClickAction());
        }
        // sentInfo must exist before resetView runs below, because the countdown listener calls
        // straight into it.
        sentInfo = new Mobile2SmsSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));

        // The countdown is requested at bind time only when limit is exactly 30. For any other
        // value it waits for the resend button or an outside call to resetView.
        if (initData.limit == 30) {
            resetView();
        }
    }

    @Override
    public void refreshView() {
        // Clears only the typed code and leaves the countdown state as it is.
        smsEditor.clear();
    }

    @Override
    public void resetView() {
        // The callback decides the outcome: onCountdownStart hides resend and runs the timer, and
        // onCountdownReset stops the timer and shows resend.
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

    /**
     * Has two visible states: while the timer runs, the countdown shows and resend is hidden;
     * otherwise only resend shows. onFinish and resetCountdown both lead to the second state.
     */
    private class Mobile2SmsSentInfo {
        TextView sendInfo;
        View countdownView;
        TextView countdownText;
        TextView resendButton;
        CountdownTimer countdown;

        Mobile2SmsSentInfo(Activity activity, View root) {
            sendInfo = (TextView) root.findViewById(R.id.netease_mpay__sms_send_info);
            // The text uses the outer page's activity and formats initData.name as a phone number.
            sendInfo.setText(PluginHelper.getFormattedText(Mobile2SmsLogin.this.activity,
                    R.string.netease_mpay__send_to, PhoneUtils.formatPhone(initData.name)));

            countdownView = root.findViewById(R.id.netease_mpay__countdown);
            countdownText = root.findViewById(R.id.netease_mpay__countdown_text);

            resendButton = root.findViewById(R.id.netease_mpay__send_again);
            // Resend does not clear the editor here. It only asks the callback again through
            // resetView.
            resendButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    resetView();
                }
            }.withClickAction());

            countdown = new CountdownTimer(activity, countdownText,
                    60, 1, new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    // The timer refers to itself through the field. The field is assigned when the
                    // constructor finishes, before any finish can fire.
                    countdown.cancel();
                    countdownView.setVisibility(View.GONE);
                    resendButton.setText(R.string.netease_mpay__send_again);
                    resendButton.setVisibility(View.VISIBLE);
                }
            });
        }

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
