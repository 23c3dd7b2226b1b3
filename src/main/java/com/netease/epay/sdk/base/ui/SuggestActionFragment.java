/*
 * Failure dialog listing the next steps the server suggests. Each SuggestAction becomes a button
 * that is tracked, may dismiss the dialog and opens the action's URL in a WebViewActivity; a close
 * button is tracked and then calls the optional close listener. All state is set in fields by
 * newInstance and the setters, not kept in arguments.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A failure with the next steps the server suggests: one button per step (its page opens) and a
 * close button.
 */
public class SuggestActionFragment extends SdkFragment {
    private String title;
    /**
     * Never null: a null list passed to newInstance leaves this empty list, so the dialog then
     * shows only the close button.
     */
    private List<SuggestAction> actions = new ArrayList<>();
    private String code;
    private String msg;
    private View.OnClickListener closeClick;
    /**
     * Defaults to true; when false, an action button leaves the dialog open under the page it
     * opens.
     */
    private boolean shouldDismissDialog = true;

    public static SuggestActionFragment newInstance(String title, List<SuggestAction> actions, String code, String msg,
                                                    boolean isAttachedToPay) {
        SuggestActionFragment fragment = new SuggestActionFragment();
        fragment.title = title;
        if (actions != null) {
            fragment.actions = actions;
        }
        fragment.code = code;
        fragment.msg = msg;
        return fragment;
    }

    public void setSuggestCloseClick(View.OnClickListener closeClick) {
        this.closeClick = closeClick;
    }

    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_suggest_action, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(ErrorCodeUtil.appendStdCodeIfNeed(code, msg));
        LinearLayout llActions = view.findViewById(R.id.ll_actions);
        // Buttons are added in list order, one per action.
        for (final SuggestAction action : actions) {
            Button btn = new Button(getContext());
            btn.setText(action.actionDesc);
            btn.setOnClickListener(v -> {
                // The action is tracked with its type and the failure's code and message before
                // anything else happens.
                DATrackUtil.trackSuggestActionOccur(action.actionType, code, msg);
                if (shouldDismissDialog) {
                    dismissAllowingStateLoss();
                }
                // An action with an empty URL only gets tracked and, when asked, dismissed.
                if (!TextUtils.isEmpty(action.actionUrl)) {
                    WebViewActivity.launch(v.getContext(), action.actionUrl);
                }
            });
            llActions.addView(btn);
        }
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            // Close is tracked under the fixed type "close"; the listener runs only after
            // dismissal.
            DATrackUtil.trackSuggestActionOccur("close", code, msg);
            dismissAllowingStateLoss();
            if (closeClick != null) {
                closeClick.onClick(v);
            }
        });
        return view;
    }
}
