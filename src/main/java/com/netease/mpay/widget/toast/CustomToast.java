/*
 * A Toast whose only added behaviour is choosing its duration from a flag at construction; the
 * caller still supplies the view before showing it.
 */
package com.netease.mpay.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with a view of its own (set by the caller), shown for the long or the short time.
 */
public class CustomToast extends Toast {
    public CustomToast(Context context, boolean longDuration) {
        super(context);
        setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
