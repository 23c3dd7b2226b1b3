/*
 * Default disposer used by DefaultConfig that logs matched patterns and raw event text at info
 * level.
 */
package com.netease.epay.brick.rcollect;

import android.util.Log;

import java.util.List;

class LogDisposer extends DefaultDisposer {
    private static final String TAG = "self_checker";

    @Override
    public void foundCareList(List<String> foundCareList) {
        // Calls super first so the matched list is still stored for subclasses.
        super.foundCareList(foundCareList);
        if (foundCareList == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Each pattern is followed by a comma, so ["A","B"] logs as "A,B,".
        for (String care : foundCareList) {
            builder.append(care).append(",");
        }
        Log.i(TAG, String.format("WARNNING!!! found care info \n%s", builder.toString()));
    }

    @Override
    public void dispose(String info, Object scene) {
        super.dispose(info, scene);
        Log.i(TAG, String.format("WARNNING!!! dispose info \n%s", info));
    }
}
