/*
 * Builds small APK-shaped zips in a temporary folder and checks each channel reader against them.
 * apk writes one zip entry and an optional archive comment. withSigningBlockPair splices an APK
 * Signing Block holding one ID-value pair in front of the central directory. installFrom points
 * the running application's code path at the file. ApkChanneling is called on a file directly,
 * while the ChannelReader and TurboHelper cases start NtunisdkTestSupport after installFrom and
 * read the channel the game is told when the login UI loads.
 */
package com.netease.ntunisdk;

import android.app.Application;

import com.kwai.monitor.payload.TurboHelper;
import com.netease.ntunisdk.toutiao.utils.cps.ApkChanneling;
import com.txgdt.channel.reader.ChannelReader;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The CPS channels read the channel of the installed APK; an APK that carries none keeps the app channel. */
@RunWith(RobolectricTestRunner.class)
public class CpsChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void apkWithoutChannelKeepsAppChannel() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();

        app.js("unisdkGetProp", "[0,\"APP_CHANNEL\"]");
        // With no channel-carrying APK installed, the prop keeps the value from the app config.
        assertEquals("netease", new JSONObject(NtunisdkTestSupport.sent("getPropCallback", "APP_CHANNEL")).getString("value"));
    }

    @Test
    public void toutiaoChannelIsReadFromTheApkComment() throws Exception {
        assertEquals("toutiao_42", ApkChanneling.getChannel(apk("toutiao_42")));
        // A zip without a comment gives null, not an empty channel.
        assertNull(ApkChanneling.getChannel(apk(null)));
    }

    @Test
    public void tencentChannelIsReadFromTheInstalledApksSigningBlock() throws Exception {
        installFrom(withSigningBlockPair(apk(null), ChannelReader.BLOCK_ID, "gdt_7"));
        assertEquals("gdt_7", appChannel());
    }

    @Test
    public void kwaiChannelIsReadFromTheInstalledApk() throws Exception {
        installFrom(apk(null, TurboHelper.ENTRY, "kwai_9"));
        assertEquals("kwai_9", appChannel());
    }

    /** The app channel the game gets when its login screen is up. */
    private static String appChannel() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();
        app.js("loginUILoad", "[]");
        return new JSONObject(NtunisdkTestSupport.sent("setAppChannel", "appChannel")).getString("appChannel");
    }

    /** The app is installed from this APK file (its code path and ApplicationInfo.sourceDir). */
    private static void installFrom(File apk) {
        Application app = RuntimeEnvironment.getApplication();
        // Both the public sourceDir and mAppDir, on the object behind the base context's
        // mPackageInfo, are pointed at the file, so either way of finding the installed APK leads
        // to it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mAppDir", apk.getPath());
    }

    /** The APK with an APK Signing Block of one ID-value pair put before its central directory. */
    private static File withSigningBlockPair(File apk, int id, String value) throws Exception {
        byte[] zip = Files.readAllBytes(apk.toPath());
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Without an archive comment the end-of-central-directory record is the last 22 bytes, and
        // its central directory offset field starts 6 bytes from the end; this only holds for
        // apk(null) files.
        int cd = eocd.getInt(zip.length - 6);
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        // Layout: 8-byte size, then one pair made of an 8-byte length, a 4-byte ID and the value,
        // then the 8-byte size again and the 16-byte magic. For the 5-byte "gdt_7" the capacity is
        // 49, both size fields hold 41 (the first size field is excluded), and the pair length is
        // 4 + 5 = 9.
        ByteBuffer block = ByteBuffer.allocate(8 + 12 + v.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(block.capacity() - 8).putLong(4 + v.length).putInt(id).put(v).putLong(block.capacity() - 8)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes between the entries and the central directory, so the directory moves by
        // the block's size; the offset field is rewritten to cd plus that size so zip readers
        // still find the directory, and the block ends exactly where the directory now starts.
        out.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        out.putInt(out.capacity() - 6, cd + block.capacity());
        Files.write(apk.toPath(), out.array());
        return apk;
    }

    private File apk(String comment) throws Exception {
        // The default content is a single classes.dex entry, so the file is a non-empty zip.
        return apk(comment, "classes.dex", "dex");
    }

    private File apk(String comment, String entry, String text) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // The comment is set only when given: a null comment leaves a zero-length archive
            // comment, which withSigningBlockPair depends on.
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return file;
    }
}
