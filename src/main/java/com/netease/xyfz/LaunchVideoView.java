/*
 * A VideoView sized by its layout params rather than by the video.
 */
package com.netease.xyfz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class LaunchVideoView extends VideoView {

    public LaunchVideoView(Context context) {
        this(context, null);
    }

    public LaunchVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec's size for AT_MOST and EXACTLY and 0 for
        // UNSPECIFIED, ignoring the video's own dimensions.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
