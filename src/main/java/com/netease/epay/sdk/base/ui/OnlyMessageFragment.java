/*
 * One-message dialog. Code and message travel in the arguments bundle, the message is shown with
 * the code appended as ErrorCodeUtil decides, and the done button dismisses the dialog before
 * handing code and message back.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;

/**
 * A message with one button; the button (or back) closes it and tells the callback.
 */
public class OnlyMessageFragment extends SdkFragment {
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";

    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }

    /**
     * Kept only in this field, not in the arguments, so a fragment recreated by the system has no
     * callback and its button only dismisses.
     */
    private IOnlyMessageCallback callback;

    public static OnlyMessageFragment getInstance(String msg) {
        return getInstance(null, msg, null);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CODE, code);
        args.putString(KEY_MSG, msg);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_onlymsg, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Final copies are captured by the click listener, so the callback receives exactly what
        // was shown.
        final String code = args.getString(KEY_CODE);
        final String msg = args.getString(KEY_MSG);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(ErrorCodeUtil.appendStdCodeIfNeed(code, msg));
        Button btn = view.findViewById(R.id.btn_done);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the callback runs with this dialog already leaving and
                // may show something else.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.callback(code, msg);
                }
            }
        });
        return view;
    }
}
