/*
 * Pays with the online bank held in PayData.nowPayChooser. When pay() runs and the current chooser
 * is an Ebank, it opens that bank through EBankOpenLogic; otherwise it sends an error event to the
 * pay controller. onResume and onDestroy pass resume and stop-listening calls to the logic once it
 * exists.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;

public class PayEbankFragment extends PayFragment implements IPayDialogFragment {
    /**
     * Created on the first pay() and then reused, keeping the bank it was built with.
     */
    EBankOpenLogic eBankOpenLogic;

    public static PayEbankFragment getInstance() {
        return new PayEbankFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eBankOpenLogic != null) {
            eBankOpenLogic.unListen(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eBankOpenLogic != null) {
            eBankOpenLogic.hostResume(getActivity());
        }
    }

    @Override
    void pay() {
        // The parent pay step runs first, before the bank is opened.
        super.pay();
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof HomeData.EbankInfo.Ebank) {
            HomeData.EbankInfo.Ebank bankInfo = (HomeData.EbankInfo.Ebank) payChooser;
            // Later pay() calls reuse this instance rather than building one for the current
            // chooser.
            if (eBankOpenLogic == null)
                eBankOpenLogic = new EBankOpenLogic(this, bankInfo);
            eBankOpenLogic.open(getContext());
        } else {
            // A non-Ebank chooser reports "FC1005" to the pay controller, if one is registered.
            PayController payController = (PayController) ControllerRouter.getController("pay");
            if (payController != null) {
                payController.deal(new BaseEvent("FC1005", "SDK内部出现错误退出"));
            }
        }

    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the view is wrapped in a MockDialogFragmentLayout.
        View contentView = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 5;
        initView(contentView);
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }
}
