/*
 * Result screen shown after a withdrawal. onCreateSdkActivity fills in the amount, the fee rows
 * and the card details from the intent extras withdrawId, totalAmount, handFee and actualAmount.
 * The card details come from the card at DepositWithdrawController.lastCheckIndex. Both the back
 * key and the done button go through onBackPressed. onBackPressed reports the result to the
 * controller registered as "dw", or calls ExitUtil.successCallback when there is no such
 * controller.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class WithdrawSuccActivity extends SdkActivity implements View.OnClickListener {

    /**
     * Taken from the intent in onCreateSdkActivity; when absent, the event sent on exit carries no
     * obj.
     */
    private String withdrawId;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            // Sends code "000000" to the controller; when a withdraw id came in, it is attached as
            // {"withdrawId": id}.
            BaseEvent event = new BaseEvent("000000", null, this);
            if (withdrawId != null) {
                JSONObject obj = new JSONObject();
                LogicUtil.jsonPut(obj, "withdrawId", withdrawId);
                event.obj = obj;
            }
            // super.onBackPressed is never called, so closing the screen is left to the controller
            // or ExitUtil.
            controller.deal(event);
        } else {
            ExitUtil.successCallback();
        }
    }

    @Override
    public void onClick(View v) {
        // The done button behaves exactly like the back key.
        onBackPressed();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_withdraw_succ);
        withdrawId = getIntent().getStringExtra("withdrawId");
        String tAmount = getIntent().getStringExtra("totalAmount");
        // Without a totalAmount extra, the shared order amount is shown instead.
        if (TextUtils.isEmpty(tAmount)) {
            tAmount = String.valueOf(BaseData.orderAmount);
        }
        TextView tvamount = (TextView) findViewById(R.id.tv_amount);
        tvamount.setText(tAmount + "元");
        ViewGroup rlFeeAmount = (ViewGroup) findViewById(R.id.rlFeeAmount);
        ViewGroup rlActualAmount = (ViewGroup) findViewById(R.id.rlActualAmount);
        boolean hasHandFee = false;
        String handFee = getIntent().getStringExtra("handFee");
        // The fee counts only when it parses and is strictly positive: "0.00" compares equal to
        // zero and hides the rows, while "2.50" shows them. A value that fails to parse is
        // reported under EP0019_P and treated as no fee.
        if (!TextUtils.isEmpty(handFee)) {
            try {
                BigDecimal handFeeD = new BigDecimal(handFee);
                hasHandFee = handFeeD.compareTo(new BigDecimal(0)) > 0;
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0019_P");
            }
        }
        if (hasHandFee) {
            rlFeeAmount.setVisibility(View.VISIBLE);
            TextView tvFeeAmount = (TextView) findViewById(R.id.tvFeeAmount);
            tvFeeAmount.setText(handFee + "元");

            String actualAmount = getIntent().getStringExtra("actualAmount");
            // The actual-amount row appears only when there is a fee and the actualAmount extra is
            // non-empty.
            rlActualAmount.setVisibility(TextUtils.isEmpty(actualAmount) ? View.GONE : View.VISIBLE);
            TextView tvActualAmount = (TextView) findViewById(R.id.tvActualAmount);
            tvActualAmount.setText(actualAmount + "元");
        } else {
            // With no fee, both breakdown rows are hidden and only the total is shown.
            rlActualAmount.setVisibility(View.GONE);
            rlFeeAmount.setVisibility(View.GONE);
        }
        View ivClose = findViewById(R.id.ivBack);
        // INVISIBLE hides the back icon but keeps its space in the header, so the user leaves
        // through the done button or the back key.
        ivClose.setVisibility(View.INVISIBLE);
        TextView tvExpectedTime = (TextView) findViewById(R.id.tv_expectedtime);
        TextView tvBranchInfo = (TextView) findViewById(R.id.tv_bank_type);
        TextView tvBankInfo = (TextView) findViewById(R.id.tv_bank_info);
        // The same shared index as the earlier steps picks the card, so these details match the
        // card the user chose.
        tvExpectedTime.setText(Card.getSelectedCardFinishDesp(DepositWithdrawController.lastCheckIndex));
        tvBranchInfo.setText(Card.getSelectedCardType(DepositWithdrawController.lastCheckIndex));
        tvBankInfo.setText(Card.getSelectedCardBankName(DepositWithdrawController.lastCheckIndex) + " " +
                Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex));

        Button btnClose = (Button) findViewById(R.id.btn_withdraw_done);
        btnClose.setOnClickListener(this);
    }

}
