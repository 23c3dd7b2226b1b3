/*
 * Checks two share channels when the target app is missing. The Godlike share goes through the JS
 * bridge and must answer `shareResultCallBack` with result false and reason 1. The Douyin image
 * share calls `SdkMgr` directly and asserts nothing. It passes as long as handing a file from the
 * app's own files directory to the channel throws no exception.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Shares to the Godlike and Douyin channels; neither app is installed. */
@RunWith(RobolectricTestRunner.class)
public class ShareChannelTest {

    @Test
    public void godlikeShareFromTheGameFailsWithoutTheApp() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();

        // The array is handed to the bridge as the page sends it; channel 124 is the value this
        // share is routed by.
        app.js("ntShare", "[\"TYPE_LINK\",124,\"desc\",\"title\",\"text\",\"https://game.example/share\"]");

        // `sent()` picks the first `shareResultCallBack` line containing `result` and strips the
        // event name, leaving the JSON object.
        JSONObject result = new JSONObject(NtunisdkTestSupport.sent("shareResultCallBack", "result"));
        assertFalse(result.getBoolean("result"));
        assertEquals(1, result.getInt("reason"));
    }

    /** The Douyin channel hands the image to Douyin through its file provider (a path outside it would throw). */
    @Test
    public void douyinImageShareGoesThroughTheFileProvider() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();
        // The image sits in the app's own files directory, the kind of path the file provider
        // accepts.
        File image = new File(app.activity.getFilesDir(), "share.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        ShareInfo info = new ShareInfo();
        info.setType("TYPE_IMAGE");
        info.setShareChannel(302);
        info.setText("text");
        info.setImage(image.getAbsolutePath());
        // No assertion follows: the test fails only if sharing or draining the looper throws.
        SdkMgr.getInst().ntShare(info);
        NtunisdkTestSupport.idle();
    }
}
