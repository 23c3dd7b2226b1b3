/*
 * onCreateView sets the method and builds a FingerPrintHelper with this fragment as its callback,
 * so pay needs the view to exist first. pay starts authentication. On success the token goes to
 * PayingActivity.baseVerifyResult; on failure the hint is updated and PayingActivity switches the
 * verify item. onDestroyView stops any scan still running.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.pay.R;

/**
 * Pay screen verified by fingerprint: the device's fingerprint token goes to the cashier's
 * verification. A device that can't read a finger says so and offers the switch item (password).
 */
public class PayFingerFragment extends PayFragment implements FingerPrintHelper.SimpleAuthenticationCallback {
    /**
     * Keys of the arguments bundle filled by getInstance.
     */
    private static final String KEY_PK = "pk";
    private static final String KEY_ONCE = "isOnce";
    private FingerPrintHelper helper;
    private TextView tvHint;

    public static PayFingerFragment getInstance(String pk, boolean isOnce) {
        PayFingerFragment fragment = new PayFingerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PK, pk);
        bundle.putBoolean(KEY_ONCE, isOnce);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void pay() {
        super.pay();
        // authenticate returning false means the scan could not start, and that is treated as a
        // failure at once.
        if (!helper.authenticate()) {
            onAuthenticationFail(false);
        }
    }

    @Override
    public void onAuthenticationSucceeded(String value) {
        // The token goes in the second argument, the same slot the short password uses.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, value);
        }
    }

    @Override
    public void onAuthenticationFail(boolean keyInvalid) {
        // tvHint is null until the view has been created.
        if (tvHint != null) {
            tvHint.setText("指纹不可用，请使用其他方式验证");
        }
        // The keyInvalid flag does not change what happens; every failure offers the switch item.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (helper != null) {
            // Stops a scan still running so it cannot call back after the view is gone.
            helper.stopAuthenticate();
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootV = inflater.inflate(R.layout.epaysdk_frag_payfinger, null);
        // method is set here and not in getInstance, so it holds only once the view has been
        // built.
        method = Method.PayFinger;
        tvHint = rootV.findViewById(R.id.tv_finger_hint);
        helper = new FingerPrintHelper(getActivity());
        helper.setPurpose(2);
        helper.setCallback(this);
        initView(rootV);
        return new MockDialogFragmentLayout(getActivity(), rootV);
    }
}
