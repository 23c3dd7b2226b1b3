package com.netease.ntunisdk;

import com.netease.ntunisdk.toutiao.utils.cps.ApkChanneling;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J26: the CPS channels read the channel of the APK; an APK that carries none keeps the app channel. */
@RunWith(RobolectricTestRunner.class)
public class CpsChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void apkWithoutChannelKeepsAppChannel() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();

        app.js("unisdkGetProp", "[0,\"APP_CHANNEL\"]");
        assertEquals("netease", new JSONObject(NtunisdkTestSupport.sent("getPropCallback", "APP_CHANNEL")).getString("value"));
    }

    @Test
    public void toutiaoChannelIsReadFromTheApkComment() throws Exception {
        assertEquals("toutiao_42", ApkChanneling.getChannel(apk("toutiao_42")));
        assertNull(ApkChanneling.getChannel(apk(null)));
    }

    private File apk(String comment) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return file;
    }
}
