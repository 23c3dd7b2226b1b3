/*
 * Builds a 4x4 PNG, passes it from the game's JS to ntSaveImg as a base64 data URI, and checks the
 * file is written in getExternalFilesDir(null). A second save with a "../" name must produce no
 * file in that directory's parent.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The game saves an image (a base64 data URI) into the app's external files dir, and nowhere else. */
@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {

    @Test
    public void imageIsSavedInsideTheFilesDirOnly() throws Exception {
        Game game = Game.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        File dir = game.client.getExternalFilesDir(null);

        // The first save of a session, with no share before it.
        game.js("ntSaveImg", "[\"" + image + "\",\"shot.png\",90]");
        assertTrue(new File(dir, "shot.png").length() > 0);

        game.js("ntSaveImg", "[\"" + image + "\",\"../escape.png\",90]");
        // Only the parent directory is checked; the test does not assert whether the escaped name
        // was written anywhere else.
        assertFalse(new File(dir.getParentFile(), "escape.png").exists());
    }
}
