/*
 * Reads PayData.checkBindMobileInfo once, when the view is built: the masked mobile is shown and
 * the plain mobile is kept for the next step. The next button asks GetAccountPayMethodBiz for that
 * account's pay methods, fills the pay controller through HomePageRequest.fill, and asks
 * PayingActivity to show the current pay fragment. Close sends a user-abort event to the pay
 * controller.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.GetAccountPayMethodBiz;

/**
 * Bind-account mode's screen: the account (mobile) the pay is bound to; going on loads that
 * account's pay methods and shows the pay screen, closing ends the pay as the user's abort.
 */
public class PayBindAccountFragment extends SdkFragment implements IFullScreenDialogFragment {

    public static void showPayBindAccountFragment(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(new PayBindAccountFragment(), activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_bind_account, null);
        FragmentTitleBar ftb = v.findViewById(R.id.ftb);
        ftb.setTitle("绑定支付账号");
        ftb.setCloseListener(view -> {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                // The abort event carries only the custom code and the activity; nothing happens
                // if no controller is registered.
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        });
        // Captured when the view is created, so the button binds the mobile known at that time;
        // when the info is null, a null account is sent.
        final String account = PayData.checkBindMobileInfo == null ? null : PayData.checkBindMobileInfo.mobile;
        TextView tvAccount = v.findViewById(R.id.tv_account);
        // The screen shows the masked form, while the request uses the plain one.
        tvAccount.setText(PayData.checkBindMobileInfo == null ? null : PayData.checkBindMobileInfo.maskedMobile);
        v.findViewById(R.id.btn_next).setOnClickListener(view -> {
            BindAccount bindAccount = new BindAccount();
            bindAccount.toBindAccount = account;
            new GetAccountPayMethodBiz().execute(getActivity(), bindAccount, new NetCallback<HomeData>() {
                @Override
                public void success(FragmentActivity activity, HomeData data) {
                    // Filled first, then the pay fragment is shown, so the screen appears only
                    // after the new account's data is in place. The controller passed in may be
                    // null.
                    HomePageRequest.fill(data, (PayController) ControllerRouter.getController("pay"));
                    // The callback's activity is checked, so the switch is skipped when it is not
                    // a PayingActivity.
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                }
            });
        });
        return new MockDialogFragmentLayout(getActivity(), v);
    }
}
