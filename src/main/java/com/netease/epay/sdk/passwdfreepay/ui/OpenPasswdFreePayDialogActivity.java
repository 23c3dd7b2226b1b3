/*
 * Dialog host of the open flow, paired with OpenPasswdFreePayDialogFragment. Like the full page,
 * it keeps the pay-method order and limit that the fragments report and shows the pickers as kept
 * fragments. It reads its extra under OpenPasswdFreePayActivity's key, and on a limit change it
 * refreshes every dialog fragment it holds.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

/**
 * The dialog that offers opening password-free pay (after a payment, or opening and paying);
 * the pay-method order and the limit the user picks on it are kept here.
 */
public class OpenPasswdFreePayDialogActivity extends FragmentDialogActivity
        implements IPaySequenceListener, IPayLimitListener, PaySequenceFragment.OnPaySequenceAction, PayLimitFragment.OnPayLimitAction {
    /**
     * Null until the first setInitSequence call.
     */
    private List<DefaultPaySequence> paySequence;
    /**
     * Null until a limit is picked or derived in getPayLimitInfo.
     */
    private PayLimitInfo payLimitInfo;

    public static void startActivity(Context context, OpenBaseInfo info) {
        Intent intent = new Intent(context, OpenPasswdFreePayDialogActivity.class);
        // Same key as the full page, so getPayLimitInfo reads the info the same way.
        intent.putExtra(OpenPasswdFreePayActivity.EXTRA_BASE_INFO, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // On recreation the fragment manager restores the dialog fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            LogicUtil.showFragmentInActivity(OpenPasswdFreePayDialogFragment.getInstance(), this);
        }
    }

    @Override
    public List<DefaultPaySequence> getPaySequence() {
        return paySequence;
    }

    @Override
    public void showPaySequence(List<DefaultPaySequence> sequence) {
        LogicUtil.showFragmentKeepAll(PaySequenceFragment.newInstance(sequence, false, true), "paySequence", this);
    }

    /** The limit picked here, else the one the server marks chosen (else its first). */
    @Override
    public PayLimitInfo getPayLimitInfo() {
        if (payLimitInfo == null) {
            OpenBaseInfo info = (OpenBaseInfo) getIntent().getSerializableExtra(OpenPasswdFreePayActivity.EXTRA_BASE_INFO);
            // Example: limits [A, B with isChoose] give B; [A, C] with none marked give A; no info
            // or an empty list returns null, and the lookup runs again next time.
            if (info != null && info.payLimitInfoList != null && !info.payLimitInfoList.isEmpty()) {
                payLimitInfo = info.payLimitInfoList.get(0);
                for (PayLimitInfo limit : info.payLimitInfoList) {
                    if (limit.isChoose) {
                        payLimitInfo = limit;
                        break;
                    }
                }
            }
        }
        return payLimitInfo;
    }

    @Override
    public void showPayLimit(List<PayLimitInfo> payLimitInfoList, PayLimitInfo current) {
        // A null current sends a null preselected id to the picker.
        LogicUtil.showFragmentKeepAll(PayLimitFragment.newInstance(payLimitInfoList, current == null ? null : current.id,
                false, true, true), "payLimit", this);
    }

    @Override
    public void setInitSequence(List<DefaultPaySequence> initSequence) {
        // Later initial orders are ignored, so a change the user made is not reset.
        if (paySequence == null) {
            paySequence = initSequence;
        }
    }

    @Override
    public void onPaySequenceChanged(List<DefaultPaySequence> currentPaySequence) {
        paySequence = currentPaySequence;
    }

    @Override
    public void onListPageClose(List<DefaultPaySequence> currentPaySequence) {
        paySequence = currentPaySequence;
    }

    @Override
    public void onPayLimitChanged(PayLimitInfo info) {
        payLimitInfo = info;
        // Every OpenPasswdFreePayDialogFragment the manager holds gets the new limit, not only the
        // visible one.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof OpenPasswdFreePayDialogFragment) {
                ((OpenPasswdFreePayDialogFragment) f).updatePayLimit(info);
            }
        }
    }

    @Override
    public void onError(String message) {
        ToastUtil.show(this, message);
    }
}
