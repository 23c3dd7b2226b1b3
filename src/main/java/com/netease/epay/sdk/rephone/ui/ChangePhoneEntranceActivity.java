/*
 * Entry screen for changing the bound phone, run in one of two modes chosen by the cbgCustom
 * intent extra. Without the flag, the page sets no layout, adds a translucent status bar and goes
 * straight to BindPhonePresenter's precheck. With the flag, it shows the account's bound mobile,
 * fetched through GetAccountInfoTk, and waits for the button. If a number is bound, the button
 * runs the same precheck. If none is bound, it routes to the card controller and ends the flow
 * with that result.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindPhonePresenter;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;
import com.netease.epay.sdk.train.common.GetAccountInfoTk;

import org.json.JSONObject;

/**
 * 【手机号码更换】的首页
 */
public class ChangePhoneEntranceActivity extends AbsChangePhoneActivity<BindPhonePresenter>
        implements View.OnClickListener {

    private static final String KEY_CBG_CUSTOM = "cbgCustom";
    public boolean cbgCustom = false;
    /**
     * Set only when the account info returns a non-empty mobile; it stays null otherwise, which
     * onClick reads as no phone bound.
     */
    private String muskPhoneNum;

    private TextView tvTips, btnNext;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent() != null) {
            cbgCustom = getIntent().getBooleanExtra(KEY_CBG_CUSTOM, false);
        }
        if (cbgCustom) {
            createCbg();
        } else {
            Window window = getWindow();
            // FLAG_TRANSLUCENT_STATUS is added only on API 23 and above, and only in the
            // non-custom mode.
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // BindPhonePresenter ignores this argument.
            presenter.startOperation("");
        }
    }

    private void createCbg() {
        setContentView(R.layout.epaysdk_actv_entrance_bind_phone);
        tvTips = (TextView) findViewById(R.id.epaysdk_tvBoundPhone);

        btnNext = (TextView) findViewById(R.id.epaysdk_btnChangeNumber);
        btnNext.setOnClickListener(this);
        Train.get(new GetAccountInfoTk()).of(this).exe(new IReceiver<AccountInfoDto>() {
            @Override
            protected boolean fall(NewBaseResponse rsp, OtherCase otherCase) {
                // Any failure of the account query passes its retcode and retdesc to deal before
                // the default handling runs.
                ChangePhoneEntranceActivity.this.deal(new BaseEvent(rsp.retcode, rsp.retdesc));
                return super.fall(rsp, otherCase);
            }

            @Override
            protected void success(AccountInfoDto acctInfo) {
                if (acctInfo != null && !TextUtils.isEmpty(acctInfo.getMobile())) {
                    muskPhoneNum = acctInfo.getMobile();
                    tvTips.setText(getString(R.string.epaysdk_password_phone_bound_number, acctInfo.getMobile()));
                } else {
                    // With no mobile the texts change and muskPhoneNum stays null, so the button
                    // takes the card path.
                    tvTips.setText(R.string.epaysdk_rephone_no_phone_tips);
                    btnNext.setText(R.string.epaysdk_rephone_no_phone_btn);
                }
            }
        });
    }

    public static void start(Context context, boolean custom) {
        Intent intent = new Intent(context, ChangePhoneEntranceActivity.class);
        intent.putExtra(KEY_CBG_CUSTOM, custom);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        super.back(view);
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    @Override
    public boolean transparentPage() {
        // True in the non-custom mode; BindPhonePresenter checks it to forward unhandled failures
        // to deal.
        return !cbgCustom;
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            if (TextUtils.isEmpty(muskPhoneNum)) {
                // No phone is bound, so the card controller runs; on success its mobilePhone
                // result ends this flow as a 000000 event, and a failed result leaves the page
                // open.
                ControllerRouter.route("card", this,
                        ControllerJsonBuilder.getCardJson(false, 3,null),
                        new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                if (result.isSuccess) {
                                    JSONObject otherParams = result.otherParams;
                                    String muskPhoneNum = null;
                                    if (otherParams != null) {
                                        // optString returns an empty string rather than null when
                                        // mobilePhone is absent, so obj is null only when
                                        // otherParams is null.
                                        muskPhoneNum = otherParams.optString("mobilePhone");
                                    }
                                    BaseEvent event = new BaseEvent("000000", null);
                                    event.obj = muskPhoneNum;
                                    ChangePhoneEntranceActivity.this.deal(event);
                                }
                            }
                        });
            } else {
                // A phone is bound, so the same precheck as in the non-custom mode runs.
                presenter.startOperation("");
            }
        }
    }
}
