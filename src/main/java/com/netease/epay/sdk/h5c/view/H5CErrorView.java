/*
 * Supplies the H5 container's error screen by inflating its own layout into the base ErrorView. It
 * looks up the inherited retry button and an extra exit view, and callers then attach exit
 * handling through setExitListener or fetch the view directly.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.h5c.R;

public class H5CErrorView extends ErrorView {
    private View bntExit;

    public H5CErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initContentView() {
        // The layout is inflated with this view as root before the lookups below, so findViewById
        // can reach its children. btnTry is declared in ErrorView, not here.
        inflate(getContext(), R.layout.epaysdk_h5c_webview_error, this);
        btnTry = (Button) findViewById(R.id.base_btn_retry);
        bntExit = findViewById(R.id.exit);
    }

    public void setExitListener(OnClickListener exitListener) {
        // Skips silently when the exit view was not found, since findViewById then left the field
        // null.
        if (bntExit != null) {
            bntExit.setOnClickListener(exitListener);
        }
    }

    public View getExitButton() {
        return bntExit;
    }
}
