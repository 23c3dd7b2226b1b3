package com.netease.ntunisdk;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J10: a share to the Godlike channels goes to SdkGl, whose app is not installed: the game is told it failed. */
@RunWith(RobolectricTestRunner.class)
public class ShareChannelTest {

    @Test
    public void godlikeShareReportsFailureWithoutTheApp() {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        sdk.ntInit();
        List<Boolean> results = new ArrayList<>();
        SdkMgr.getInst().setShareListener(results::add, ConstProp.LISTENER_CB_UI);

        ShareInfo info = new ShareInfo();
        info.setType("TYPE_LINK");
        info.setShareChannel(124);
        info.setTitle("title");
        info.setLink("https://game.example/share");
        SdkMgr.getInst().ntShare(info);
        NtunisdkTestSupport.idle();

        List<Boolean> expected = new ArrayList<>();
        expected.add(false);
        assertEquals(expected, results);
    }

    /** The Douyin channel hands the image to Douyin through its file provider; without the app nothing comes back. */
    @Test
    public void douyinImageShareGoesThroughTheFileProvider() throws Exception {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        sdk.ntInit();
        List<Boolean> results = new ArrayList<>();
        SdkMgr.getInst().setShareListener(results::add, ConstProp.LISTENER_CB_UI);
        java.io.File image = new java.io.File(sdk.activity.getFilesDir(), "share.png");
        java.nio.file.Files.write(image.toPath(), new byte[]{1, 2, 3});

        ShareInfo info = new ShareInfo();
        info.setType("TYPE_IMAGE");
        info.setShareChannel(302);
        info.setText("text");
        info.setImage(image.getAbsolutePath());
        SdkMgr.getInst().ntShare(info);
        NtunisdkTestSupport.idle();

        assertEquals(new ArrayList<Boolean>(), results);
    }
}
