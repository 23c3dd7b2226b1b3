/*
 * Builds a real Activity under Robolectric and checks that Alerter2.showAlertDialog, given only a
 * message and one button label, returns a dialog that is already showing.
 */
package com.netease.mpay.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's alerts (permission explanation, scan-to-pay, network test prompt) all go through Alerter2. */
@RunWith(RobolectricTestRunner.class)
public class Alerter2Test {
    @Test
    public void alertIsShownToTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Alerter2(activity).showAlertDialog("message", "ok", null, null, null, true);
        assertTrue(dialog != null && dialog.isShowing());
    }
}
