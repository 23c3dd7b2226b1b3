/*
 * Runs the SMS verification step of a payment by extending RiskSmsFragment and passing the send
 * and verify actions to an EpayVerifySmsPresenter. getInstance reads the shared payment state to
 * pick the phone number and stores it in the fragment's arguments. The presenter exists only after
 * onCreateView has run, so the two SMS actions check it first and report an error when it is
 * missing.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.presenter.EpayVerifySmsPresenter;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

public class VerifySmsFragment extends RiskSmsFragment {
    private EpayVerifySmsPresenter presenter;

    /**
     * Uses the current card's mobile when paying by card, otherwise the account mobile.
     */
    public static VerifySmsFragment getInstance() {
        String accountMobile = BaseData.accountMobile;
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        // Stays false unless the selected payment method is a PayCard, which tells the SMS screen
        // which kind of phone number it received.
        boolean  isQuickPayMobile = false;

        if (nowPayChooser instanceof PayCard) {
            accountMobile = ((PayCard) nowPayChooser).getMobilePhone();
            isQuickPayMobile = true;
        }

        VerifySmsFragment verifySmsFragment = new VerifySmsFragment();
        // Values go into the arguments Bundle instead of fields because Android keeps the
        // arguments when it recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("epaysdk_sms_isquickpaymobile", isQuickPayMobile);
        bundle.putString("epaysdk_sms_mobile", accountMobile);
        bundle.putString("epaysdk_sms_riskType", "sms");
        verifySmsFragment.setArguments(bundle);
        return verifySmsFragment;
    }


    @Override
    public void sendSms() {
        // The presenter is null before onCreateView; in that case the user sees a toast and a
        // Sentry event is sent, with a separate code for each path.
        if(presenter!=null){
            presenter.sendSms();
        }else {
            ToastUtil.show(getActivity(),"出错了");
            ExceptionUtil.uploadSentry("EP1963");
        }
    }


    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        // The verify-change control is added only inside PayingActivity; the selected item goes
        // back to that activity's switchVerifyItem.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar, item -> ((PayingActivity) getActivity()).switchVerifyItem(item));
        }
    }

    @Override
    protected void verifySms(String sms) {
        // Uses the same null guard as sendSms, but reports under its own code so the two failures
        // can be told apart.
        if(presenter!=null){
            presenter.verifySms(sms);
        }else {
            ToastUtil.show(getActivity(),"出错了");
            ExceptionUtil.uploadSentry("EP1962");
        }
    }
    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built before the parent's view setup, so it already exists when that
        // setup runs. Each time the view is recreated, a new presenter replaces the old one.
        presenter=new EpayVerifySmsPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
