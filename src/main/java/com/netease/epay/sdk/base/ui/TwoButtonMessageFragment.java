/*
 * Shows a message dialog with a left button and an optional right button, driven by a
 * TwoBtnFragCallback. The callback supplies the title, message, button labels, click handling and
 * dismissal behaviour. The callback is held in a static field set by getInstance, so creating
 * another instance replaces it for every existing one. onCreateView fills the layout from the
 * callback. Button clicks and URL taps in the message go back to it, and when autoDismiss is true
 * the dialog closes and the callback is cleared.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener {

    public static final String KEY_SHOWLINKUNDERLINE = "showLinkUnderLine";
    private boolean showLinkUnderLine;
    /**
     * Shared by all instances. It is set by getInstance and cleared after an auto-dismissing
     * click.
     */
    public static TwoBtnFragCallback callback;

    public static TwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        return getInstance(false, callback);
    }

    /**
     * The underline flag travels in the arguments Bundle so it survives recreation; the callback
     * does not, since it is only kept in the static field.
     */
    public static TwoButtonMessageFragment getInstance(boolean showLinkUnderLine, TwoBtnFragCallback callback) {
        TwoButtonMessageFragment.callback = callback;
        TwoButtonMessageFragment frag = new TwoButtonMessageFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOWLINKUNDERLINE, showLinkUnderLine);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Subclasses override this to supply a different layout that keeps the same view ids.
     */
    protected View getInflaterLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn, null);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.btn_left) {
            callback.leftClick();
        } else {
            callback.rightClick();
        }
        // After the click is handled, an auto-dismissing callback closes the dialog and is
        // released.
        if (callback.autoDismiss()) {
            this.dismissAllowingStateLoss();
            callback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            showLinkUnderLine = arguments.getBoolean(KEY_SHOWLINKUNDERLINE, false);
        }
        View view = getInflaterLayout(inflater);
        TextView tvMsg = view.findViewById(R.id.tv_msg);//此视图在子类中可更换
        View tvTitle = view.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }
        final Button btnLeft = view.findViewById(R.id.btn_left);
        final Button btnRight = view.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // Without a callback, the layout stays as inflated: the title is hidden, and no message or
        // labels are set.
        if (callback != null) {
            setMessage(tvMsg);
            btnLeft.setText(callback.getLeft());
            // An empty right label hides the right button and leaves a single-button dialog.
            if (TextUtils.isEmpty(callback.getRight())) {
                btnRight.setVisibility(View.GONE);
            } else {
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText(callback.getRight());
            }
            String title = callback.getTitle();
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.VISIBLE);
                ((TextView) tvTitle).setText(title);
            }
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Uses getMsgWithCode as the message text; a null message leaves the view untouched.
     */
    protected void setMessage(TextView tv) {
        String text = callback.getMsgWithCode();
        if (text != null) {
            String phone = LogicUtil.catchPhoneNum(text);
            if (phone != null) {
                // Phone auto-linking is only switched on when LogicUtil finds a number. The mask
                // is set before setText because auto-link is applied when the text is set.
                tv.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }

            tv.setText(text);
            // Links are given the SDK link colour and the underline flag, and taps on them are
            // sent to the static callback.
            UiUtil.optimizeTextViewLinkify(tv, getResources().getColor(R.color.epaysdk_text_link), showLinkUnderLine, new UiUtil.OnTextLinkUrlClickListener() {
                @Override
                public boolean onClick(Context context, String url) {
                    return TwoButtonMessageFragment.callback.onTextLinkUrlClick(context, url);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Replaces the base layout with a fixed 300dp width and content height, which also
            // overrides the full-screen sizing in the superclass.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Adds no members to TwoBtnFragCallback.
     */
    public static abstract class ITwoBtnFragCallback extends TwoBtnFragCallback {
    }
}
