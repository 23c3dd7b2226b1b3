/*
 * Stand-in for the push SDK's notification message (com.netease.push.utils.NotifyMessage): the texts a
 * tapped push notification puts into the launch intent. Null when the intent came from no notification.
 */
package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

public class NotifyMessage {
    public static final String EXTRA_TITLE = "ngpush_title";
    public static final String EXTRA_MSG = "ngpush_msg";
    public static final String EXTRA_EXT = "ngpush_ext";

    private final String title;
    private final String msg;
    private final String ext;

    private NotifyMessage(String title, String msg, String ext) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
    }

    public static NotifyMessage getFrom(Activity activity) {
        return activity == null ? null : getFrom(activity.getIntent());
    }

    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MSG)) {
            return null;
        }
        return new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG),
                intent.getStringExtra(EXTRA_EXT));
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }
}
