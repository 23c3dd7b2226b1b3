/*
 * The constructor makes a vertical, centred column and fills it from initContentView, by default a
 * load-error message and a retry button held in btnTry. A subclass override runs before the
 * subclass's own field initialisers, because it is called from this constructor, and it must set
 * btnTry for the retry listener to attach.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * The page shown when a web page fails to load: a message and a retry button. Subclasses may
 * inflate their own content in initContentView (setting btnTry).
 */
public class ErrorView extends LinearLayout {
    protected Button btnTry;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        initContentView();
    }

    protected void initContentView() {
        TextView tv = new TextView(getContext());
        tv.setText(R.string.epaysdk_web_load_error);
        addView(tv);
        btnTry = new Button(getContext());
        btnTry.setText(R.string.epaysdk_retry);
        addView(btnTry);
    }

    public Button getRetryButton() {
        return btnTry;
    }

    public void setOnRetryBtnClickListener(OnClickListener listener) {
        // With no button set, the listener is ignored.
        if (btnTry != null) {
            btnTry.setOnClickListener(listener);
        }
    }
}
