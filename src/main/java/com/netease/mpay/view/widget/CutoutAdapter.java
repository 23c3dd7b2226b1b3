/*
 * of() gives one adapter per Activity from a static WeakHashMap, under a single lock. The first
 * call registers lifecycle callbacks on the application that drop an activity's adapter when it is
 * destroyed. adapt first undoes the previous targets, then reads the cutout's left and right safe
 * insets and shifts each target on the sides it names. Each Target remembers the offset it
 * currently has applied and moves only by the difference, so repeated adapt calls never add up.
 * reset shifts everything back to zero.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

import java.util.WeakHashMap;

/**
 * Moves views of a landscape page clear of the display cutout (Android 9+): each target is
 * shifted by the cutout's safe inset on the sides it names, by margin or by padding, and reset
 * puts the views back where they were.
 */
public class CutoutAdapter {
    /**
     * Bit flags. LEFT|RIGHT (3) shifts both sides.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * Weak keys keep the map from holding a leaked activity, in addition to the explicit removal
     * on destroy.
     */
    private static final WeakHashMap<Activity, CutoutAdapter> adapters = new WeakHashMap<>();

    /**
     * Read and set only under the adapters lock, so the callbacks are registered once per process.
     */
    private static boolean callbacksRegistered;

    /**
     * The targets of the last adapt call, kept so reset can undo them. null means nothing is
     * applied.
     */
    private Target[] applied;

    public static CutoutAdapter of(Activity activity) {
        // One lock guards both the map and the flag, and the destroy callback uses the same lock.
        synchronized (adapters) {
            if (!callbacksRegistered) {
                activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        synchronized (adapters) {
                            adapters.remove(a);
                        }
                    }
                });
                callbacksRegistered = true;
            }
            // Repeated calls for the same activity return the same adapter, so its applied targets
            // can be reset later.
            CutoutAdapter adapter = adapters.get(activity);
            if (adapter == null) {
                adapter = new CutoutAdapter();
                adapters.put(activity, adapter);
            }
            return adapter;
        }
    }

    /** A view to shift: byMargin moves it by its margins, else by its padding; sides is LEFT|RIGHT. */
    public static class Target {
        final View view;
        final boolean byMargin;
        final int sides;
        /**
         * Offsets currently added to the view. shift works out its change from these.
         */
        int offsetLeft;
        int offsetRight;

        public Target(View view, boolean byMargin, int sides) {
            this.view = view;
            this.byMargin = byMargin;
            this.sides = sides;
        }

        void shift(int left, int right) {
            if (view == null) {
                return;
            }
            // Example: with offsetLeft 0, shift(80, 0) adds 80 to the left side. A later shift(0,
            // 0) gives dl -80 and restores the original. Calling shift(80, 0) twice adds 80 only
            // once.
            int dl = left - offsetLeft;
            int dr = right - offsetRight;
            if (byMargin) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                    // Without margin params nothing moves and the recorded offsets stay as they
                    // were.
                    return;
                }
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin += dl;
                mlp.rightMargin += dr;
                // Setting the params back is what makes the view lay out again with the new
                // margins.
                view.setLayoutParams(mlp);
            } else {
                // Only left and right padding change; top and bottom are kept.
                view.setPadding(view.getPaddingLeft() + dl, view.getPaddingTop(), view.getPaddingRight() + dr, view.getPaddingBottom());
            }
            offsetLeft = left;
            offsetRight = right;
        }
    }

    public void adapt(Activity activity, Window window, Target[] targets) {
        // Resetting first undoes the previous call's targets, even if the new array differs,
        // before the new insets are applied.
        reset(activity, window);
        int[] insets = safeInsets(window);
        for (Target target : targets) {
            // Example: a target with sides RIGHT and insets {0, 90} gets shift(0, 90).
            target.shift((target.sides & LEFT) != 0 ? insets[0] : 0, (target.sides & RIGHT) != 0 ? insets[1] : 0);
        }
        applied = targets;
    }

    public void reset(Activity activity, Window window) {
        // With nothing applied, reset does nothing.
        if (applied != null) {
            for (Target target : applied) {
                target.shift(0, 0);
            }
            applied = null;
        }
    }

    private static int[] safeInsets(Window window) {
        // Below Android 9, or without a window, the insets are zero, so adapt leaves every target
        // at its original position.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return new int[]{0, 0};
        }
        // getRootWindowInsets is null while the decor view is not attached, which also gives
        // zeros.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return new int[]{0, 0};
        }
        // Index 0 holds the left inset and index 1 the right, as adapt expects.
        return new int[]{cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()};
    }
}
