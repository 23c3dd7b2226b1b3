/*
 * Shows an e-card deposit page with the account nickname, the balance, the order price and two
 * inputs, one for the card number and one for the card password. The deposit button and the
 * password field's action both go through checkAndSubmit. It trims and checks both fields, and a
 * blank field stops it with a toast. Otherwise it goes on to submitEcard, which builds a
 * BindAccountTask2 from the order data with an EcardPayCallback. Back and close report an unknown
 * result that redirects either to continue depositing or to the game. Every activity result
 * finishes the host.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayOrderData;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.BindAccountTask2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.view.widget.CardNumberInput;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class EcardDepositActivity extends PayActivityBase {

    public EcardDepositActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Both inputs are assigned in onCreate, so checkAndSubmit and the field listeners rely on
     * onCreate having run first.
     */
    private CardNumberInput cardNumberInput1, cardNumberInput2;

    private void submitEcard(String cardNum, String cardPwd) {
        // The task gets the game id, user type, token, refer and order id from the order data. Its
        // outcome goes to EcardPayCallback, which holds this page as outer.
        new BindAccountTask2(activity, ((PayOrderData) data).getGameId(), ((PayOrderData) data).getUserType(),
                payConfig.token, cardNum, cardPwd,
                ((PayOrderData) data).refer, ((PayOrderData) data).orderId, new EcardPayCallback(this));
    }

    private void checkAndSubmit() {
        // The value is trimmed, so an input of only spaces counts as empty and is rejected.
        String cardNum = cardNumberInput1.getText().trim();

        if (TextUtils.isEmpty(cardNum)) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__input_ecard_number));
            return;
        }

        // The password is checked only after the number passes, so at most one toast is shown per
        // attempt.
        String cardPwd = cardNumberInput2.getText().trim();

        if (TextUtils.isEmpty(cardPwd)) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__input_ecard_password));
            return;
        }

        submitEcard(cardNum, cardPwd);
    }

    @Override
    protected PayOrderData parseIntent(Intent intent) {
        // The intent is read as PayOrderData, which is the type that every cast of data in this
        // class expects.
        return parseIntent6(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // After the base handling the host activity is finished, whatever the request code or
        // result.
        result.finishActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__ecard_deposit);

        setCloseVisible(true);

        setTitle2(pageTitle);
        setTitle2(PluginHelper.getText(activity, R.string.netease_mpay__ecard_pay));

        ((TextView)activity.findViewById(R.id.netease_mpay__username)).setText(payConfig.nickname);
        TextView balanceText = (TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount);
        TextView orderText = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // A null balance hides the text but keeps its space (INVISIBLE). An empty price removes
        // the order line entirely (GONE).
        if (((PayOrderData) data).balance != null) {
            balanceText.setText(((PayOrderData) data).balance + PluginHelper.getText(activity, R.string.netease_mpay__price_unit_dian));
            balanceText.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(((PayOrderData) data).price)) {
            // The raw price string goes through OrderInit.parsePrice before it fills the template.
            orderText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((PayOrderData) data).price)));
            orderText.setVisibility(View.VISIBLE);
        } else {
            orderText.setVisibility(View.GONE);
        }

        // The listener given to each input is that field's action. For the number field it moves
        // focus to the password field. The null check covers the case where the action fires
        // before cardNumberInput2 has been built, since it is assigned only after this line.
        cardNumberInput1 = new CardNumberInput((EditText) activity.findViewById(R.id.netease_mpay__ecard_card_num1),
                activity.findViewById(R.id.netease_mpay__ecard_num1_delete),
                new ViewUtils.SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (cardNumberInput2 != null) {
                            cardNumberInput2.focus();
                        }
                    }
                });

        cardNumberInput2 = new CardNumberInput((EditText) activity.findViewById(R.id.netease_mpay__ecard_card_num2),
                activity.findViewById(R.id.netease_mpay__ecard_num2_delete),
                new ViewUtils.SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        checkAndSubmit();
                    }
                });

        // The button shares the same check-and-submit path as the password field's action.
        activity.findViewById(R.id.netease_mpay__deposit).setOnClickListener(new ThrottledClickListener(){
            @Override
            protected void onViewClick(View v) {
                checkAndSubmit();
            }
        }.withClickAction());
    }

    protected PayOrderData parseIntent6(Intent intent){
        return new PayOrderData(intent);
    }

    @Override
    void onBackClicked() {
        // Back sends the user on to keep depositing, while close returns to the game; neither
        // passes a message.
        paymentFlow.notifyUnknown(PayResult.RedirectDestination.CONTINUE_DEPOSIT, null);
    }

    @Override
    void onCloseClicked() {
        paymentFlow.notifyUnknown(PayResult.RedirectDestination.GAME, null);
    }
}
