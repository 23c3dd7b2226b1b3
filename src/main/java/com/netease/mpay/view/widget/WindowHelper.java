/*
 * Measures, on each layout pass of the window's decor view, how much of it lies below the visible
 * frame, and reports that height only when it changes.
 */
package com.netease.mpay.view.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Watches a window for the part of it that the soft keyboard covers and reports that height
 * (0 when the keyboard is hidden) each time it changes.
 */
public class WindowHelper {
    public interface WindowListener {
        void onChanged(int value);
    }

    public static void listen(Window window, final WindowListener listener) {
        final View decor = window.getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which no clamped height can equal, so the first layout always reports,
            // even a 0.
            private int last = -1;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                // Root height minus the bottom of the visible frame, so a 2400 px root with the
                // frame ending at 1600 gives 800. The clamp keeps a frame reaching past the root
                // from reporting a negative height.
                int covered = Math.max(0, decor.getRootView().getHeight() - visible.bottom);
                if (covered != last) {
                    last = covered;
                    listener.onChanged(covered);
                }
            }
        });
    }
}
