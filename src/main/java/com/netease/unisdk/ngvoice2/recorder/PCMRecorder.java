package com.netease.unisdk.ngvoice2.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;

/**
 * Raw PCM capture with AudioRecord on a worker thread, handed out in chunks of
 * AUDIOBUFFERDURATION ms. stop(true) ends with onRecordFinish; stop(false) drops the recording
 * without it. The settings are static so setOption can change them for the next start.
 */
public class PCMRecorder {
    private static final String TAG = "PCMRecorder";

    public static int AUDIOSOURCE = MediaRecorder.AudioSource.MIC;
    public static int SAMPLERATEINHZ = 16000;
    public static int CHANNELCONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static int SAMPLEBITS = AudioFormat.ENCODING_PCM_16BIT;
    public static int AUDIOBUFFERDURATION = 100;

    public interface RecordCallback {
        void onReceivePcmData(byte[] pcmData);

        void onRecordFinish();
    }

    /** One start's flags, so a worker still ending an earlier start reads and clears only its own. */
    private static class Flags {
        volatile boolean recording;
        volatile boolean finishWanted;
    }

    private volatile Flags current = new Flags();
    // one worker at a time holds the microphone: a start right after stop captures once the
    // earlier worker has released it and reported its finish
    private final Object microphone = new Object();

    public boolean isRecording() {
        return current.recording;
    }

    public synchronized void start(final RecordCallback callback) {
        if (current.recording) return;
        final Flags flags = new Flags();
        flags.recording = true;
        current = flags;
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                synchronized (microphone) {
                    record(callback, flags);
                }
            }
        });
    }

    public void stop(boolean finish) {
        Flags flags = current;
        flags.finishWanted = finish;
        flags.recording = false;
    }

    private void record(RecordCallback callback, Flags flags) {
        int bytesPerSample = SAMPLEBITS == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        int channels = CHANNELCONFIG == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int chunk = SAMPLERATEINHZ * AUDIOBUFFERDURATION / 1000 * bytesPerSample * channels;
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLERATEINHZ, CHANNELCONFIG, SAMPLEBITS);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(AUDIOSOURCE, SAMPLERATEINHZ, CHANNELCONFIG, SAMPLEBITS, Math.max(minBuffer, chunk * 2));
            audioRecord.startRecording();
            byte[] buffer = new byte[chunk];
            while (flags.recording) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    L.e(TAG, "read error %d", n);
                    break;
                }
                if (n > 0) {
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    callback.onReceivePcmData(data);
                }
            }
        } catch (Exception e) {
            L.e(TAG, "record: " + e);
            flags.finishWanted = false;
        } finally {
            flags.recording = false;
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception ignored) {
                }
                audioRecord.release();
            }
        }
        if (flags.finishWanted) callback.onRecordFinish();
    }
}
