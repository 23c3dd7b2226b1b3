/*
 * Drives a screen where the user picks an amount to top up their balance for an order. On create
 * it either takes the balance from the launch data or fetches it with a foreground balance query.
 * Only once the balance is known does it build the view: user name, balance, an optional e-card
 * entry, the order price and a grid of preset amounts from the locally stored common config.
 * Picking an amount creates a deposit order whose success opens the deposit channel screen.
 * Results from launched screens either go to the payment flow or trigger a background balance
 * refresh. The balance field is shared by the view, the e-card launch and the refresh path.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.login2.BalanceQueryTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.DepositTask;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.BaseLoginData;
import com.netease.mpay.intent.DepositOrderData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.intent.PayOrderData;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.pay.adapter.AmountAdapter;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.UserInfoResp;
import com.netease.mpay.view.widget.SpaceDecoration;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositAmountDelegate extends PayActivityBase {
    /**
     * Null means the balance is not known yet; onCreate or a successful loadBalance sets it before
     * initDepositView or refreshBalanceText reads it.
     */
    private Integer balance;
    /**
     * Kept INVISIBLE rather than GONE while the first balance query runs, so the layout keeps its
     * space; initDepositView makes it visible.
     */
    private View checkstandView;
    /**
     * Assigned only in initDepositView, so refreshBalanceText depends on the view having been
     * built first.
     */
    private TextView balanceText;

    public DepositAmountDelegate(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PayOrderData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Results that are not a PayResult are ignored. GAME and CONTINUE_PAY are forwarded
        // unchanged to the payment flow. Any other destination leaves the user here and re-queries
        // the balance in background mode, which only rewrites the balance text.
        if (result instanceof PayResult) {
            PayResult payResult = (PayResult) result;
            switch (payResult.redirectDestination) {
                case GAME:
                case CONTINUE_PAY:
                    paymentFlow.notifyResult(payResult.redirectDestination, payResult.payStatus, payResult.paymentResult, payResult.reason);
                    break;
                default:
                    loadBalance(false);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        activity.setContentView(R.layout.netease_mpay__select_deposit_amount);

        setCloseVisible(true);
        // The back button shows only when refer is exactly 1.
        setBackVisible(1 == ((PayOrderData) data).refer);
        setTitle2(PluginHelper.getText(activity, R.string.netease_mpay__recharge_title));

        checkstandView = activity.findViewById(R.id.netease_mpay__deposit_checkstand);
        this.balance = ((PayOrderData) data).balance;
        // With a balance in the launch data the view is built at once. Otherwise loadBalance(true)
        // runs, and its success builds the view.
        if (balance != null) {
            initDepositView();
        } else {
            checkstandView.setVisibility(View.INVISIBLE);
            loadBalance(true);
        }
    }

    protected PayOrderData createIntentData(Intent intent) {
        return new PayOrderData(intent);
    }

    /**
     * Runs from onCreate or from a foreground balance success, and reads balance, the nickname
     * from payConfig and the stored common config.
     */
    private void initDepositView() {
        checkstandView.setVisibility(View.VISIBLE);

        final TextView nameText = activity.findViewById(R.id.netease_mpay__username);
        nameText.setText(payConfig.nickname);

        balanceText = activity.findViewById(R.id.netease_mpay__user_balance_amount);

        CommonConfigStore configStore = new CommonConfigStore(activity);
        DepositInfo configInfo = configStore.getCommonConfig();

        final View ecardChannel = activity.findViewById(R.id.netease_mpay__deposit_ecard_channel);
        // The e-card entry appears only when the stored config enables it. A click passes the
        // balance field as it is at click time, not when the listener was set, and uses request
        // code 1, so the outcome arrives in onActivityResult.
        if (configInfo.isEcardEnabled()) {
            ecardChannel.setVisibility(View.VISIBLE);
            ecardChannel.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.EcardDepositActivity,
                            new PayOrderData(
                                    ((PayOrderData) data).getCommonData(),
                                    ((PayOrderData) data).uid,
                                    ((PayOrderData) data).refer,
                                    ((PayOrderData) data).orderId,
                                    ((PayOrderData) data).price,
                                    balance), null, 1);
                }
            }.withClickAction());
        } else {
            ecardChannel.setVisibility(View.GONE);
        }

        refreshBalanceText();

        final TextView needBalanceTextView = activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The price line is shown only when the order carries a non-empty price, which
        // OrderInit.parsePrice converts before it is put into the template.
        if (!TextUtils.isEmpty(((PayOrderData) data).price)) {
            needBalanceTextView.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((PayOrderData) data).price)));
            needBalanceTextView.setVisibility(View.VISIBLE);
        } else {
            needBalanceTextView.setVisibility(View.GONE);
        }

        boolean landscape = SdkAvailability.isLandscapeResource(this.activity);
        int[] predefinedAmount = configInfo.getAmounts();
        // With no preset amounts there is nothing to choose, so instead of an empty grid the
        // screen reports a user cancel toward CONTINUE_PAY.
        if (predefinedAmount != null && predefinedAmount.length > 0) {
            final RecyclerView rechargeListView = activity.findViewById(R.id.netease_mpay__depoist_amount_list);
            // Four columns in landscape and three in portrait; for example, six amounts give two
            // full rows in portrait, or one full row plus two items in landscape.
            rechargeListView.setLayoutManager(new GridLayoutManager(activity, landscape ? 4 : 3));
            AmountAdapter adapter = new AmountAdapter(activity, predefinedAmount, new AmountAdapter.OnAmountSelectListener() {
                @Override
                public void onAmountSelected(String rechargeAmount) {
                    requestDeposit(rechargeAmount);
                }
            });
            rechargeListView.setAdapter(adapter);

            // The same pixel spacing is used on both axes, and a larger dimension is picked in
            // landscape.
            int space = activity.getResources().getDimensionPixelSize(landscape ? R.dimen.netease_mpay__space_5 : R.dimen.netease_mpay__space_2);
            rechargeListView.addItemDecoration(new SpaceDecoration(space, space));
            rechargeListView.setHasFixedSize(true);
        } else {
            paymentFlow.notifyUserCancel(PayResult.RedirectDestination.CONTINUE_PAY);
        }
    }

    private void refreshBalanceText() {
        // The number is followed by the unit text, so a balance of 120 shows as "120" plus that
        // unit string.
        balanceText.setText(balance + PluginHelper.getText(activity, R.string.netease_mpay__price_unit_dian));
    }

    /**
     * Creates a deposit order for the chosen amount string. On success it opens channel selection
     * with request code 1, whose PayResult comes back through onActivityResult.
     */
    void requestDeposit(final String rechargeAmount) {
        DepositTask depositTask = new DepositTask(
                activity, ((PayOrderData) data).getGameId(),
                ((PayOrderData) data).getUserType(),
                payConfig.token, rechargeAmount,
                ((PayOrderData) data).refer,
                ((PayOrderData) data).orderId, ViewUtils.isLandscape(activity),
                new ResultCallback2<DepositOrderResp>() {
                    @Override
                    public void onError(ErrorCode errorCode, final String errorMessage) {
                        // Retry, cancel and channel errors only show a toast, so the grid stays
                        // and the user can pick again. Only logout leaves, notifying the flow with
                        // ORDER_RESULT and the server message.
                        handleRequestError(errorCode, errorMessage, false,
                                new ErrorCallback() {
                                    @Override
                                    public void onRetry() {
                                        toast(errorMessage);
                                    }

                                    @Override
                                    public void onCancel() {
                                        toast(errorMessage);
                                    }

                                    @Override
                                    public void onChannelError() {
                                        toast(errorMessage);
                                    }

                                    @Override
                                    public void onLogout() {
                                        paymentFlow.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT, errorMessage);
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(DepositOrderResp resultEntity) {
                        // 打开选择充值渠道
                        ActivityLauncher.launch(activity,
                                ActivityLauncher.ActivityName.SelectDepositChannelActivity,
                                new DepositOrderData(
                                        ((PayOrderData) data).getCommonData(),
                                        payConfig.userId,
                                        ((PayOrderData) data).price,
                                        rechargeAmount,
                                        resultEntity
                                ), null, 1);
                    }
                });
        depositTask.execute();
    }

    /**
     * popToForeground chooses the query mode and what success does. True builds the whole view the
     * first time; false, used after returning from another screen, only refreshes the balance
     * text.
     */
    void loadBalance(final boolean popToForeground) {
        BalanceQueryTask balanceTask = new BalanceQueryTask(
                activity,
                ((PayOrderData) data).getGameId(),
                ((PayOrderData) data).getUserType(),
                popToForeground ? BalanceQueryTask.BalanceMode.USER_BALANCE_IN_FOREGROUND : BalanceQueryTask.BalanceMode.USER_BALANCE_IN_BACKGROUND,
                new BalanceQueryTask.BalanceCallback() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, final String errorMessage) {
                        // Retry repeats the query in the same mode, and cancel reports
                        // CONTINUE_PAY. A channel error opens the pay page with result code 1, and
                        // logout with result code 3.
                        handleRequestError(errorCode, errorMessage, new ErrorCallback() {
                            void returnResult(int resultCode, PaymentResult paymentResult, String message) {
                                openPayPage(new PaymentIntentData((BaseLoginData) data)
                                        .setPayResult(resultCode, paymentResult, message));
                            }

                            @Override
                            public void onRetry() {
                                loadBalance(popToForeground);
                            }

                            @Override
                            public void onCancel() {
                                paymentFlow.notifyUserCancel(PayResult.RedirectDestination.CONTINUE_PAY);
                            }

                            @Override
                            public void onChannelError() {
                                returnResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMessage);
                            }

                            @Override
                            public void onLogout() {
                                returnResult(3, PaymentResult.USER_LOGOUT, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(UserInfoResp resultEntity) {
                        // The field is stored before either branch so both initDepositView and
                        // refreshBalanceText read the new value.
                        balance = resultEntity.balance;
                        if (popToForeground) {
                            initDepositView();
                        } else {
                            refreshBalanceText();
                        }
                    }
                });
        balanceTask.execute();
    }

    @Override
    void onBackClicked() {
        // Back hands control to the previous payment step (CONTINUE_PAY), while close below
        // returns to the game.
        paymentFlow.notifyUserCancel(PayResult.RedirectDestination.CONTINUE_PAY);
    }

    @Override
    void onCloseClicked() {
        paymentFlow.notifyUserCancel(PayResult.RedirectDestination.GAME);
    }
}
