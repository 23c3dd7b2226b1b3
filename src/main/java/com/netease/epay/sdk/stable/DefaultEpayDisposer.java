/*
 * Turns crash reports from the runtime collector into logged "unknown" error events passed to
 * PacManHelper, capped at three uploads per instance.
 */
package com.netease.epay.sdk.stable;

import com.netease.epay.brick.rcollect.IDisposer;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.ExpandWatch;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.List;

public class DefaultEpayDisposer implements IDisposer {
    protected String TAG = "epaySdkErrorrelease";

    private int count = 0;
    private static final int COUNT_MAX = 3;

    @Override
    public void dispose(String processTitle, Object whatDoes) {
        // The count is per instance, so calls from the fourth onward are dropped, and a new
        // disposer starts again at zero.
        if (count < COUNT_MAX) {
            uploadSentry("unknown", processTitle);
            count++;
        }
    }

    @Override
    public void foundCareList(List<String> packageNameArray) {
    }

    protected void uploadSentry(String errorType, String formatDes) {
        LogUtil.d(TAG, formatDes);
        ExpandWatch.ExpandBuilder builder = new ExpandWatch.ExpandBuilder();
        // TAG serves as both the log tag and the event action name.
        builder.action(TAG)
                .errorDes(formatDes);
        builder.expand("errorType", errorType);
        PacManHelper.eat(builder.build());
    }
}
