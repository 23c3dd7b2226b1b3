/*
 * Platform picker page with three optional entries. Each entry is shown and made clickable only
 * when its constructor flag is set; otherwise it is hidden. A tap reports the platform as a fixed
 * integer through onPlatformSelected(). The page carries no data, so data is always null.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * Uses Void as the data type because nothing besides the three flags drives the content.
 */
public class SelectPlatformView extends BaseView<Void, SelectPlatformView.SelectPlatformListener> {
    private boolean showAndroid;
    private boolean showIos;
    private boolean showHarmony;

    public interface SelectPlatformListener extends PageCallback {
        void onPlatformSelected(int platform);
    }

    public SelectPlatformView(Activity activity, boolean showAndroid, boolean showIos, boolean showHarmony, SelectPlatformListener listener) {
        super(activity, null, listener, R.layout.netease_mpay__select_platform);
        this.showAndroid = showAndroid;
        this.showIos = showIos;
        this.showHarmony = showHarmony;
    }

    @Override
    protected void initContent() {
        // Each entry view is assumed to exist in this layout; the result is used without a null
        // check.
        View ios = activity.findViewById(R.id.netease_mpay__ios);
        // A hidden entry gets no click handler, so it can never report a selection.
        if (showIos) {
            ios.setVisibility(View.VISIBLE);
            ios.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (listener != null) {
                        // The iOS entry reports 2.
                        listener.onPlatformSelected(2);
                    }
                }
            }.withClickAction());
        } else {
            ios.setVisibility(View.GONE);
        }
        View harmony = activity.findViewById(R.id.netease_mpay__harmony);
        if (showHarmony) {
            harmony.setVisibility(View.VISIBLE);
            harmony.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (listener != null) {
                        // The Harmony entry reports 8.
                        listener.onPlatformSelected(8);
                    }
                }
            }.withClickAction());
        } else {
            harmony.setVisibility(View.GONE);
        }

        View android = activity.findViewById(R.id.netease_mpay__android);

        if (showAndroid) {
            android.setVisibility(View.VISIBLE);
            android.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (listener != null) {
                        // The Android entry reports 1. The listener null check means a page built
                        // without a listener just ignores taps.
                        listener.onPlatformSelected(1);
                    }
                }
            }.withClickAction());
        } else {
            android.setVisibility(View.GONE);
        }
    }
}
