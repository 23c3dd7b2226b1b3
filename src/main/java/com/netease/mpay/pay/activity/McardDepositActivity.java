/*
 * Collects a card number and card password for a fixed-price deposit and reports them with the
 * order's price. onCreate builds the form and wires three triggers (the first field's action, the
 * second field's action and the pay button). Each trigger either moves focus or calls
 * validateAndSubmit, which checks both fields and then calls submitDeposit. submitDeposit turns
 * the channel price into an integer and hands everything to ReportTask2. Every outcome, and the
 * back and close buttons, ends in a paymentFlow notification that names where the flow should go
 * next.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.ReportTask2;
import com.netease.mpay.view.widget.CardNumberInput;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class McardDepositActivity extends PayActivityBase {

    /**
     * Input for the card number; validateAndSubmit reads it first, then the password from
     * cardNum2Input.
     */
    private CardNumberInput cardNum1Input;
    private CardNumberInput cardNum2Input;

    public McardDepositActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Builds a ReportTask2 from the order data, payConfig.token, the integer price and both card
     * fields, with a callback that maps every outcome to a paymentFlow call.
     */
    private void submitDeposit(String cardNumber, String cardPassword) {
        int price;
        try {
            // The price is truncated, not rounded, by intValue: a price of 30.5 is sent as 30.
            price = Float.valueOf(((PayChannelData2) data).payChannel.getPrice()).intValue();
        } catch (Exception e) {
            Logger2.log(e);
            // If the price cannot be turned into a number, nothing is reported and the flow goes
            // straight to the order result with no message.
            paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
            return;
        }
        new ReportTask2(activity, ((PayChannelData2) data).getGameId(), ((PayChannelData2) data).getUserType(),
                payConfig.token, ((PayChannelData2) data).orderId, price, cardNumber, cardPassword,
                new ResultCallback2<Void>() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // Request errors are sorted by handleRequestError into one of the four callbacks
                // below.
                handleRequestError(errorCode, message, false, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        // Retry and cancel only show the server message, so the user stays on the
                        // form and can edit the fields and submit again.
                        toast(message);
                    }

                    @Override
                    public void onCancel() {
                        toast(message);
                    }

                    @Override
                    public void onChannelError() {
                        paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onLogout() {
                        paymentFlow.notifyResult(PayResult.RedirectDestination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }

            @Override
            public void onSuccess(Void result) {
                // A successful report does not settle the payment itself, so the result is passed
                // on as channel-unknown and the order result screen follows.
                paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
            }
        });
    }

    /**
     * Both values are trimmed, so an input of only spaces counts as empty. The number is checked
     * before the password, and only the first empty field gets a toast.
     */
    private void validateAndSubmit() {
        String cardNumber = cardNum1Input.getText().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__input_mcard_number));
            return;
        }
        String cardPassword = cardNum2Input.getText().trim();
        if (TextUtils.isEmpty(cardPassword)) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__input_mcard_password));
            return;
        }

        submitDeposit(cardNumber, cardPassword);
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult activityResult) {
        super.onActivityResult(requestCode, resultCode, data, activityResult);
        // After the base class has handled the result, this page is finished whatever the request
        // or result code was.
        activityResult.finishActivity(activity);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        activity.setContentView(R.layout.netease_mpay__mcard_deposit);

        setCloseVisible(true);
        // Back is offered only when the order is a prepay.
        setBackVisible(((PayChannelData2) data).isPrepay);
        setTitle2(PluginHelper.getText(activity, R.string.netease_mpay__recharge_title));

        TextView priceText = (TextView) activity.findViewById(R.id.netease_mpay__mcard_price);
        // The label is the currency-unit text followed by the raw price string, with no
        // reformatting.
        priceText.setText(PluginHelper.getText(activity, R.string.netease_mpay__price_unit_rmb) + ((PayChannelData2) data).payChannel.getPrice());

        cardNum1Input = new CardNumberInput(
                (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num1),
                activity.findViewById(R.id.netease_mpay__mcard_num1_delete),
                new ViewUtils.SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The first field is built before cardNum2Input is assigned, so the guard
                        // avoids a null dereference if its action fires that early.
                        if (cardNum2Input != null) {
                            cardNum2Input.focus();
                        }
                    }
                });
        cardNum2Input = new CardNumberInput(
                (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num2),
                activity.findViewById(R.id.netease_mpay__mcard_num2_delete),
                new ViewUtils.SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The action on the password field submits at once, the same as tapping
                        // the pay button.
                        validateAndSubmit();
                    }
                });

        activity.findViewById(R.id.netease_mpay__pay).setOnClickListener(
                new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        validateAndSubmit();
                    }
                }.withClickAction());
    }

    protected PayChannelData2 createIntentData(Intent intent) {
        return new PayChannelData2(intent);
    }

    @Override
    void onBackClicked() {
        // Back goes to the continue-deposit destination through an error notification with no
        // message.
        paymentFlow.notifyError(PayResult.RedirectDestination.CONTINUE_DEPOSIT, null);
    }

    @Override
    void onCloseClicked() {
        // Close counts as a user cancel and returns to the game.
        paymentFlow.notifyUserCancel(PayResult.RedirectDestination.GAME);
    }
}
