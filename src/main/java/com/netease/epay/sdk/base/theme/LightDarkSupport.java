/*
 * Decides dark mode from the context's night-mode bits and applies it in three ways. It looks up
 * colours by name with a _dark suffix, sets a fixed background on a root view, and tints trailing
 * icons.
 */
package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Light and dark colours of the SDK's screens; the SDK follows the system's night mode.
 */
public class LightDarkSupport {

    public static boolean isDarkMode(Context context) {
        // A null context counts as light mode.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The colour of a named role: its "_dark" resource in dark mode when there is one, else the default. */
    public static int getColor(Context context, String name, int defaultColorRes) {
        if (isDarkMode(context)) {
            // For the name epaysdk_text, this looks up the colour epaysdk_text_dark in the app
            // package; getIdentifier returns 0 when it does not exist.
            int id = context.getResources().getIdentifier(name + "_dark", "color", context.getPackageName());
            if (id != 0) {
                return ContextCompat.getColor(context, id);
            }
        }
        // Light mode, or dark mode without a _dark resource, uses the given resource.
        return ContextCompat.getColor(context, defaultColorRes);
    }

    /** Gives a view tree the dark background in dark mode; light mode keeps the layout's colours. */
    public static void setLightOrDarkMode(Context context, View view) {
        // Only the given view's own background is set; child views keep their colours.
        if (view == null || !isDarkMode(context)) {
            return;
        }
        view.setBackgroundColor(0xFF1C1C1E);
    }

    /** Tints the trailing icon of a view (an image, or a text's end drawable). */
    public static void handleSuffixTint(View view, int color) {
        // An image is tinted as a whole; for a text view, only the end drawable is tinted, which
        // is index 2 in relative order (start, top, end, bottom).
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof TextView) {
            Drawable[] drawables = ((TextView) view).getCompoundDrawablesRelative();
            if (drawables[2] != null) {
                // mutate stops the tint from reaching other views that share the drawable's state.
                drawables[2].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
