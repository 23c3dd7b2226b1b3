/*
 * Collects the long payment password and refuses to pay while it is empty. Otherwise it hands the
 * encoded password to the hosting PayingActivity's baseVerifyResult, with no JSON part.
 * onCreateView must run first, because it sets method to Method.PayPwd and finds the input; pay()
 * and payResponse() check the input for null before using it. When the pay answer arrives,
 * payResponse clears the field so that a retry starts empty.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;

/**
 * Pay screen verified by the long payment password: the typed password, encrypted for the
 * session, goes to the cashier's verification when the user pays.
 */
public class PayPwdFragment extends PayFragment implements IPayDialogFragment {
    private EditText etPwd;

    public static PayPwdFragment getInstance() {
        return new PayPwdFragment();
    }

    @Override
    void pay() {
        // A call before onCreateView has no input yet, so it takes the same path as an empty
        // entry: a toast and no pay.
        String pwd = etPwd == null ? null : etPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(getActivity(), "请输入支付密码");
            return;
        }
        // super.pay() runs only after the empty check passes. Disabling btnPay right after keeps a
        // second tap from sending the password again while the verification is pending.
        super.pay();
        if (btnPay != null) {
            btnPay.setEnabled(false);
        }
        // Only a PayingActivity host receives the password; with any other host nothing is sent.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
        }
    }

    @Override
    public void payResponse(Boolean initSuccess) {
        super.payResponse(initSuccess);
        if (etPwd != null) {
            etPwd.setText("");
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and then wrapped in MockDialogFragmentLayout, which is the
        // view type this dialog-style fragment returns.
        View rootV = inflater.inflate(R.layout.epaysdk_frag_paypwd, null);
        method = Method.PayPwd;
        etPwd = rootV.findViewById(R.id.et_pay_pwd);
        initView(rootV);
        return new MockDialogFragmentLayout(getActivity(), rootV);
    }
}
