/*
 * Exercises NgVoiceManager against one StubServer shared by the whole class, with SdkLibsRoutes
 * reset before each test. Each Recorder method with a body turns its call into one text line in
 * results. awaitResult polls that list while idling the main looper, so tests assert on strings
 * such as "upload true <key>". The happy path chains its steps through those lines: the upload
 * line yields the key for translation and download, and the download line yields the path for
 * playback. The last test drives PCMRecorder directly, using ShadowAudioRecord sources and
 * latches.
 */
package com.netease.unisdk.ngvoice2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.netease.unisdk.ngvoice2.recorder.PCMRecorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.SdkLibsRoutes;
import stubserver.StubServer;

/** SDK side: record, upload, translate, download and play a voice message. */
@RunWith(RobolectricTestRunner.class)
public class NgVoiceManagerTest {
    private static StubServer server;

    private Activity activity;
    private NgVoiceManager manager;
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        SdkLibsRoutes.install(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Writes each callback as one line, e.g. "record true /path 0.3 0". */
    class Recorder implements NgVoiceCallback {
        /**
         * The duration is left out of the line, so only ok, path and code are compared.
         */
        public void onRecordFinish(boolean ok, String path, float duration, int code, String msg) {
            results.add("record " + ok + " " + path + " " + code);
        }

        /**
         * Ignored here; aSecondRecordingReportsItsVolumeToo overrides it to collect the values.
         */
        public void onRecordVolumeData(String decibel, int seq) {
        }

        public void onUploadFinish(boolean ok, String path, String key) {
            results.add("upload " + ok + " " + key);
        }

        public void onTranslateFinish(String key, String text) {
            results.add("translate " + text);
        }

        public void onDownloadFinish(boolean ok, String key, String path) {
            results.add("download " + ok + " " + path);
        }

        public void onPlaybackFinish(boolean ok, String path, int code) {
            results.add("playback " + ok + " " + code);
        }

        public void onRequestPermissions(boolean ok) {
            results.add("permission " + ok);
        }

        public void onVMInitFinish(int code) {
            results.add("vminit " + code);
        }

        public void onVMRegisterFinish(int code) {
        }

        public void onVMRecognizeFinish(int code, int id) {
        }
    }

    @Before
    public void setUp() {
        SdkLibsRoutes.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Sends recordings into the activity's files directory; tearDown sets this back to null.
        NgVoiceSettings.local_path = new File(activity.getFilesDir(), "voice").getAbsolutePath();
        // Lowers the shortest accepted recording to 200 ms, and tearDown restores 1000. The 300 ms
        // wait in the happy path then clears the minimum, while an immediate stop in the failure
        // test falls short.
        NgVoiceSettings.minDuration = 200;
        manager = NgVoiceManager.getInstance(activity);
        manager.setCallback(new Recorder());
    }

    @After
    public void tearDown() {
        NgVoiceManager.clear();
        NgVoiceSettings.local_path = null;
        NgVoiceSettings.minDuration = 1000;
    }

    private String awaitResult(String prefix) throws InterruptedException {
        // Matches by prefix, so a prefix such as "upload true " also checks the success flag.
        BooleanSupplier found = () -> results.stream().anyMatch(r -> r.startsWith(prefix));
        // Polls at most 500 rounds of 10 ms, about 5 s. Idling the main looper each round lets
        // callbacks posted there run.
        for (int i = 0; i < 500 && !found.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no " + prefix + " in " + results, found.getAsBoolean());
        // Returns the earliest matching line. A later line with the same prefix can only be
        // reached after results is cleared.
        return results.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void recordUploadTranslateDownloadAndPlay() throws Exception {
        // This is the same path the manager records to, because local_path was set in setUp.
        File file = new File(NgVoiceSettings.local_path, "v1.amr");
        manager.ntStartRecord("v1.amr", 0, 1);
        // the microphone's part: 6-byte AMR header and 25 frames of 20 ms
        byte[] voice = new byte[6 + 25 * 32];
        // Only the first byte is set; the other 805 of the 6 + 25 × 32 = 806 bytes stay zero.
        voice[0] = '#';
        // Keeps the recording open past the 200 ms minDuration, so stopping reports success with
        // code 0.
        Thread.sleep(300);
        // The test writes the file itself while recording runs, and the check after download
        // compares against this same array.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(voice);
        }
        manager.ntStopRecord();
        assertEquals("record true " + file.getAbsolutePath() + " 0", awaitResult("record"));

        manager.ntUploadVoiceFile(file.getAbsolutePath());
        // The key is whatever follows "upload true " in the line.
        String key = awaitResult("upload true ").substring("upload true ".length());

        manager.ntGetTranslation(key);
        // The expected 0.5 s matches the 25 frames × 20 ms = 500 ms written above.
        assertEquals("translate 语音消息 0.5 秒", awaitResult("translate"));

        // Takes an empty second argument, the same form the failure test uses.
        manager.ntDownloadVoiceFile(key, "");
        String path = awaitResult("download true ").substring("download true ".length());
        // The downloaded file must hold exactly the bytes that were uploaded.
        assertArrayEquals(voice, Files.readAllBytes(new File(path).toPath()));

        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This one
        // has a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        manager.ntStartPlayback(path, 0);
        // Advancing the shadow clock by 1 s carries playback past its 500 ms end, so completion is
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("playback true 0", awaitResult("playback"));
    }

    @Test
    public void aSecondRecordingReportsItsVolumeToo() throws Exception {
        // The wait loop below never idles the main looper, so any report it sees was added from
        // another thread; the list is synchronized for that.
        List<String> volumes = java.util.Collections.synchronizedList(new ArrayList<>());
        manager.setCallback(new Recorder() {
            @Override
            public void onRecordVolumeData(String decibel, int seq) {
                volumes.add(decibel);
            }
        });
        manager.ntStartRecord("first.amr", 1, 1);
        manager.ntStopRecord();
        // the first recording's sampling ends once its interval has passed
        Thread.sleep(1500);
        // Dropping the first recording's reports means only the second recording can make the list
        // non-empty.
        volumes.clear();

        manager.ntStartRecord("second.amr", 1, 1);
        // Waits up to 100 rounds of 10 ms, about 1 s.
        for (int i = 0; i < 100 && volumes.isEmpty(); i++) {
            Thread.sleep(10);
        }
        manager.ntStopRecord();
        assertFalse("no volume reported for the second recording", volumes.isEmpty());
    }

    @Test
    public void failuresCarryTheCodesTheCallersMap() throws Exception {
        // Stopped at once, far below the 200 ms minDuration. The expected result is a failure with
        // code 5, a null path and no file left behind.
        manager.ntStartRecord("short.amr", 0, 1);
        manager.ntStopRecord();
        assertEquals("record false null 5", awaitResult("record"));
        assertFalse(new File(NgVoiceSettings.local_path, "short.amr").exists());

        // An unknown key must fail with 404, and an empty key with 400.
        manager.ntDownloadVoiceFile("nokey", "");
        assertEquals("download false 404", awaitResult("download"));
        // Needed because awaitResult returns the first "download" line, which would still be the
        // 404 one.
        results.clear();
        manager.ntDownloadVoiceFile("", "");
        assertEquals("download false 400", awaitResult("download"));

        // A file that does not exist gives a failed upload whose key is null.
        manager.ntUploadVoiceFile(new File(NgVoiceSettings.local_path, "gone.amr").getAbsolutePath());
        assertEquals("upload false null", awaitResult("upload"));

        // A playback path that does not exist is expected to fail with code 2.
        manager.ntStartPlayback("/no/such.amr", 0);
        assertEquals("playback false 2", awaitResult("playback"));

        manager.initVoiceMatchModule("token");
        assertEquals("vminit -10", awaitResult("vminit"));
    }

    @Test
    public void textToSpeechGivesTheFileOnlyOnceItIsWritten() {
        // Registers an engine for the TTS service intent, so TextToSpeech has something to bind
        // to.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);

        manager.textToSpeech("hello", true, results::add);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // A successful init starts the synthesis to a file, but nothing may reach the callback
        // until the utterance is done.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("answered while the synthesis runs", 0, results.size());
        // Completion is reported under the utterance id "hello", which is the text passed in.
        tts.getUtteranceProgressListener().onDone("hello");
        assertEquals(tts.getLastSynthesizeToFile().getAbsolutePath(), results.get(0));

        results.clear();
        manager.textToSpeech("hello", true, results::add);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Set before init, so the synthesis call returns the error and the callback gets null
        // instead of a path.
        tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR_SYNTHESIS);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[null]", results.toString());
    }

    @Test
    public void aRecorderStartedRightAfterStopKeepsRecordingAndTheFirstStillFinishes() throws Exception {
        // firstReading signals that the first worker is inside a read, and letFirstRead holds it
        // there.
        CountDownLatch firstReading = new CountDownLatch(1);
        CountDownLatch letFirstRead = new CountDownLatch(1);
        AtomicReference<AudioRecord> first = new AtomicReference<>();
        ShadowAudioRecord.AudioRecordSource held = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                firstReading.countDown();
                try {
                    letFirstRead.await();
                } catch (InterruptedException e) {
                    return -1;
                }
                // Reports a full buffer read without writing any sample bytes.
                return sizeInBytes;
            }
        };
        CountDownLatch firstFinished = new CountDownLatch(1);
        AtomicReference<String> overlap = new AtomicReference<>();
        CountDownLatch secondReading = new CountDownLatch(1);
        ShadowAudioRecord.AudioRecordSource free = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Any read by the second recorder before the first has finished is recorded as
                // overlap.
                if (firstFinished.getCount() > 0) overlap.set("the second recording captured while the first was still on");
                secondReading.countDown();
                return sizeInBytes;
            }
        };
        // The first AudioRecord created is stored and gets the blocking source on every read. Any
        // other record gets the free source.
        ShadowAudioRecord.setSourceProvider(record -> first.compareAndSet(null, record) || first.get() == record ? held : free);
        CountDownLatch secondFinished = new CountDownLatch(1);
        PCMRecorder recorder = new PCMRecorder();
        try {
            recorder.start(new PCMRecorder.RecordCallback() {
                public void onReceivePcmData(byte[] pcmData) {
                }

                public void onRecordFinish() {
                    firstFinished.countDown();
                }
            });
            assertTrue(firstReading.await(5, TimeUnit.SECONDS));
            // the first worker is inside a read when the recording is stopped and the next one starts
            recorder.stop(true);
            recorder.start(new PCMRecorder.RecordCallback() {
                public void onReceivePcmData(byte[] pcmData) {
                }

                public void onRecordFinish() {
                    secondFinished.countDown();
                }
            });
            // the second may capture only once the first has let go of the microphone
            secondReading.await(500, TimeUnit.MILLISECONDS);
            // By now the second recorder has had up to 500 ms to read. Releasing the first worker
            // only here lets the overlap check catch a read that came too early.
            letFirstRead.countDown();
            assertTrue("the first recording did not finish", firstFinished.await(5, TimeUnit.SECONDS));
            // A short pause, so a stop of the second recording caused by the first one finishing
            // shows up before the check.
            Thread.sleep(100);
            assertTrue("the second recording was ended", recorder.isRecording());
            recorder.stop(true);
            assertTrue("the second recording did not finish", secondFinished.await(5, TimeUnit.SECONDS));
            assertEquals(null, overlap.get());
        } finally {
            // Runs even when an assertion fails. It stops recording, releases the latch so a
            // blocked read can return, and clears the shadow source for later tests.
            recorder.stop(false);
            letFirstRead.countDown();
            ShadowAudioRecord.clearSource();
        }
    }
}
