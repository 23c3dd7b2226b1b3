/*
 * Plays a bundled launch video full screen, scaled to fit the display without changing its aspect
 * ratio, and closes with a fade when playback completes. A five-second countdown blocks skipping;
 * once it finishes, a tap released on the touch layer also closes the activity. The playback
 * position is saved on pause and restored on resume.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LaunchVideoActivity extends Activity {

    private LaunchVideoView mVideoView;

    /**
     * Last position in ms, saved in onPause; 0 means there is nothing to restore.
     */
    private int mPlayProgress;

    private String mVideoUrl;

    private FrameLayout mTouchFrameLayout;

    private FrameLayout mTextFrameLayout;

    /**
     * Set only by the countdown's onFinish; until then taps are ignored.
     */
    private Boolean mCanJump;
    private TextView mTimeText;
    private TextView mJumpTipText;
    private CountDownTimer mCountDownTimer;
    private int mTimeCount;

    public void doFinish() {
        finish();
        // Called right after finish so the exit uses a fade instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Efunction.getInstance().setLaunchVideo(this);
        mCanJump = false;

        // Must precede setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.launch_video);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
        mPlayProgress = mVideoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the position is 0, so starting playback is left to
        // onPrepared.
        if (0 != mPlayProgress) {
            mVideoView.seekTo(mPlayProgress);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCountDownTimer) {
            // Cancelling keeps onFinish from touching views of a destroyed activity.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void initView() {
        mVideoView = (LaunchVideoView)findViewById(R.id.videoView);
        mTouchFrameLayout = (FrameLayout)findViewById(R.id.touchFrameLayout);
        mTextFrameLayout = (FrameLayout)findViewById(R.id.textFrameLayout);
        mTimeText = (TextView)findViewById(R.id.timeText);
        mJumpTipText = (TextView) findViewById(R.id.jumpText);

        mVideoUrl ="android.resource://" + getPackageName() + "/" + R.raw.launch_video;
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        // The skip hint stays invisible until the countdown ends.
        mJumpTipText.setAlpha(0.0f);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d("LaunchVideo", ">>>>>>>>>>>>>>onVideoPrepared");
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;

                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int screenWidth = metric.widthPixels;
                int screenHeight = metric.heightPixels;
                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                // Fits a wider ratio to the width, otherwise to the height. For example, a
                // 1280x720 video (1.78) on a 2400x1080 screen (2.22) gets width 1.78 × 1080 = 1920
                // and height 1080.
                if (videoProportion > screenProportion) {
                    params.width = screenWidth;
                    params.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    params.width = (int) (videoProportion * (float) screenHeight);
                    params.height = screenHeight;
                }

                mVideoView.setLayoutParams(params);
                // The text layer gets the same size so it matches the scaled video.
                mTextFrameLayout.setLayoutParams(params);

                mediaPlayer.start();
                // Without looping, the completion listener runs and ends the activity.
                mediaPlayer.setLooping(false);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoView.suspend();
                doFinish();
            }
        });

        mTouchFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("launchVideo",  ">>>>>>>>>>>>> onTouchFrameLayout");
                // Only a finger lift after the countdown closes the activity; returning false
                // leaves the event unconsumed.
                if (MotionEvent.ACTION_UP == motionEvent.getAction() && mCanJump) {
                    doFinish();
                }
                return false;
            }
        });

        mTimeCount = 5;
        // Counts 5000 ms in 1000 ms steps; each tick lowers mTimeCount before showing it, so the
        // label starts at 4.
        mCountDownTimer = new CountDownTimer(5000, 1000){
            @Override
            public void onTick(long l) {
                mTimeCount--;
                mTimeText.setText(String.valueOf(mTimeCount) + "秒后可跳过");
            }
            @Override
            public void onFinish() {
                mCanJump = true;
                mTimeText.setVisibility(View.INVISIBLE);
                mJumpTipText.setAlpha(1.0f);
            }
        };
        mCountDownTimer.start();
    }
}
