/*
 * Runs one long scenario against a local server whose routes OrbitRoutes installs and records. It
 * covers a two-file disk job split into range requests, an in-memory append session with one good
 * file, one missing file and one hash mismatch, a cancelled session, and finally the end reports.
 * Results flow through the listener into the finishes queue, which awaitJob and awaitTask drain in
 * order, so each wait consumes every event before it. The steps must run in this sequence for the
 * expected codes to line up.
 */
package com.dev.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dev.downloader.constant.ErrorState;
import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.orbitv3.compat.DownloadCompat;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OrbitRoutes;
import stubserver.StubServer;

/**
 * Orbit download, driven the way PluginOrbit drives it: DownloadCompat.setContext, then JSON
 * commands through DownloadCompat.extendFunc, with the config and files served by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrbitDownloadTest {
    /**
     * Unbounded queue fed from the downloader's threads. The test thread blocks on it with a
     * timeout instead of sleeping.
     */
    private final LinkedBlockingQueue<JSONObject> finishes = new LinkedBlockingQueue<>();
    /**
     * Guarded by its own monitor, because progress callbacks arrive on download threads while the
     * test reads the last entry.
     */
    private final List<JSONObject> progresses = new ArrayList<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onProgress(JSONObject progress) {
            synchronized (progresses) {
                progresses.add(progress);
            }
        }

        @Override
        public void onFinish(JSONObject result) {
            finishes.add(result);
        }
    };
    private StubServer server;

    @Test
    public void downloadsAppendsFailsAndCancels() throws Exception {
        server = StubServer.start();
        OrbitRoutes.install(server);
        Context app = RuntimeEnvironment.getApplication();
        DownloadCompat.setContext(app);
        String root = app.getExternalFilesDir("orbit").getPath();
        // Fixed seed 7, so the file contents are identical on every run and failures reproduce.
        Random random = new Random(7);
        // 204800 bytes for the file that must be split, against 5000 bytes for the small one.
        byte[] big = new byte[200 * 1024];
        random.nextBytes(big);
        byte[] small = new byte[5000];
        random.nextBytes(small);
        OrbitRoutes.putFile("big.bin", big);
        OrbitRoutes.putFile("small.bin", small);

        // PluginOrbit.setCache
        send(new JSONObject().put("methodId", "downloadsetoptions").put("options", new JSONObject()
                .put("cache", new JSONObject().put("enable", false).put("path", root).put("capacity", 0))));

        // a job of two files to disk; the big one is above the config's split threshold
        send(new JSONObject().put("methodId", "download").put("projectid", "g123").put("downloadid", "job1")
                .put("type", "patch").put("rootpath", root).put("threadnum", 4).put("downfile", new JSONArray()
                        .put(new JSONObject().put("targeturl", OrbitRoutes.fileUrl(server, "big.bin"))
                                .put("filepath", "/patch/g123/big.bin").put("size", "" + big.length))
                        .put(new JSONObject().put("targeturl", OrbitRoutes.fileUrl(server, "small.bin"))
                                .put("filepath", "/patch/g123/small.bin").put("size", "" + small.length).put("hash", md5(small)))));
        List<JSONObject> tasks = new ArrayList<>();
        // Task results that arrive before the job's end event are collected into tasks along the
        // way.
        JSONObject end = awaitJob("__DOWNLOAD_END__", tasks);
        assertEquals(0, end.getInt("code"));
        assertTrue(end.getBoolean("finished"));
        assertEquals(2, tasks.size());
        for (JSONObject task : tasks) assertTrue(task.toString(), task.getBoolean("finished"));
        assertArrayEquals(big, Files.readAllBytes(new File(root, "patch/g123/big.bin").toPath()));
        assertArrayEquals(small, Files.readAllBytes(new File(root, "patch/g123/small.bin").toPath()));
        int ranges = 0;
        // Each ranged GET is recorded as "big.bin bytes=..."; exactly four are expected, matching
        // the job's threadnum of 4.
        for (String request : OrbitRoutes.requests()) if (request.startsWith("big.bin bytes=")) ranges++;
        assertEquals(4, ranges);
        JSONObject last;
        synchronized (progresses) {
            // The last progress report must already count every byte of both files: 204800 + 5000
            // = 209800.
            last = progresses.get(progresses.size() - 1);
        }
        assertEquals("job1", last.getString("downloadid"));
        assertEquals(big.length + small.length, last.getLong("bytes"));

        // PluginOrbit.setAppendMode, then its downloadappend requests (files kept in memory)
        send(new JSONObject().put("methodId", "downloadappendstart").put("downloadid", "slices").put("projectid", "g123")
                .put("type", "patch").put("rootpath", root).put("rammode", true).put("wifionly", "false")
                .put("logopen", "false").put("threadnum", "64"));
        // Waits for the session to open before any file is appended.
        awaitJob("__DOWNLOAD_START__", null);
        // The two appends run side by side, so their results can arrive in either order; the
        // filepath check below decides which is which.
        send(append(root, "small.bin", ""));
        send(append(root, "3000_slice.zip", ""));
        JSONObject a = awaitTask();
        JSONObject b = awaitTask();
        JSONObject first = a.getString("filepath").endsWith("small.bin") ? a : b;
        JSONObject second = first == a ? b : a;
        // In RAM mode the bytes come back in the result's filebytes rather than being read from
        // disk.
        assertArrayEquals(small, (byte[]) first.get("filebytes"));
        assertArrayEquals(OrbitRoutes.content("3000_slice.zip"), (byte[]) second.get("filebytes"));
        // The result keeps the absolute path it was given: root plus the patch path.
        assertEquals(root + "/patch/g123/3000_slice.zip", second.getString("filepath"));

        send(append(root, "missing.zip", ""));
        JSONObject missing = awaitTask();
        assertFalse(missing.getBoolean("finished"));
        // A file the server does not have ends the task unfinished with code 1.
        assertEquals(1, missing.getInt("code"));

        send(append(root, "small.bin", "0123456789abcdef0123456789abcdef"));
        JSONObject badHash = awaitTask();
        assertFalse(badHash.getBoolean("finished"));
        // A 32-character hash that does not match the small file's MD5 fails with code 3 and
        // exactly this message.
        assertEquals(3, badHash.getInt("code"));
        assertEquals("md5 or hash error", badHash.getString("error"));

        // PluginOrbit's session ends: finished, with the two failures counted
        send(new JSONObject().put("methodId", "downloadappendend"));
        JSONObject ended = awaitJob("__DOWNLOAD_END__", null);
        // Because two appends failed, the session ends with JobFailDone rather than success.
        assertEquals(ErrorState.JobFailDone.code, ended.getInt("code"));

        // a new session, cancelled
        send(new JSONObject().put("methodId", "downloadappendstart").put("downloadid", "slices2").put("projectid", "g123")
                .put("type", "patch").put("rootpath", root).put("rammode", true));
        awaitJob("__DOWNLOAD_START__", null);
        send(new JSONObject().put("methodId", "downloadcancel"));
        // Cancel produces a cancel event and then the end event, in that order, and the end
        // carries code 12.
        awaitJob("__DOWNLOAD_CANCEL__", null);
        JSONObject cancelled = awaitJob("__DOWNLOAD_END__", null);
        assertEquals(12, cancelled.getInt("code"));

        // the end reports went to the config's report url
        long deadline = System.currentTimeMillis() + 10000;
        while (OrbitRoutes.reports().size() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        // Reports leave on background threads, so the loop above polls every 50 ms for at most 10
        // s. At least two reports must have reached the server.
        assertTrue(OrbitRoutes.reports().size() >= 2);
        server.stop();
    }

    private JSONObject append(String root, String name, String hash) throws Exception {
        // Each append is its own downloadid named after the file, with size "0" and an absolute
        // filepath. The job above, by contrast, gave real sizes and paths relative to rootpath.
        return new JSONObject().put("methodId", "downloadappend").put("projectid", "g123")
                .put("downloadid", name).put("type", "patch").put("env", "inner")
                .put("downfile", new JSONArray().put(new JSONObject()
                        .put("targeturl", OrbitRoutes.fileUrl(server, name))
                        .put("filepath", root + "/patch/g123/" + name).put("size", "0").put("hash", hash)));
    }

    private void send(JSONObject command) {
        // extendFunc takes the command as JSON text, and the events of every command come back
        // through the one shared listener.
        DownloadCompat.extendFunc(command.toString(), listener);
    }

    /** Waits for a job event of that name; task results seen on the way go to tasks. */
    private JSONObject awaitJob(String name, List<JSONObject> tasks) throws Exception {
        while (true) {
            // Each poll waits up to 20 s. A null means the event never came, and the test fails
            // naming what it awaited.
            JSONObject event = finishes.poll(20, TimeUnit.SECONDS);
            assertNotNull("no " + name, event);
            // Events that are neither the wanted job nor collectable tasks are dropped, so calls
            // must wait in the order the events are produced.
            if ("task".equals(event.optString("type")) && tasks != null) tasks.add(event);
            if ("job".equals(event.optString("type")) && name.equals(event.optString("filename"))) return event;
        }
    }

    private JSONObject awaitTask() throws Exception {
        while (true) {
            JSONObject event = finishes.poll(20, TimeUnit.SECONDS);
            assertNotNull("no task result", event);
            // Job events met here, such as a start or end report, are skipped.
            if ("task".equals(event.optString("type"))) return event;
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        // x & 0xff makes the byte unsigned, so %02x always prints two lower-case hex digits per
        // byte.
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
