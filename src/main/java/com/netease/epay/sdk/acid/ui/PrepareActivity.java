/*
 * Runs the guide screen. The start button stays disabled until the account request succeeds, and
 * that success stores the result for the click handler. A click passes the phone, and whether one
 * was found, to the next screen and closes this one. A failed request or the back action sends an
 * exit event to the ConfirmIdController instance, if one exists.
 */
package com.netease.epay.sdk.acid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.acid.ConfirmIdController;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;
import com.netease.epay.sdk.train.common.GetAccountInfoTk;

/**
 * Guide page of the identity confirmation: loads the account's safe phone, then its button opens
 * ConfirmIDActivity with that phone filled in. A failed load or leaving ends the flow.
 */
public class PrepareActivity extends SdkActivity {
    private AccountInfoDto accountInfo;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_acid_prepare);
        final View btnStart = findViewById(R.id.btnStart);
        // Disabled first so that no click can happen before accountInfo has arrived.
        btnStart.setEnabled(false);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrepareActivity.this, ConfirmIDActivity.class);
                // Either level may be null; then phone is null and hadProtect is false, so the
                // next screen gets no phone.
                String phone = accountInfo != null && accountInfo.accountInfo != null ? accountInfo.accountInfo.mobile : null;
                intent.putExtra("phone", phone);
                intent.putExtra("hadProtect", phone != null);
                startActivity(intent);
                // Closing here means back from the next screen does not return to this guide.
                finish();
            }
        });
        Train.get(new GetAccountInfoTk()).of(this).exe(new IReceiver<AccountInfoDto>() {
            @Override
            protected boolean fall(NewBaseResponse rsp, OtherCase otherCase) {
                // Forwards the server's code and message as the exit event, then lets the
                // receiver's default failure handling run.
                exitController(new BaseEvent(rsp.retcode, rsp.retdesc, PrepareActivity.this));
                return super.fall(rsp, otherCase);
            }

            @Override
            protected void success(AccountInfoDto dto) {
                accountInfo = dto;
                btnStart.setEnabled(true);
            }
        });
    }

    @Override
    public void back(View view) {
        super.back(view);
        // super.back runs first; the controller then gets a fixed code with its message.
        exitController(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1", this));
    }

    private void exitController(BaseEvent event) {
        // With no controller instance nothing is told, and the exit event is dropped.
        ConfirmIdController controller = ConfirmIdController.getInstance();
        if (controller != null) {
            controller.deal(event);
        }
    }
}
