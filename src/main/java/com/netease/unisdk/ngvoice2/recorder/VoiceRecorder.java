/*
 * Records microphone audio into an AMR file with MediaRecorder and can report the input level
 * while recording. startRecord picks a directory, creates the file, and configures, prepares and
 * starts the recorder. If volume reporting is asked for, it also starts a sampling thread that
 * reads getVoiceAmplitude at a fixed interval and passes each reading to the callback. stopRecord
 * releases the recorder and ends sampling; cancelRecordVolume then sends one closing reading, the
 * average of the positive samples. Results reach onRecordFinish with an error code, either posted
 * to the UI thread through TaskExecutor or, for max duration and cancel, called directly.
 */
package com.netease.unisdk.ngvoice2.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;

public class VoiceRecorder {
    private static final String TAG = "recorder";

    /**
     * Non-null only between construction in startRecord and release in stopRecord;
     * getVoiceAmplitude and the sampling thread both test it.
     */
    MediaRecorder mRecorder;
    private long mStartRecordTime;
    private File mVoiceFile;
    private boolean mRecording;
    private Context mContext;
    NgVoiceCallback mCallback;

    /**
     * Loop condition of the sampling thread: buildRecordVolumeThread sets it and
     * cancelRecordVolume clears it, so the loop exits after its current wait ends.
     */
    boolean mRecordVolume = false;
    private Thread mRecordVolumeThread = null;
    final Object mRecordVolumeLock = new Object();
    /**
     * Sent with each volume callback; counts up from 1 within a session and is reset to 0 after
     * the closing average.
     */
    volatile int mVolumeSeq = 0;
    ArrayList<Double> mRecordVolumeArray = new ArrayList<Double>();
    /**
     * Milliseconds between samples; startRecord overwrites it with interval * 1000, so an interval
     * of 2 gives 2000.
     */
    int mVolumeInterval = 1000;

    public VoiceRecorder(Context context, NgVoiceCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * A sampling thread is created when none is alive. While it is alive, later calls just
     * re-enable the flag and wake the thread. Once its loop has ended, a new thread is created.
     */
    private void buildRecordVolumeThread() {
        mRecordVolume = true;
        if (null != mRecordVolumeThread && mRecordVolumeThread.isAlive()) {
            synchronized (mRecordVolumeLock) {
                mRecordVolumeLock.notify();
            }
        } else {
            mRecordVolumeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mRecordVolume) {
                        float amplitude = getVoiceAmplitude();
                        if (mRecorder != null) {
                            // Only samples taken while a recorder exists go into the average that
                            // cancelRecordVolume reports at the end. The live callback below still
                            // fires with the same reading.
                            mRecordVolumeArray.add(Double.valueOf(amplitude));
                        }
                        if (null != mCallback) {
                            mVolumeSeq++;
                            mCallback.onRecordVolumeData(String.valueOf(amplitude), mVolumeSeq);
                        }
                        // An interval of 0 makes wait(0) block until a notify, and a negative one
                        // throws; the catch turns any throw into a loop exit.
                        try {
                            synchronized (mRecordVolumeLock) {
                                mRecordVolumeLock.wait(mVolumeInterval);
                            }
                        } catch (Throwable e) {
                            break;
                        }
                    }
                    // After an exit caused by a throw, this still sends the average; after an exit
                    // caused by cancelRecordVolume clearing the flag, it returns at once.
                    cancelRecordVolume();
                }
            });
            mRecordVolumeThread.start();
        }
    }

    /**
     * Both stopRecord and the sampling thread's exit call this; the flag check lets only the first
     * call report.
     */
    private void cancelRecordVolume() {
        if (mRecordVolume == false) {
            return;
        }
        
        mRecordVolume = false;
        synchronized (mRecordVolumeLock) {
            // With no stored samples no closing callback is sent; only the sequence is reset.
            if (mRecordVolumeArray.size() <= 0) {
                mVolumeSeq = 0;
                return;
            }

            // The accumulator is a double, so the reported average keeps the fractional level of
            // roughly 0 to 1 that getVoiceAmplitude returns.
            double volume = 0;
            int size = 0;
            for (int i = 0; i < mRecordVolumeArray.size(); i++) {
                // Zero readings are skipped in both sum and count: samples 0, 0.2 and 0.4 give 0.6
                // / 2 = 0.3, and if every sample is zero size stays 0 and 0 is reported.
                if (mRecordVolumeArray.get(i).doubleValue() > 0) {
                    try {
                        volume += mRecordVolumeArray.get(i).doubleValue();
                        size++;
                    } catch (Throwable e) {
                        throw new java.lang.IllegalMonitorStateException();
                    }
                }
            }
            if (size > 0) {
                volume /= size;
            }
            if (null != mCallback) {
                mVolumeSeq++;
                mCallback.onRecordVolumeData(String.valueOf(volume), mVolumeSeq);
            }

            mRecordVolumeArray.clear();
            mVolumeSeq = 0;
        }
    }

    /**
     * 录音开始
     *
     * @param fileName    指定的语音文件名，缺省时以时间戳命名
     * @param enableVolume 是否开启录音相位回调
     * @param interval     录音相位数据获取的间隔，单位秒
     */
    public synchronized void startRecord(String fileName, int enableVolume, int interval) {
        L.d(TAG, "start record in thread : " + Thread.currentThread().getId());

        // The start time stays 0 until start() succeeds, so getStartRecordTime reads 0 until
        // recording has begun; mRecording is set early and cleared on each early return.
        mStartRecordTime = 0;
        mRecording = true;

        File dir = StorageUtil.getFileDir(mContext, 5242880L);
        // A non-empty local_path replaces whatever StorageUtil returned, a null result included.
        if (!TextUtils.isEmpty(NgVoiceSettings.local_path)) {
            dir = new File(NgVoiceSettings.local_path);
        }

        if (dir == null) {
            L.e(TAG, "can't find a path to save voice file");
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, "no_enough_space");
                }
            });
            mRecording = false;
            return;
        }
        
        // Without a name the file is "<current ms>.amr", also when wide-band AMR is chosen.
        mVoiceFile = FileUtil.createFile(dir, TextUtils.isEmpty(fileName) ?
                (System.currentTimeMillis() + ".amr") : fileName);
        if (mVoiceFile == null) {
            L.e(TAG, "can't create voice file");
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 2, "create_file_error");
                }
            });
            mRecording = false;
            return;
        }

        L.d(TAG, "voice file save path = %s", mVoiceFile.getAbsolutePath());

        L.d(TAG, "new MediaRecorder");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Only a value of 1 selects wide-band for both container and encoder; any other value
            // gives narrow-band.
            if (NgVoiceSettings.use_AMRWB == 1) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            } else {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }

            L.e(TAG, "setMaxDuration:" + NgVoiceSettings.maxDuration);

            // The limit is in milliseconds; reaching it goes to the info listener below, not to
            // the error listener.
            mRecorder.setMaxDuration(NgVoiceSettings.maxDuration);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            
            // A runtime recorder error releases the recorder, then posts failure code 12.
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    L.e(TAG, "record onError what = %d,extra = %d", Integer.valueOf(what), Integer.valueOf(extra));
                    stopRecord();
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRecordFinish(false, null, 0, 12, "exception");
                        }
                    });
                }
            });
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    L.d(TAG, "record onInfo what = %d,extra = %d", Integer.valueOf(what), Integer.valueOf(extra));
                    // 达到最大录音时长
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // The recorder halts itself at the limit; stopRecord releases it and ends
                        // volume sampling before the result is sent.
                        stopRecord();
                        if (mVoiceFile != null) {
                            // minDuration is in ms, so with 1000 a 0.8 s take gives 800 < 1000:
                            // the file is deleted and code 5 sent. Both results here are called
                            // directly, not posted.
                            float duration = (System.currentTimeMillis() - mStartRecordTime) * 1.0f / 1000f;
                            Log.d(TAG, "record duration:" + duration);
                            if (1000f * duration < NgVoiceSettings.minDuration) {
                                File file = new File(mVoiceFile.getAbsolutePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                mCallback.onRecordFinish(false, null, 0, 5, "");
                            } else {
                                mCallback.onRecordFinish(true, mVoiceFile.getAbsolutePath(), duration, 0, null);
                            }
                        }
                    }
                }
            });
            // Any exception from the setup above or from prepare releases the recorder through
            // stopRecord and posts code 12 with the message.
            mRecorder.prepare();
        } catch (final Exception e) {
            L.e(TAG, "prepare >> " + e.getMessage());
            stopRecord();

            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, e.getMessage());
                }
            });
            return;
        }

        try {
            mRecorder.start();
            // The interval is stored before the thread is built, so the first wait uses it; a
            // failure building the thread is only printed and recording goes on.
            int intervalMillis = interval * 1000;
            try {
                mVolumeInterval = intervalMillis;
                if (1 == enableVolume) {
                    buildRecordVolumeThread();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (final Exception e) { // RuntimeException
            L.e(TAG, "Recorder.start Exception : " + e.getMessage());

            stopRecord();

            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordFinish(false, null, 0, 12, e.getMessage());
                }
            });
            return;
        }

        mStartRecordTime = System.currentTimeMillis();
        L.d(TAG, "startRecord already!!");
    }

    public synchronized void stopRecord() {
        // mRecording is cleared even when no recorder exists, for example after a failed
        // startRecord.
        mRecording = false;
        if (mRecorder == null) {
            return;
        }

        // stop() can throw, for example when no valid audio was captured; it is logged and release
        // still runs.
        try {
            mRecorder.stop();
        } catch (Exception e) {
            L.e(TAG, "Recorder.stop Exception : " + e.getMessage());
        }
        try {
            mRecorder.release();
            mRecorder = null;

            cancelRecordVolume();
        } catch (Exception e) {
            L.e(TAG, "Recorder.release Exception : " + e.getMessage());
        }
    }

    /**
     * Not synchronized itself; stopRecord takes the monitor. The file is deleted and forgotten, so
     * getVoiceFilePath then returns null, and code 8 goes to the caller's thread.
     */
    public void cancelRecord() {
        stopRecord();

        if (mVoiceFile != null) {
            mVoiceFile.delete();
            mVoiceFile = null;
        }

        if (mCallback != null) {
            mCallback.onRecordFinish(false, null, 0, 8, "8");
        }
    }

    public synchronized boolean isRecording() {
        return mRecording;
    }

    /**
     * Level = 20*log10(peak/300)/70, or 0 when the peak is at most 300: a peak of 3000 gives ratio
     * 10, 20 dB, about 0.29, and 32767 gives about 40.8 dB, 0.58. getMaxAmplitude returns the peak
     * since its previous call, and being synchronized a sample waits while startRecord or
     * stopRecord runs.
     */
    public synchronized float getVoiceAmplitude() {
        float db = 0f;
        if (mRecorder != null) {
            float ratio = (1f * mRecorder.getMaxAmplitude()) / 300f;
            if (ratio > 1f) {
                db = (float) (20f * Math.log10(ratio));
            }
            return db / 70f;
        }
        return db;
    }

    public String getVoiceFilePath() {
        if (mVoiceFile != null) {
            return mVoiceFile.getAbsolutePath();
        }
        return null;
    }

    public long getStartRecordTime() {
        return mStartRecordTime;
    }
}
