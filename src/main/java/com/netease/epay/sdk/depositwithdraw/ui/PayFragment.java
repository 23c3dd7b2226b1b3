/*
 * Base deposit/withdraw pay screen. onAttach creates a PayFragPresenter. initView wires whichever
 * pay button, close bar and amount label the given layout contains. onPay passes the request JSON
 * to that presenter, and payResponse re-enables the button afterwards. onAttach must run before
 * onPay; otherwise the presenter is null and onPay only shows an error toast and reports EP0015_P.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.presenter.PayFragPresenter;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayFragment extends SdkFragment implements View.OnClickListener, IPay {

    /**
     * Stays null when the layout has no btn_done, which is why payResponse checks it.
     */
    Button btnPay;

    /**
     * Set in onAttach; onPay falls back to an error report while it is null.
     */
    private IPayPresenter presenter;


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        presenter = new PayFragPresenter(this);
    }

    /**
     * Each lookup is optional, so this one method serves layouts that lack some of these views;
     * missing ids are simply skipped.
     */
    void initView(View view) {
        if (view.findViewById(R.id.btn_done) != null) {
            btnPay = (Button) view.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("付款");
        }
        if (view.findViewById(R.id.ftb) != null) {
            FragmentTitleBar titleBar = (FragmentTitleBar) view.findViewById(R.id.ftb);
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        TextView tvAmount = (TextView) view.findViewById(R.id.tv_deposit_withdraw_amount);
        if (tvAmount != null) {
            // The amount comes from the shared BaseData.orderAmount; the label is hidden rather
            // than left blank when it is null.
            if (BaseData.orderAmount != null) {
                tvAmount.setText(BaseData.orderAmount.toString());
            } else {
                tvAmount.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done)
            pay();
    }

    void pay() {
    }

    void forgetPwdClick() {
        // Opens the reset-password flow; on success it finishes the current activity and starts
        // DWTransparentActivity again with no extra data, so the deposit/withdraw flow restarts.
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {

            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    getActivity().finish();
                    DWTransparentActivity.startActivity(getActivity(), null);
                }
            }
        });
    }

    public void onPay(JSONObject toPay) {
        if (presenter != null) {
            presenter.sendPayRequest(toPay);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0015_P");
        }
    }

    /**
     * isSuccess is not read; the button is re-enabled whatever the outcome, so the user can try
     * again.
     */
    @Override
    public void payResponse(Boolean isSuccess) {
        if (null != btnPay)
            btnPay.setEnabled(true);
    }

    /**
     * Implemented by PayFragPresenter, which onAttach creates with this fragment as its view.
     */
    public interface IPayPresenter {
        void sendPayRequest(JSONObject params);
    }
}
