/*
 * Stand-in for the share SDK's WeChat callback activity (com.netease.ntsharesdk.platform.WXEntry), which no
 * registry serves. The app only extends it (wxapi.WXEntryActivity, the class WeChat calls back by name) and
 * calls none of its members. Behaves as when the share SDK's WeChat share is not there: no share goes out
 * through it, so an answer from WeChat has nobody waiting for it and the activity closes at once.
 */
package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }
}
