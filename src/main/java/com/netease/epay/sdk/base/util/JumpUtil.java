/*
 * Starts the SDK's activities. go2Activity opens a class with optional extras, and gotoServePact
 * opens an agreement's page in WebViewActivity, titled with its name.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * Opening the SDK's screens and agreement pages.
 */
public class JumpUtil {

    public static void go2Activity(Context context, Class<? extends Activity> clazz, Bundle extras) {
        // A null context makes this a no-op rather than a crash.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform rejects it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** An agreement's page, titled with its name. */
    public static void gotoServePact(Context context, String title, String url) {
        WebViewActivity.launch(context, url, null, true, title, false, null);
    }
}
