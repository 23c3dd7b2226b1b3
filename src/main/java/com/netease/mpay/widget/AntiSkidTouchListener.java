/*
 * Cancels a click when the finger slides sideways too far between press and release, so a swipe
 * across a view does not trigger it.
 */
package com.netease.mpay.widget;

import android.view.MotionEvent;
import android.view.View;

import com.netease.mpay.Logger2;

public class AntiSkidTouchListener implements View.OnTouchListener {

    /**
     * Horizontal threshold from ViewUtils.dpToPx(40.0F), computed once and shared by all
     * instances.
     */
    private static final int touchSlop = ViewUtils.dpToPx(40.0F);
    private boolean moving;
    private float downX;
    private float downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                moving = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only horizontal travel counts. Past the threshold, the view loses its pressed
                // look and stays marked as moving until the next down.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    v.setPressed(false);
                    moving = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                Logger2.log("AntiSkidTouchListener: onTouchEvent: ACTION_UP isMoving: " + moving);
                // Returning true consumes the up event, so the view never handles the release and
                // performs no click.
                return moving;
            }
        }
        return false;
    }

}
