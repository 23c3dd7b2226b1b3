/*
 * Lets the user pick a card denomination from a grid, enter a card number and password, and report
 * them for the current order. onCreate fills the grid from the channel's amount options, hands the
 * same amounts as strings to MCountTracker, and wires both card fields and the pay button. Each
 * submit trigger runs validateAndSubmit, which checks the selection and both fields before
 * submitCard starts ReportTask2. Unlike the fixed-price deposit page, the amount sent comes from
 * the adapter's selection, not from the channel price. Every outcome, and the back and close
 * buttons, ends in a paymentFlow notification.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.pay.adapter.McardAdapter;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.ReportTask2;
import com.netease.mpay.view.widget.CardNumberInput;
import com.netease.mpay.view.widget.SpaceDecoration;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class McardPayActivity extends PayActivityBase {

    /**
     * Holds the denomination grid's adapter; its selected amount is the value validateAndSubmit
     * sends.
     */
    private McardAdapter priceAdapter;
    /**
     * Input for the card number; cardNum2Input below holds the card password.
     */
    private CardNumberInput cardNum1Input;
    private CardNumberInput cardNum2Input;

    public McardPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Reports the chosen amount and card details for the order identified by data's game, user
     * type and orderId, using payConfig.token.
     */
    private void submitCard(int amount, String cardNumber, String cardPassword) {
        new ReportTask2(activity, ((PayChannelData2) data).getGameId(), ((PayChannelData2) data).getUserType(),
                payConfig.token, ((PayChannelData2) data).orderId, amount, cardNumber, cardPassword,
                new ResultCallback2<Void>() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // Errors go through handleRequestError; retry and cancel only toast the message
                // and leave the form as it is for another attempt.
                handleRequestError(errorCode, message, false, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        toast(message);
                    }

                    @Override
                    public void onCancel() {
                        toast(message);
                    }

                    @Override
                    public void onChannelError() {
                        // A channel error ends on the order result screen and carries the server
                        // message.
                        paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onLogout() {
                        // A logout goes to the order result with PaymentResult.USER_LOGOUT and the
                        // message.
                        paymentFlow.notifyResult(PayResult.RedirectDestination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }

            @Override
            public void onSuccess(Void result) {
                // Success only means the report went through, so the payment state is passed on as
                // channel-unknown for the order result screen to settle.
                paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
            }
        });
    }

    private void validateAndSubmit() {
        // A null amount from the adapter means no denomination is selected yet. That is checked
        // before either text field.
        Integer denomination = priceAdapter.getSelectedAmount();
        if (denomination == null) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__mcard_err_empty_denomination));
            return;
        }
        // Trimmed input is checked in a fixed order: denomination, then number, then password.
        // Only the first missing value is reported, and submission stops there.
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

        submitCard(denomination, cardNumber, cardPassword);
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        activity.setContentView(R.layout.netease_mpay__mcard_pay);

        setCloseVisible(true);
        setBackVisible(((PayChannelData2) data).isPrepay);
        setTitle2(((PayChannelData2) data).payChannel.name);

        boolean landscape = SdkAvailability.isLandscapeResource((Context) activity);
        RecyclerView pricesList = (RecyclerView) activity.findViewById(R.id.netease_mpay__mcard_price_list);
        // The grid has 4 columns with landscape resources and 3 otherwise. The spacing below also
        // switches, between space_6 and space_3.
        pricesList.setLayoutManager(new GridLayoutManager(activity, landscape ? 4 : 3));
        pricesList.setAdapter(priceAdapter = new McardAdapter(activity, ((PayChannelData2) data).payChannel.getAmountOptions()));
        // The tracker gets each amount as a string in the same order as the adapter's items, so
        // that position i matches option i. For example, options 10, 30, 50 become "10", "30",
        // "50".
        ArrayList<String> l = new ArrayList<>();
        for (int price : ((PayChannelData2) data).payChannel.getAmountOptions()) {
            l.add(String.valueOf(price));
        }
        MCountTracker.getInstance().trackRecyclerViewClick(pricesList, l);
        int spaceSize = activity.getResources().getDimensionPixelSize(landscape ? R.dimen.netease_mpay__space_6 : R.dimen.netease_mpay__space_3);
        pricesList.addItemDecoration(new SpaceDecoration(spaceSize, spaceSize));
        // Fixed size is declared because the option list is set once here and never changed
        // afterwards.
        pricesList.setHasFixedSize(true);

        cardNum1Input = new CardNumberInput(
                (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num1),
                activity.findViewById(R.id.netease_mpay__mcard_num1_delete),
                new ViewUtils.SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The guard covers the first field's action firing before cardNum2Input
                        // has been assigned just below.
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
                        // The password field's action submits directly, going through the same
                        // validation as the pay button.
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
        // Back leads to the order result through an error with no message, not to the
        // continue-deposit destination.
        paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
    }

    @Override
    void onCloseClicked() {
        // Close reports an error with no message and returns to the game; it does not use
        // notifyUserCancel.
        paymentFlow.notifyError(PayResult.RedirectDestination.GAME, null);
    }
}
