/*
 * Single-button dialog built on the two-button layout with its left button hidden. A Builder
 * writes title, message, button text and callback straight into one fragment's fields, then
 * returns it or shows it.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * A dialog with a title, a message and one button.
 */
public class TitleMessageFragment extends SdkFragment {

    public interface ITitleMsgCallback {
        void doneClick();
    }

    /**
     * Set only through Builder and held in fields rather than arguments, so a fragment recreated
     * by the system shows empty texts and has no callback.
     */
    private String title;
    private String msg;
    private String btnContent;
    private ITitleMsgCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // An empty title hides its view entirely instead of leaving a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        // The layout is shared with the two-button dialog; hiding the left button leaves the right
        // one as the only button.
        view.findViewById(R.id.btn_left).setVisibility(View.GONE);
        Button btn = view.findViewById(R.id.btn_right);
        // An empty btnContent keeps the layout's own button label.
        if (!TextUtils.isEmpty(btnContent)) {
            btn.setText(btnContent);
        }
        btn.setOnClickListener(v -> {
            // Dismissal happens before the callback, so the callback may show another dialog.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.doneClick();
            }
        });
        return view;
    }

    public static class Builder {
        /**
         * Each builder wraps a single fragment, so build and show both return that same instance.
         */
        private final TitleMessageFragment fragment = new TitleMessageFragment();

        public Builder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            fragment.msg = msg;
            return this;
        }

        public Builder setBtnContent(String btnContent) {
            fragment.btnContent = btnContent;
            return this;
        }

        public Builder setCallback(ITitleMsgCallback callback) {
            fragment.callback = callback;
            return this;
        }

        public TitleMessageFragment build() {
            return fragment;
        }

        /** Builds the dialog and shows it over the activity; nothing for a gone activity. */
        public TitleMessageFragment show(androidx.fragment.app.FragmentActivity activity) {
            com.netease.epay.sdk.base.util.LogicUtil.showFragmentInActivity(fragment, activity);
            return fragment;
        }
    }
}
