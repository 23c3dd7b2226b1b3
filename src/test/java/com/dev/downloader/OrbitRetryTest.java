/*
 * Tests a downloader's retry rules under Robolectric. The first test runs a full download from a
 * local stub server after planting a partial temp file, then checks that the ranged request
 * resumes from that file. The ladder test drives one item task's failover by hand: mirror index 0,
 * then 1, then -1, then HTTPDNS resolve mode, and finally a failure reported through the job
 * callback. The remaining tests call the mirror config directly to check host picking, skipped
 * entries and per-mirror failure counts.
 */
package com.dev.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.PlMirrorDistribution4;
import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.orbitv3.compat.DownloadCompat;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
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

/** The retry rules downloads rest on: resuming a broken download, and the mirror / HTTPDNS ladder. */
@RunWith(RobolectricTestRunner.class)
public class OrbitRetryTest {

    @Test
    public void resumesFromTheTempFileOfABrokenDownload() throws Exception {
        // The stub server serves whatever bytes putFile registers and records each request, which
        // the ranged-request assertion below reads.
        StubServer server = StubServer.start();
        OrbitRoutes.install(server);
        Context app = RuntimeEnvironment.getApplication();
        DownloadCompat.setContext(app);
        String root = app.getExternalFilesDir("orbit").getPath();
        byte[] bytes = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, so the md5 in the file entry always
        // matches.
        new Random(3).nextBytes(bytes);
        OrbitRoutes.putFile("resume.bin", bytes);
        // Size is given as a string, and the hash is the lowercase hex md5 that the finished file
        // must match.
        JSONObject file = new JSONObject().put("targeturl", OrbitRoutes.fileUrl(server, "resume.bin"))
                .put("filepath", "resume.bin").put("size", "5000").put("hash", md5(bytes));
        JSONObject cmd = new JSONObject().put("methodId", "download").put("projectid", "g123").put("downloadid", "resume")
                .put("type", "patch").put("rootpath", root).put("downfile", new JSONArray().put(file));
        // what an earlier, broken run left
        File tmp = new File(DownFile.newInstance(BaseModel.newInstance(cmd), file).tmpfilepath);
        // The temp file's directory is created first, so the write below cannot fail on a missing
        // folder.
        tmp.getParentFile().mkdirs();
        // Only the first 1000 of 5000 bytes are present, so a resume must ask for the range
        // starting at 1000, as asserted below.
        Files.write(tmp.toPath(), Arrays.copyOf(bytes, 1000));

        final LinkedBlockingQueue<JSONObject> finishes = new LinkedBlockingQueue<>();
        DownloadCompat.extendFunc(cmd.toString(), new DownloadListener() {
            @Override
            public void onProgress(JSONObject progress) {
            }

            @Override
            public void onFinish(JSONObject result) {
                finishes.add(result);
            }
        });
        // Finish events arrive per file and then once for the whole job; the loop drains them
        // until the job's __DOWNLOAD_END__ event, and any 20-second poll that returns null fails
        // the test.
        JSONObject event;
        do {
            event = finishes.poll(20, TimeUnit.SECONDS);
            assertNotNull(event);
        } while (!"__DOWNLOAD_END__".equals(event.optString("filename")));
        assertEquals(0, event.getInt("code"));
        assertTrue(OrbitRoutes.requests().contains("resume.bin bytes=1000-"));
        // The assembled file must equal the source byte for byte, and the temp file must be gone
        // once it is moved into place.
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "resume.bin").toPath()));
        assertFalse(tmp.exists());
        server.stop();
    }

    @Test
    public void switchesMirrorThenHttpDnsThenFails() throws Exception {
        DownloadCompat.setContext(RuntimeEnvironment.getApplication());
        String host = "p7.gdl.orbit.test";
        // The copied config has two gdl mirrors weighted 100 and 50, a resolve list and reporting
        // turned off.
        ConfigModel2 config = ConfigModel2.createAndFetch(new JSONObject().put("projectid", "p7"));
        config.copy(new JSONObject("{\"FileSplit\":{\"threshold\":104857600},"
                + "\"Mirror\":{\"gdl\":[[\"m1.orbit.test\",100],[\"m2.orbit.test\",50]]},"
                + "\"Resolve\":{\"httpdns\":[\"127.0.0.1\"]},\"Report\":{\"enable\":false}}"));
        // the HTTPDNS answer for the host is there already, so no HTTPDNS request is made
        HttpDnsModel2.update(host, new String[]{"127.0.0.1"});
        final LinkedBlockingQueue<JSONObject> finishes = new LinkedBlockingQueue<>();
        GroupTask group = new GroupTask(new JSONObject().put("projectid", "p7").put("downloadid", "ladder")
                .put("type", "gdl").put("rootpath", RuntimeEnvironment.getApplication().getFilesDir().getPath())
                .put("downfile", new JSONArray().put(new JSONObject().put("targeturl", "https://" + host + "/a.bin")
                        .put("filepath", "a.bin").put("size", "100"))), new DownloadJobCallback() {
            @Override
            public void onProgress(JSONObject progress) {
            }

            @Override
            public void onFinish(JSONObject result) {
                finishes.add(result);
            }
        });
        group.base.config = config;
        ItemTask task = group.itemTasks.get(0);
        // Distribution starts the item on the first mirror.
        PlMirrorDistribution4.distribute(task);
        assertEquals(0, task.downFile.getMirrorIndex());
        task.state = 12; // no request goes out while the ladder is walked

        task.modeRestart(true); // the mirror failed: the next one
        assertEquals(1, task.downFile.getMirrorIndex());
        task.modeRestart(false); // no mirror left that was not tried
        assertEquals(-1, task.downFile.getMirrorIndex());
        // Running out of mirrors does not by itself switch to resolve mode; only the next restart
        // does.
        assertFalse(task.retry.isResolveMode());
        task.modeRestart(false); // HTTPDNS mode
        assertTrue(task.retry.isResolveMode());
        // One resolve retry is counted on entering HTTPDNS mode, which uses up the budget of 1.
        assertEquals(1, task.retry.resolveModeRetry());

        // State -1 and LinkError are set so that the final restart reports this error to the
        // callback.
        task.state = -1;
        task.finishState = ErrorState.LinkError;
        task.modeRestart(false); // failover budget (1) used up: the file fails
        // 100 is the state the task is left in once the file has failed, and the task is no longer
        // retrying.
        assertEquals(100, task.state);
        assertFalse(task.retry.inRetryState());
        JSONObject result = finishes.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals("task", result.getString("type"));
        assertFalse(result.getBoolean("finished"));
        // The failure reaches the callback as a task result that is not finished and carries
        // LinkError's code.
        assertEquals(ErrorState.LinkError.code, result.getInt("code"));
    }

    @Test
    public void aPatchFileIsDistributedWhenTheConfigHasNoMirror() throws Exception {
        DownloadCompat.setContext(RuntimeEnvironment.getApplication());
        ConfigModel2 config = ConfigModel2.createAndFetch(new JSONObject().put("projectid", "p8"));
        // With no Mirror block, distribution leaves the index at -1, meaning no mirror is used.
        config.mirror = null; // the project's config has no Mirror block
        GroupTask group = new GroupTask(new JSONObject().put("projectid", "p8").put("downloadid", "nomirror")
                .put("type", "gdl").put("rootpath", RuntimeEnvironment.getApplication().getFilesDir().getPath())
                .put("downfile", new JSONArray().put(new JSONObject().put("targeturl", "https://p8.gdl.orbit.test/a.bin")
                        .put("filepath", "a.bin").put("size", "100"))), null);
        group.base.config = config;
        ItemTask task = group.itemTasks.get(0);
        PlMirrorDistribution4.distribute(task);
        assertEquals(-1, task.downFile.getMirrorIndex());
    }

    @Test
    public void aMirrorEntryThatIsNotAnArrayIsSkipped() throws Exception {
        ConfigModel2 config = ConfigModel2.createAndFetch(new JSONObject().put("projectid", "p9"));
        // The bare string entry is not an array, so index 0 refers to the first array entry, and
        // its scheme is dropped from the picked host.
        config.copy(new JSONObject("{\"Mirror\":{\"gdl\":[\"m0.orbit.test\",[\"https://m1.orbit.test\",100]]}}"));
        assertEquals("m1.orbit.test", config.pickHost("https://p9.gdl.orbit.test/a.bin", 0));
        // With only one usable mirror, changing away from index 0 stays at 0.
        assertEquals(0, config.changeIndex("https://p9.gdl.orbit.test/a.bin", 0, null));
    }

    @Test
    public void twoFilesFailingOnOneMirrorLeaveTheOtherMirror() throws Exception {
        ConfigModel2 config = ConfigModel2.createAndFetch(new JSONObject().put("projectid", "p10"));
        config.copy(new JSONObject("{\"Mirror\":{\"gdl\":[[\"m1.orbit.test\",100],[\"m2.orbit.test\",50]]}}"));
        // Failures are recorded per mirror across files, so two files failing on mirror 0 send the
        // next change for b to index 1.
        config.fail("https://p10.gdl.orbit.test/a.bin", 0);
        config.fail("https://p10.gdl.orbit.test/b.bin", 0);
        assertEquals(1, config.changeIndex("https://p10.gdl.orbit.test/b.bin", 0, null));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The & 0xff turns each signed byte into 0 to 255, so every byte prints as exactly two hex
        // digits.
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
