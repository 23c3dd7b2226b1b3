/*
 * Shows an order's details and leads the user into payment. On creation it reads the pay
 * controller and hides the content. It then queries certificate state and the order info in
 * sequence. In the Epay app, the rsa controller's result supplies hasCertificate. In other apps
 * the callback runs at once with null and the flag is omitted. When query_order_info.htm succeeds,
 * the views are filled and the content is shown. If the controller asks for auto checkout, payment
 * starts right away. Paying, whether by button or automatically, opens PayingActivity and records
 * a tracking event. Back is handed to the controller as a user abort rather than handled here.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class OrderInfoActivity extends SdkActivity {
    private TextView orderAmount, orderHandFee, orderName, orderPlat, orderId, orderDate, orderBehavior, orderUserNote, orderState;
    private View orderDetail, vBtnPay, vShowHide;
    private ImageView detailImageView;
    /**
     * Fixed at creation as the inverse of shouldAutoPopCheckoutPage(). Example: auto-pop false
     * gives closeOnPay true, so a manual pay also finishes this screen.
     */
    private boolean closeOnPay;
    private ScrollView svRoot;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // A missing controller finishes the activity, yet the layout setup and the order query
        // below still run.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.isShowPaymentDetail = false;
            closeOnPay = !controller.shouldAutoPopCheckoutPage();
        } else {
            finish();
        }
        setContentView(R.layout.epaysdk_actv_order_info);
        initView();
        getOrderInfo();
        trackData(null, "enter");
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo() {
        // The request body is built before the certificate query so the callback can add
        // hasCertificate to it.
        final JSONObject json = new JsonBuilder()
                .build();
        LogicUtil.jsonPut(json, "payAdditionalInfo", BaseData.payAdditionalInfo);
        queryRsaInstallState(new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // hasCertificate is added only for a successful result with otherParams. It
                // defaults to false when "rsa_has_ca" is absent and is left out entirely for a
                // null result.
                if (result != null && result.isSuccess && result.otherParams != null)
                    LogicUtil.jsonPut(json, "hasCertificate", result.otherParams.optBoolean("rsa_has_ca", false));

                HttpClient.startRequest("query_order_info.htm", json, true, OrderInfoActivity.this, new NetCallback<QueryOrderInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QueryOrderInfo entity) {
                        populateOrderInfo(entity);
                        // Auto payment is checked only after the views are filled, so the details
                        // are already shown when PayingActivity opens.
                        tryPay();
                    }

                    private void populateOrderInfo(QueryOrderInfo entity) {
                        svRoot.setVisibility(View.VISIBLE);
                        orderAmount.setText(entity.order.orderAmount);
                        // The fee is shown with a fixed label and a ¥ prefix, while the amount is
                        // shown as received.
                        orderHandFee.setText("手续费： ¥ " + entity.order.handFee);
                        orderName.setText(entity.order.orderName);
                        orderPlat.setText(entity.order.platformName);
                        orderId.setText(entity.order.orderId);
                        orderDate.setText(entity.order.orderTime);
                        orderBehavior.setText(entity.order.behavior);
                        orderUserNote.setText(entity.order.userNotes);
                        orderState.setText(entity.order.orderStatusDesc);
                    }

                    private void tryPay() {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        // The controller is looked up again at response time, so auto payment is
                        // skipped if it is gone by then.
                        if (controller != null && controller.shouldAutoPopCheckoutPage())
                            payByAuto();
                    }
                });
            }
        });

    }

    private void initView() {
        svRoot = findViewById(R.id.sv_root);
        // Kept invisible until the order info response fills the views.
        svRoot.setVisibility(View.INVISIBLE);

        orderAmount = findViewById(R.id.tv_order_amount);
        orderHandFee = findViewById(R.id.tv_order_handfee);
        orderName = findViewById(R.id.tv_order_name);
        orderPlat = findViewById(R.id.tv_order_plat);
        orderId = findViewById(R.id.tv_order_id);
        orderDate = findViewById(R.id.tv_order_date);
        orderBehavior = findViewById(R.id.tv_order_behavior);
        orderState = findViewById(R.id.tv_order_state);
        orderUserNote = findViewById(R.id.tv_order_userNote);
        orderDetail = findViewById(R.id.rl_order_detail);
        detailImageView = findViewById(R.id.iv_order_detail);
        vBtnPay = findViewById(R.id.btn_pay);
        vShowHide = findViewById(R.id.rl_detail);
        vBtnPay.setOnClickListener(clickListener);
        vShowHide.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both clickable views and tells them apart by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vBtnPay) {
                payByUser();
            } else if (v == vShowHide) {
                // Toggles the detail block and swaps the arrow icon so the icon always shows the
                // next action.
                if (orderDetail.getVisibility() == View.GONE) {
                    orderDetail.setVisibility(View.VISIBLE);
                    detailImageView.setImageResource(R.drawable.epaysdk_icon_orderinfo_hide);
                } else {
                    orderDetail.setVisibility(View.GONE);
                    detailImageView.setImageResource(R.drawable.epaysdk_icon_orderinfo_show);
                }
            }
        }
    };

    private void payByAuto() {
        pay(true);
    }

    private void payByUser() {
        pay(false);
    }

    /**
     * The auto flag only changes the tracking value: "jump" for automatic and "click" for the
     * button.
     */
    private void pay(boolean auto) {
        PayingActivity.startActivity(OrderInfoActivity.this);
        trackData("payButton", auto ? "jump" : "click");
        if (closeOnPay)
            finish();
    }

    private void queryRsaInstallState(final ControllerCallback callback) {
        // In other apps there is no certificate to check, so the callback gets null at once and
        // the order query proceeds without the flag.
        if (AppUtils.isEpayApp(this)) {
            ControllerRouter.route("rsa", OrderInfoActivity.this, ControllerJsonBuilder.getRsaJson(2, null, null, null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    callback.dealResult(result);
                }
            });
        } else {
            callback.dealResult(null);
        }
    }

    /**
     * 订单详情页埋点
     */
    private void trackData(String actionId, String param) {
        // Every event goes under the "trade"/"tradeDetail" category. actionId is null for the
        // enter event and "payButton" for payments.
        EpayDaTrackUtil.trackEvent("trade", "tradeDetail", null, actionId, param, null);
    }

    @Override
    public void back(View v) {
        // This activity does not finish itself here. The abort goes to the controller, and with no
        // controller the back press does nothing.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, OrderInfoActivity.this);
            controller.deal(event);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        // The status bar on this screen is not transparent.
        return false;
    }
}
