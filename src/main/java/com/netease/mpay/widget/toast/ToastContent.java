/*
 * Supplies a custom toast's view and its x and y placement offsets.
 */
package com.netease.mpay.widget.toast;

import android.view.View;

/**
 * What a custom toast shows and where: its view, made when the toast is built, and its offsets.
 */
public interface ToastContent {
    int getXOffset();

    int getYOffset();

    View createView();
}
