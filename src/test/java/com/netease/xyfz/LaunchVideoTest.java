/*
 * Drives LaunchVideoActivity under Robolectric by advancing the main looper's clock instead of
 * waiting in real time. One test checks that a tap on the touch layer is ignored while the
 * countdown text shows, and that a tap finishes the activity once the countdown has run out. The
 * other test checks that the game's playLaunchVideo command starts the activity and
 * stopLaunchVideo finishes it.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launch video screen counts down 5 s before a tap may skip it; the game can close it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchVideoTest {

    /**
     * Sends a down and then an up with the same uptime at point 10,10 inside the view, which the
     * view's touch handling receives as one complete tap.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void skipOnlyAfterCountdown() {
        LaunchVideoActivity video = Robolectric.buildActivity(LaunchVideoActivity.class).setup().get();
        TextView time = video.findViewById(R.id.timeText);
        View touch = video.findViewById(R.id.touchFrameLayout);
        // 1.1 s of looper time runs the countdown updates due so far, so the text already ends
        // with its suffix and the tap that follows falls inside the 5 s wait, leaving the activity
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(time.getText().toString().endsWith("秒后可跳过"));
        tap(touch);
        assertFalse(video.isFinishing());
        // Another 5 s brings the total to 6.1 s, past the countdown; the countdown text is then
        // hidden and the skip label fully opaque, so the second tap finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, time.getVisibility());
        assertEquals(1.0f, video.findViewById(R.id.jumpText).getAlpha(), 0f);
        tap(touch);
        assertTrue(video.isFinishing());
    }

    @Test
    public void gameOpensAndClosesIt() throws Exception {
        Game game = Game.start();
        game.js("playLaunchVideo", "[]");
        Intent started = shadowOf(game.client).getNextStartedActivity();
        assertEquals(LaunchVideoActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the started intent itself passes on whatever extras the play
        // command put in it.
        LaunchVideoActivity video = Robolectric.buildActivity(LaunchVideoActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(((TextView) video.findViewById(R.id.timeText)).getText().toString().endsWith("秒后可跳过"));
        // Only 1.1 s have passed and the countdown is still showing, so the stop command's close
        // does not depend on the countdown having ended.
        game.js("stopLaunchVideo", "[]");
        assertTrue(video.isFinishing());
    }
}
