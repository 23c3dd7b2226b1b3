/*
 * Shows a success or failure text for a finished payment. On the done button it closes itself and
 * reports the outcome to the controller registered under the key it was created with. getInstance
 * stores the flag and the key in the arguments so they survive re-creation, and onCreateView reads
 * them back.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The result page of a payment; its button ends the flow routed under the key with the result.
 */
public class PayResultFragment extends SdkFragment {
    private static final String ARG_SUCCESS = "isSuccess";
    private static final String ARG_CTRL_KEY = "ctrlKey";

    /**
     * Use this factory rather than the constructor: the flag and the key only reach the view
     * through the arguments bundle.
     */
    public static PayResultFragment getInstance(boolean isSuccess, String ctrlKey) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SUCCESS, isSuccess);
        args.putString(ARG_CTRL_KEY, ctrlKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_pay_result, container, false);
        // Missing arguments count as a failure with no key, so the button then only closes the
        // page.
        final boolean success = getArguments() != null && getArguments().getBoolean(ARG_SUCCESS);
        final String key = getArguments() == null ? null : getArguments().getString(ARG_CTRL_KEY);
        ((TextView) view.findViewById(R.id.tv_pay_result)).setText(getString(success ? R.string.epaysdk_pay_success : R.string.epaysdk_pay_fail));
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            // The page closes before any controller is told, and it still closes when no
            // controller is found under the key.
            dismissAllowingStateLoss();
            BaseController controller = ControllerRouter.getController(key);
            if (controller != null) {
                // A success sends an event coded "000000" and a failure one coded "FC0001", each
                // with the matching text and the current activity.
                controller.deal(success ? new BaseEvent("000000", getString(R.string.epaysdk_pay_success), getActivity())
                        : new BaseEvent("FC0001", getString(R.string.epaysdk_pay_fail), getActivity()));
            }
        });
        return view;
    }
}
