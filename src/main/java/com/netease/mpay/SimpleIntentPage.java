/*
 * Parses the launching intent into a plain IntentData and closes the activity right after the base
 * creation step, so the page never stays on screen.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;

public class SimpleIntentPage extends IntentPage<IntentData> {

    public SimpleIntentPage(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return new IntentData(intent);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        activity.finish();
    }
}
