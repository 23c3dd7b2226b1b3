/*
 * Runs a timed network diagnostic screen. A background task steps through local time, DNS and HTTP
 * probes, then handler chains on the main thread cover the traceroute and ping phases. Each phase
 * advances a circular progress view and slides between per-check panels. Probes run on
 * TaskExecutor2 and write into one shared NetTestSession, whose done flags the progress loops poll
 * so they can speed up once a probe has finished. When progress reaches 1.0 the report is tracked
 * and uploaded, and the export and report buttons are wired to save, copy or show it. Cancelling
 * or going back stops the work and reports a login failure to the callback.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.AuthCallbackData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.SaveImageTask;
import com.netease.mpay.login2.task.BaseTask;
import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.BitmapUtils;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.NetProbe;
import com.netease.mpay.widget.NetTestChecker;
import com.netease.mpay.widget.TaskExecutor2;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.NetworkState;

public class NetTestPage extends IntentPage {

    /**
     * Picks the colour of the filled arc in ProgressCircleView: green while true, red otherwise.
     */
    private boolean passed = true;
    private int greenColor;
    private int redColor;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ProgressCircleView progressView;
    /**
     * One task per page, created in onCreate. An AsyncTask can execute only once, which is why
     * onResume checks its status before starting it.
     */
    private NetTestTask checkTask;
    /**
     * Only set when the traceroute phase begins, after the task itself has finished, so cancelTask
     * must allow it to be null.
     */
    private NetTestChecker checkState;
    private Alerter2 toaster;

    public NetTestPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * parseIntent delegates here, so data holds an AuthCallbackData and the casts of data
     * elsewhere in the page rely on that.
     */
    protected AuthCallbackData createIntentData(Intent intent) {
        return new AuthCallbackData(intent);
    }

    @Override
    protected AuthCallbackData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        greenColor = ViewUtils.getColor(activity.getResources(), R.color.netease_mpay__color_green);
        redColor = ViewUtils.getColor(activity.getResources(), R.color.netease_mpay__color_red);

        activity.setContentView(R.layout.netease_mpay__net_test);
        FrameLayout progressLayout = (FrameLayout) activity.findViewById(R.id.netease_mpay__login_nettest_progress_layout);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The circle view is added in code to fill the progress layout. It redraws itself
        // continuously, so setProgress needs no explicit invalidate.
        progressView = new ProgressCircleView(activity);
        progressLayout.addView(progressView, lp);

        checkTask = new NetTestTask();

        View cancelLoginView = activity.findViewById(R.id.netease_mpay__login_cancel_login);
        cancelLoginView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View view) {
                // Stops the task and any running traceroute checker before reporting login failure
                // and finishing the activity.
                cancelTask();
                if (((AuthCallbackData) data).callback != null) {
                    SdkContext.getInstance().callbackLoginFailed(((AuthCallbackData) data).callback);
                }
                activity.finish();
            }
        }.withClickAction());

        toaster = new Alerter2(activity);
        toaster.disableCancel();

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_in_from_right);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_out_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts only from PENDING, so a later resume, after the task has run or finished, does
        // not try to execute it a second time.
        if (checkTask.getStatus() == AsyncTask.Status.PENDING) {
            checkTask.start();
        }
    }

    /**
     * Hides the finished check panel and shows the next one, each with its slide animation. An id
     * with no view is simply skipped.
     */
    private void switchView(int oldId, int newId) {
        View leaveView = activity.findViewById(oldId);
        if (leaveView != null) {
            leaveView.setVisibility(View.GONE);
            leaveView.startAnimation(slideOutAnimation);
        }
        View enterView = activity.findViewById(newId);
        if (enterView != null) {
            enterView.setVisibility(View.VISIBLE);
            enterView.startAnimation(slideInAnimation);
        }
    }

    private void cancelTask() {
        // Cancels with interruption allowed. The traceroute checker is stopped separately because
        // it outlives the task.
        checkTask.cancel(true);

        if (checkState != null) {
            checkState.stop();
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Going back has the same effect as the cancel button: work stops and a login failure is
        // reported before the base class decides whether back proceeds.
        cancelTask();

        if (((AuthCallbackData) data).callback != null) {
            SdkContext.getInstance().callbackLoginFailed(((AuthCallbackData) data).callback);
        }

        return super.isBackEnabled();
    }

    /**
     * Drives the first three checks in doInBackground, then hands the rest to handler chains
     * started from onPostExecute. Every progress value ends up in updateProgress.
     */
    private class NetTestTask extends BaseTask {

        /**
         * Created in onPreExecute and shared by every probe and progress loop. Probes write
         * results into it and the loops read its done flags.
         */
        private NetTestSession session;
        private TextView percentText;
        private TextView exportButton;

        private TextView reportButton;

        @Override
        protected void onPreExecute() {
            percentText = (TextView) activity.findViewById(R.id.netease_mpay__login_nettest_progress_percent);
            percentText.setText("1%");
            progressView.setProgress(1.0f);
            session = new NetTestSession(activity);
            exportButton = (TextView) activity.findViewById(R.id.netease_mpay__export_report);
            reportButton = (TextView) activity.findViewById(R.id.netease_mpay__check_report);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask hooks only cast and forward to the typed methods below.
            return runChecks((Void[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Float[]) values);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFinish((Boolean) result);
        }

        /**
         * Each runStep call publishes 20 ticks, so the three steps end at 0.2, 0.4 and 0.6.
         * Cancellation is checked between steps. The result is null on every path.
         */
        protected Boolean runChecks(Void... params) {
            if (isCancelled()) {
                return null;
            }

            runStep(0.2f, 0.2f, 10, new StepAction() {
                @Override
                public boolean isDone() {
                    return session.localTimeDone;
                }

                @Override
                public void start() {
                    session.recordLocalTime(NetProbe.getLocalTime(), NetworkState.getInstance().getNetworkType());
                }
            });

            if (isCancelled()) {
                return null;
            }

            runStep(0.4f, 0.2f, 10, new StepAction() {
                @Override
                public boolean isDone() {
                    return session.dnsDone;
                }

                @Override
                public void start() {
                    session.recordResult(NetProbe.checkDns());
                }
            });

            if (isCancelled()) {
                return null;
            }

            runStep(0.6f, 0.20000002f, 10, new StepAction() {
                @Override
                public boolean isDone() {
                    return session.httpDone;
                }

                @Override
                public void start() {
                    session.recordResult(NetProbe.checkHttp());
                }
            });

            return null;
        }

        /**
         * Runs on the main thread for every published value, from both runStep and the handler
         * chains.
         */
        protected void updateProgress(Float... values) {
            super.onProgressUpdate(values);

            if (values == null || values.length == 0) {
                return;
            }

            float value = values[0];
            // Truncates, so 0.61 shows as 61%.
            int percent = (int)(value * 100.0f);
            percentText.setText(percent + "%");

            progressView.setProgress(value);

            int leaveViewId = 0;
            int enterViewId = 0;

            // These exact comparisons only match the last tick of a step, which is when the next
            // panel slides in. 0.2 moves from local time to DNS, and so on up to 1.0, which shows
            // the finish panel. Intermediate ticks only move the arc and the percentage.
            if (0.2f == value) {
                leaveViewId = R.id.netease_mpay__login_nettest_check_localtime;
                enterViewId = R.id.netease_mpay__login_nettest_check_dns;
            } else if (0.4f == value) {
                leaveViewId = R.id.netease_mpay__login_nettest_check_dns;
                enterViewId = R.id.netease_mpay__login_nettest_check_http;
            } else if (0.6f == value) {
                leaveViewId = R.id.netease_mpay__login_nettest_check_http;
                enterViewId = R.id.netease_mpay__login_nettest_check_traceroute;
            } else if (0.8f == value) {
                leaveViewId = R.id.netease_mpay__login_nettest_check_traceroute;
                enterViewId = R.id.netease_mpay__login_nettest_check_ping;
            } else if (1.0f == value){ // Finish
                leaveViewId = R.id.netease_mpay__login_nettest_check_ping;
                enterViewId = R.id.netease_mpay__login_nettest_check_finish;

            }

            // Both ids stay zero on intermediate ticks, so no switch happens.
            if (leaveViewId > 0 && enterViewId > 0) {
                switchView(leaveViewId, enterViewId);
            }

            // Completion: sets the finished status text, activates the export and report buttons,
            // swaps the progress bar drawable, and tracks and uploads the report.
            if (1.0f == value) { // Finish
                ((TextView)activity.findViewById(R.id.netease_mpay__nettest_checking_status)).setText(R.string.netease_mpay__login_nettest_status_finish);

                exportButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        showResultOptions(session);
                    }
                }.withClickAction());
                reportButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        showErrorDialog(session);
                    }
                });

                ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay__login_nettest_progressbar);
                // The drawable is bounded to the inner progress size so it fits inside the ring.
                final int progressSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_inner_size);
                Drawable circularDrawable = ViewUtils.getDrawableCompat(activity.getResources(), R.drawable.netease_mpay__img_src_ic_nettest_progress_circular);
                circularDrawable.setBounds(0, 0, progressSize, progressSize);
                progressBar.setIndeterminateDrawable(circularDrawable);

                if (session != null) {
                    // Sends the report together with the game id and device id, then triggers the
                    // log upload.
                    MCountTracker.getInstance().trackNetworkTest(activity, ((AuthCallbackData) data).getGameId(), new DeviceIdProvider().getDeviceId(activity), session.getReport(), "5.7.1");
                    MCountTracker.getInstance().uploadLog(activity);
                }
            }
        }

        protected void showFinish(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, so the Handlers created from here post their
            // step chains to that thread.
            startStepChecks();
        }

        private void startStepChecks() {
            checkState = new NetTestChecker();
            // Checker output is appended to the session's traceroute text as it arrives.
            checkState.setListener(new NetTestChecker.Listener() {
                @Override
                public void onOutput(String value) {
                    session.appendTraceroute(value);
                }
            });

            // Traceroute covers 0.6 to 0.8 in 20 ticks of 750 ms (50 * 15), or 100 ms once
            // tracerouteDone is set. After tick 20 the chain calls finishChecks.
            new Handler().post(new DelayedStepRunnable(1, 0.8f, 0.19999999f, 50 * 15, new StepCallback() {
                @Override
                public void onFinished() {
                    finishChecks();
                }

                @Override
                public boolean isDone() {
                    return session.tracerouteDone;
                }
            }));
        }

        private void finishChecks() {
            // Ping runs off the main thread while the chain below animates from 0.8 to 1.0 with
            // 500 ms ticks.
            TaskExecutor2.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    session.recordPing(NetProbe.ping(activity));
                }
            });

            // The twentieth tick of this last phase publishes 1.0, which triggers the finish
            // branch of updateProgress, so onFinished has nothing left to do.
            new Handler().post(new DelayedStepRunnable(1, 1.0f, 0.19999999f, 25 * 20, new StepCallback() {
                @Override
                public void onFinished() { }

                @Override
                public boolean isDone() {
                    return session.pingDone;
                }
            }));
        }

        // Starts the action in the background and advances the progress over 20 steps,
        // faster once the action reports that it is done.
        private void runStep(float startValue, float range, int count, StepAction action) {

            if (action == null) {
                return;
            }

            // With count 10 this gives 10 * 1000 / 20 = 500 ms per tick, so a slow probe spreads
            // its step over about 10 seconds.
            int sleepTime = count * 1000 / 20;

            // The action runs on the executor so this loop can keep publishing while the probe
            // works.
            TaskExecutor2.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    action.start();
                }
            });

            for (int i = 1 ; i <= 20 ; ++ i) {

                if (isCancelled()) {
                    return;
                }

                // Tick i maps to startValue - range + range * i / 20. With startValue 0.4 and
                // range 0.2, i = 1 gives 0.21 and i = 20 gives 0.4.
                float value = startValue - range + range * i / 20.0f;

                publishProgress(new Float[]{value});

                long sleep = sleepTime;
                // Once the probe is done, each remaining tick takes 100 ms, so the step completes
                // in about 2 s instead of the full time.
                if (action.isDone()) {
                    sleep = 100;
                }
                TaskExecutor2.sleep(sleep);
            }
        }

        /**
         * Handler-based counterpart of runStep. Each run publishes one tick and posts a fresh
         * runnable for the next, so no thread sleeps.
         */
        private class DelayedStepRunnable implements Runnable {

            private StepCallback callback;

            private float startValue;
            private float range;
            private int step;
            private int delayMillis;

            public DelayedStepRunnable(int step, float startValue, float range, int delayMillis, StepCallback callback) {
                this.step = step;
                this.startValue = startValue;
                this.range = range;
                this.delayMillis = delayMillis;
                this.callback = callback;
            }

            @Override
            public void run() {
                // A cancelled task ends the chain without publishing or calling back.
                if (isCancelled() == true) {
                    return;
                }

                // Step 21 means all 20 ticks were published. The chain stops here, so onFinished
                // fires once per chain.
                if (step > 20) {
                    callback.onFinished();
                    return;
                }

                float value = (startValue - range) + (range * step / 20.0f);
                publishProgress(new Float[]{value});

                int nextStep = step + 1;
                // The next tick waits 100 ms once the callback reports done, and delayMillis
                // otherwise.
                int nextDelay = callback.isDone() ? 100 : delayMillis;
                new Handler().postDelayed(new DelayedStepRunnable(nextStep, startValue, range, delayMillis, callback), nextDelay);
            }
        }
    }

    /**
     * Draws a grey 265 degree track starting at 95 degrees, then overlays a coloured arc whose
     * sweep is proportional to progress.
     */
    private class ProgressCircleView extends View {

        private Paint paint;

        private RectF arcBounds;

        private float progress = 0;

        private int strokeWidth;

        private int radius;

        private int centerX;
        private int centerY;

        public ProgressCircleView(Context context) {
            super(context);

            strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_stroke_size);
            // The ring radius is the outer size minus the stroke. It is later used as the side
            // length of the arc bounds, so the drawn circle's diameter equals this value.
            radius = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_out_size) - strokeWidth;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Centre and bounds are computed on the first draw where the view has a size. While
            // width or height is still zero, they are recomputed on later frames.
            if (centerX == 0 || centerY == 0) {
                centerX = getWidth() >> 1;
                centerY = getHeight() >> 1;

                arcBounds = new RectF(centerX - radius / 2, centerY - radius / 2, centerX + radius / 2, centerY + radius / 2);
            }

            paint.setColor(0xffdddddd);
            canvas.drawArc(arcBounds, 95, 265, false, paint);

            paint.setColor(passed ? greenColor : redColor);
            // Progress is clamped to 0..1, so 0.5 sweeps 132.5 degrees.
            canvas.drawArc(arcBounds, 95, Math.max(0, Math.min(progress, 1.0f)) * 265, false, paint);

            // Invalidating inside onDraw schedules the next frame, keeping the arc in step with
            // setProgress without other redraw calls.
            invalidate();
        }
    }

    /**
     * Offers two choices: index 0 saves the report to the photo album as an image, and index 1
     * copies it to the clipboard.
     */
    private void showResultOptions(final NetTestSession session) {
        String saveOption = PluginHelper.getText(activity, R.string.netease_mpay__save_photo_album);
        String copyOption = PluginHelper.getText(activity, R.string.netease_mpay__copy_clipboard);
        String[] options = new String[]{saveOption, copyOption};
        toaster.showListDialog(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stays empty when there is no session. Both options then show the net test error
                // message instead.
                String text = "";
                if (session != null) {
                    text = session.getReport();
                }
                switch (which) {
                    case 0:
                        if (!TextUtils.isEmpty(text)) {
                            // The report text is rendered to a bitmap and saved by SaveImageTask.
                            // Success and failure each show their own message.
                            new SaveImageTask(activity, ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(),
                                    null, new SaveImageTask.Callback() {
                                @Override
                                public void onSuccess() {
                                    String text = PluginHelper.getText(activity, R.string.netease_mpay__save_photo_album_done);
                                    toaster.showMessage(text);
                                }

                                @Override
                                public void onFailure() {
                                    String text = PluginHelper.getText(activity, R.string.netease_mpay__save_photo_album_fail);
                                    toaster.showMessage(text);
                                }
                            }
                            ).setImage(BitmapUtils.createTextBitmap(text)).start();
                            break;
                        } else {
                            String txt = PluginHelper.getText(activity, R.string.netease_mpay__net_test_error);
                            toaster.showMessage(txt);
                            break;
                        }
                    case 1:
                        if (!TextUtils.isEmpty(text)) {
                            ClipboardUtils.copyText(activity, text);
                            String txt = PluginHelper.getText(activity, R.string.netease_mpay__copy_clipboard_done);
                            toaster.showMessage(txt);
                            break;
                        } else {
                            String txt = PluginHelper.getText(activity, R.string.netease_mpay__net_test_error);
                            toaster.showMessage(txt);
                            break;
                        }
                }
            }
        });
    }

    /**
     * The session comes from the task, where onPreExecute sets it, so it exists by the time the
     * report button is wired.
     */
    private void showErrorDialog(final NetTestSession session) {
        String title = PluginHelper.getText(this.activity, R.string.netease_mpay__login_nettest_title);
        toaster.showTextsDialog(title, new String[]{session.getReport()});
    }

    /**
     * Polled by DelayedStepRunnable: isDone shortens the tick delay and onFinished runs after the
     * last tick.
     */
    private interface StepCallback {
        void onFinished();
        boolean isDone();
    }

    /**
     * start runs on the executor thread, while isDone is polled from runStep's loop on the task
     * thread.
     */
    private interface StepAction {
        boolean isDone();
        void start();
    }
}
