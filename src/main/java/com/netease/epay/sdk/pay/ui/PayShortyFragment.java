/*
 * Collects a payment password in a digit grid and submits it. When the grid reaches full length,
 * pwdListener stores the password in inputPsw and, unless PayData.openPasswordFreeInfo is set,
 * calls pay(). pay() records which discount type is selected and passes the password to the
 * presenter through maxLength. payResponse clears the grid afterwards. The fragment also routes to
 * password reset, passes orientation changes on to the grid when the screen is locked, delays
 * showing the fragment when the keyboard is not always on, and logs input and delete timestamps
 * into PayData for risk checks.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPayShortyPresenter;

import java.util.HashMap;
import java.util.Map;

public class PayShortyFragment extends PayFragment implements IPayDialogFragment {

    /**
     * Attached to the password view under the risk-label tag key.
     */
    private static final String RISK_LABEL = "pay";

    private IPayShortyPresenter presenter;
    private GridPasswordView etPwd;
    private String inputPsw;

    public static PayShortyFragment getInstance() {
        PayShortyFragment fragment = new PayShortyFragment();
        return fragment;
    }

    @Override
    public void initView(View rootV, PayTableShowConfig showConfig) {
        super.initView(rootV, showConfig);

    }

    @Override
    protected void pay() {
        // inputPsw is set only when the grid reports full length, so a partial entry just shows a
        // toast.
        if (TextUtils.isEmpty(inputPsw)) {
            ToastUtil.show(getActivity(), "请输入支付密码");
            return;
        }

        if (presenter != null) {
            String preferentialType = null;
            // Checks in priority order: red packet, then voucher, then promotion. With none
            // selected the map holds a null value for "preferentialType".
            if (PayConstants.getSelectedRedPaperId() != null) {
                preferentialType = "hongbao";
            } else if (PayConstants.getSelectedVoucherId() != null) {
                preferentialType = "voucher";
            } else if (PayConstants.getSelectedPromotionId() != null) {
                preferentialType = "promotion";
            }

            Map<String, String> map = new HashMap<>();
            map.put("preferentialType", preferentialType);
            trackData("pay", map);

            // The presenter is created in onCreateView; if it is still null, pay() reports an
            // error and shows a toast instead.
            presenter.maxLength(inputPsw);
        } else {
            ExceptionUtil.uploadSentry("EP1943_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void payResponse(Boolean result) {
        // Clears the grid whatever the result, so the next attempt starts from empty; inputPsw
        // keeps the old value until the grid fills again.
        etPwd.clearPassword();
    }

    /**
     * 元素点击
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tvForgetPwd) {
            trackData("findPasswordButtonClicked", null);
            // A successful reset restarts PayingActivity; a failed or cancelled one does nothing
            // here.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1),
                    new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result.isSuccess) {
                                PayingActivity.startActivity(getActivity());
                            }
                        }
                    });
        }
    }

    /**
     * 设备切换监听，二次校验屏幕方向锁定
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 屏幕方向锁定时，手动通知输入框方向变化
        if (UiUtil.shouldLockScreenOrientation(getActivity())) {
            if (etPwd != null) {
                etPwd.screenOrientationChange();
            }
        }
    }

    @Override
    protected void refreshPasswdFreePayView(View v) {
        super.refreshPasswdFreePayView(v);
        // Binds btnPay to the last digit cell, so the pay button follows whether the final digit
        // is filled.
        TextView[] etPasswdNumbers = etPwd.getViewArr();
        if (etPasswdNumbers != null) {
            EditBindButtonUtil bindBtnWatcher = new EditBindButtonUtil(btnPay);
            bindBtnWatcher.addEditText(etPasswdNumbers[etPasswdNumbers.length - 1]);
        }
    }

    @Override
    public void showTargetFragment(View rootView, Runnable fragmentShowRunnable) {
        LogUtil.v("showTargetFragment, shouldDelay:" + shouldDelay());

        // When the keyboard is not always on, showing waits 150 ms; a null rootView or an
        // always-on keyboard runs the runnable at once.
        if (rootView != null && shouldDelay()) {
            int delayTime = 150;
            rootView.postDelayed(fragmentShowRunnable, delayTime);
        } else {
            fragmentShowRunnable.run();
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootV = inflater.inflate(R.layout.epaysdk_frag_payshorty, null);
        method = 1;

        etPwd = rootV.findViewById(R.id.et_payshorty_pwd);
        etPwd.setOnPasswordChangedListener(pwdListener);
        etPwd.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, RISK_LABEL);
        if (!UiUtil.isLandScape(getResources())) { // 竖屏时才弹出键盘
            etPwd.showKeyBoard();
        }

        rootV.findViewById(R.id.tvForgetPwd).setOnClickListener(this);

        initView(rootV);

        // Created after the view setup, so a pay() reached before this point takes the error
        // branch.
        presenter = new EpayPayShortyPresenter(this);
        return new MockDialogFragmentLayout(getActivity(), rootV);
    }

    private boolean shouldDelay() {
        return etPwd != null && !etPwd.isAlwaysOn();
    }

    public interface IPayShortyPresenter {
        void maxLength(String psw);
    }

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        // Per listener instance, so the "verifyNameInput" event is tracked only on the first
        // non-empty input.
        private boolean isFirstInput = true;

        @Override
        public void onPwdChanged(boolean isMaxLength, String password) {
            if (isFirstInput && !TextUtils.isEmpty(password)) {
                isFirstInput = false;
                trackData(null, "verifyNameInput", "input", null);
            }

            if (isMaxLength) {
                inputPsw = password;
                // With password-free info present, the password is only stored and payment waits
                // for an explicit action.
                if (PayData.openPasswordFreeInfo == null) {//自动支付不允许调用
                    pay();
                }
            }
        }

        @Override
        public void riskInput(boolean isDel) {
            super.riskInput(isDel);
            if (isDel) {
                // Appends wall-clock milliseconds as strings to the shared PayData lists, keeping
                // deletions and inputs in separate lists.
                PayData.pwdDelTimeStamps.add(String.valueOf(System.currentTimeMillis()));
            } else {
                PayData.pwdInputTimeStamps.add(String.valueOf(System.currentTimeMillis()));
            }
        }
    };
}
