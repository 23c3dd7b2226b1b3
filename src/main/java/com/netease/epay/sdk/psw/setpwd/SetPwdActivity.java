/*
 * Runs the two-entry password input. The first complete entry is stored in first and the grid
 * cleared. The second entry is compared with it, and a match is encoded with DigestUtil.encode and
 * submitted. submit looks up the setPwd controller: for type 2 it hands the encoded password
 * straight to deal. For type 1 it first posts the password to set_short_pay_pwd.htm with the
 * encode factor and the controller's uuid, and hands it over only on success. A mismatch or a
 * failed request restarts both entries; closing the page reports USER_ABORT.
 */
package com.netease.epay.sdk.psw.setpwd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.SetPwdController;

import org.json.JSONObject;

/**
 * The page of "setPwd": the new short payment password, typed twice; the second must match the
 * first, else both are typed again.
 */
public class SetPwdActivity extends SdkActivity {
    private GridPasswordView gpv;
    private TextView tvTips;
    /**
     * The first complete entry, kept unencoded until the second arrives. Null means the next
     * complete entry is taken as the first.
     */
    private String first;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_frag_wallet_check_shorty);
        FragmentTitleBar titleBar = findViewById(R.id.ftb);
        titleBar.setTitle("设置支付密码");
        titleBar.setCloseListener(this::back);
        findViewById(R.id.tvForgetPwd).setVisibility(View.GONE);
        tvTips = findViewById(R.id.tv);
        tvTips.setText("请设置6位数字支付密码");
        gpv = findViewById(R.id.et_payshorty_pwd);
        gpv.setOnPasswordChangedListener(new EpaySdkPasswordChangedListener() {
            @Override
            public void onPwdChanged(boolean isCompleted, String pwd) {
                // Only a full entry is handled, so partial typing never reaches typed.
                if (isCompleted) {
                    typed(pwd);
                }
            }
        });
    }

    private void typed(String pwd) {
        if (first == null) {
            first = pwd;
            tvTips.setText("请再次输入以确认");
            // Clearing the grid lets the same view take the confirming entry.
            gpv.clearPassword();
        } else if (!first.equals(pwd)) {
            ToastUtil.show(this, "两次输入的密码不一致，请重新设置");
            // For example, 123456 followed by 123465 shows the toast and restarts with first null.
            restart();
        } else {
            submit(DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
        }
    }

    private void restart() {
        first = null;
        tvTips.setText("请设置6位数字支付密码");
        gpv.clearPassword();
    }

    private void submit(final String psw) {
        SetPwdController controller = ControllerRouter.getController("setPwd");
        // With no registered controller nobody waits for the result, so the page just closes.
        if (controller == null) {
            finish();
            return;
        }
        // Type 2 skips the server request; the caller receives the encoded password.
        if (controller.type == 2) {
            done(controller, psw);
            return;
        }
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "shortPayPwd", psw);
        LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        // The controller's uuid goes with the password; it is null when setPwd was routed without
        // "UUID".
        LogicUtil.jsonPut(json, "uuid", controller.uuid);
        HttpClient.startRequest("set_short_pay_pwd.htm", json, false, this, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                done(controller, psw);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // After the server refuses, both entries must be typed again.
                restart();
            }
        });
    }

    private void done(SetPwdController controller, String psw) {
        // Builds a SUCCESS event whose obj carries the encoded password, which
        // SetPwdController.deal reads as "psw".
        BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.SUCCESS, this);
        event.obj = psw;
        controller.deal(event);
    }

    @Override
    public void back(View v) {
        // Closing goes through the controller so the caller learns of the abort; without a
        // controller the page just finishes.
        SetPwdController controller = ControllerRouter.getController("setPwd");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }
}
