/*
 * Shows a retention dialog when the user tries to leave a payment, with a message chosen in a
 * fixed order: discount text, a fixed text when more than an hour remains, or a live mm:ss
 * countdown. newInstance stores the callback in a static field and puts the discount text and
 * remaining seconds into the arguments Bundle. onCreateView reads them back, wires both buttons to
 * onClick and picks the message. Only the left button triggers onAbort; either button dismisses
 * the dialog. Any running countdown is cancelled in onDismiss.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.pay.R;

import java.util.concurrent.TimeUnit;

/// Abort fragment to retain users
public class PayRetainDialogFragment extends SdkFragment implements View.OnClickListener {

    private static final String KEY_DISCOUNT_MSG = "discountMsg";
    private static final String KEY_TICK_COUNT = "tickCount";

    private TextView tvMsg;
    private String discountMsg;
    private long tickCount;
    private CountDownTimer tickCountDownTimer;
    /**
     * Static, so every instance shares it; newInstance sets it and any button click clears it, so
     * onAbort fires at most once per newInstance call.
     */
    private static Callback callback;

    private boolean hasDiscountMsg() {
        if (TextUtils.isEmpty(discountMsg)) {
            return false;
        }
        // Null, empty or exactly "-¥0.00" counts as no discount; any other text is shown.
        return !"-¥0.00".equals(discountMsg);
    }

    private boolean hasLongRemainTime() {
        // Strictly greater: 3601 seconds gives the fixed text, while exactly 3600 still uses the
        // countdown, whose display then tops out at 60:00.
        return tickCount > TimeUnit.HOURS.toSeconds(1);
    }

    private void initMsg() {
        if (hasDiscountMsg()) {
            showDiscountMsg();
        } else if (hasLongRemainTime()) {
            showLongTimeMsg();
        } else {
            showShortTimeMsg();
        }
    }

    public static PayRetainDialogFragment newInstance(Callback cb, String discountMsg, long tickCount) {
        callback = cb;
        PayRetainDialogFragment fragment = new PayRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DISCOUNT_MSG, discountMsg);
        bundle.putLong(KEY_TICK_COUNT, tickCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showDiscountMsg() {
        String html = getString(R.string.epaysdk_pay_retain_discount, discountMsg);
        tvMsg.setText(Html.fromHtml(html));
    }

    private void showLongTimeMsg() {
        tvMsg.setText(R.string.epaysdk_pay_retain_gt_hour);
    }

    private void showShortTimeMsg() {
        // Total length is tickCount in milliseconds with one tick per second, e.g. tickCount 90
        // gives a 90000 ms timer.
        tickCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(tickCount), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates, e.g. 89400 ms remaining shows 89 seconds, rendered as 01:29.
                updateShortTimeMsg(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the countdown reaches zero the dialog closes itself without calling
                // onAbort.
                dismissAllowingStateLoss();
            }
        };
        // Fills in the full starting value before the timer starts, so the text is never blank.
        updateShortTimeMsg(tickCount);
        tickCountDownTimer.start();
    }

    private void updateShortTimeMsg(long second) {
        long minute = TimeUnit.SECONDS.toMinutes(second);
        // Worked example: 125 seconds gives minute 2 and secondOfMinute 5, formatted as "02:05".
        long secondOfMinute = second - TimeUnit.MINUTES.toSeconds(minute);
        String html = getString(R.string.epaysdk_pay_retain_lt_hour,
                String.format("%02d:%02d", minute, secondOfMinute));
        tvMsg.setText(Html.fromHtml(html));
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only btn_left reports an abort.
        dismissAllowingStateLoss();
        if (v.getId() == R.id.btn_left && callback != null) {
            callback.onAbort();
        }
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields must be filled before initMsg reads them; with no arguments, discountMsg stays
        // null and tickCount 0, which leads to the countdown branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            discountMsg = bundle.getString(KEY_DISCOUNT_MSG);
            tickCount = bundle.getLong(KEY_TICK_COUNT);
        }
        View rootView = inflater.inflate(R.layout.epaysdk_frag_pay_retain, null);
        Button btnLeft = rootView.findViewById(R.id.btn_left);
        Button btnRight = rootView.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvMsg = rootView.findViewById(com.netease.epay.sdk.base.R.id.tv_msg);
        initMsg();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The timer exists only on the countdown path; cancelling it stops ticks from updating the
        // text after dismissal.
        if (tickCountDownTimer != null) {
            tickCountDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the dialog width at 300 dp and lets its height follow the content.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface Callback {
        void onAbort();
    }
}
