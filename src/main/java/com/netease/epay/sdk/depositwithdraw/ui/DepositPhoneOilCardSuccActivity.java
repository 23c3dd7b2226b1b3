/*
 * Shows the result of a successful recharge-card charge, reading the amount and arrival text from
 * the extras that launch writes. Every exit goes through clickFinish: the done button, the
 * title-bar done and back press. clickFinish returns to DepositWithdrawActivity and then reports
 * completion to the "dw" controller, or finishes this screen itself if no controller is
 * registered.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

public class DepositPhoneOilCardSuccActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_oil_deposit_succ);
        TextView tvExpectedTime = findViewById(R.id.tv_expectedtime);
        TextView tvAmount = findViewById(R.id.tv_amount);

        ActivityTitleBar titleBar = findViewById(R.id.atb);

        titleBar.setDoneListener(finishClickListener);
        findViewById(R.id.btn_withdraw_done).setOnClickListener(finishClickListener);

        Intent intent = getIntent();
        // With no intent, both labels keep their layout text.
        if (intent != null) {
            tvExpectedTime.setText(intent.getStringExtra("epaysdk_time_desc"));
            tvAmount.setText(intent.getStringExtra("epaysdk_amount") + "元");
        }

    }

    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickFinish();
        }
    };


    @Override
    public void onBackPressed() {
        clickFinish();
    }

    private void clickFinish() {
        Intent intent = new Intent(this, DepositWithdrawActivity.class);
        // CLEAR_TOP closes the activities stacked above an existing DepositWithdrawActivity in the
        // task, including this one. The finishSelf extra is passed along for that activity to
        // read.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("finishSelf", true);
        intent.putExtras(bundle);
        startActivity(intent);
        DepositWithdrawController depositWithdrawController = (DepositWithdrawController) ControllerRouter.getController("dw");
        // When the controller exists, it receives code "000000" together with this activity. Only
        // without a controller does this screen finish itself.
        if (depositWithdrawController != null) {
            depositWithdrawController.deal(new BaseEvent("000000", null, this));
        } else
            finish();
    }

    /**
     * The caller is finished before the new screen starts, so the form is not left beneath the
     * success screen.
     */
    public static void launch(SdkActivity from, String amount, String timeDesc) {
        from.finish();
        Intent intent = new Intent(from, DepositPhoneOilCardSuccActivity.class);
        intent.putExtra("epaysdk_amount", amount);
        intent.putExtra("epaysdk_time_desc", timeDesc);
        from.startActivity(intent);
    }

}
