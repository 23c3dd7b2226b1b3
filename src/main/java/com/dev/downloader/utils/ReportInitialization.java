/*
 * On the logger worker's thread, resends every stored failed report, then each stored snapshot
 * listed under KEY_STORE_IDS.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.thread.Worker;

import java.util.Set;

/**
 * At start, sends the reports left from earlier runs: the failed ones and the in-progress snapshots
 * of jobs that never reached their end report.
 */
public class ReportInitialization {
    public static void doInitially() {
        Worker.getLoggerInstance().post(new Runnable() {
            @Override
            public void run() {
                ReportTask.resendAll();
                // Ids are read from the stored set. Each record is Base64 text that is decoded
                // before it is resent.
                Set<String> ids = ReportInfo.idToSet(SpUtil.getString(ReportInfo.KEY_STORE_IDS, ""));
                for (String id : ids) {
                    String record = SpUtil.getString(id, null);
                    // An empty record or a successful resend drops the id. A failed resend keeps
                    // both the id and its record for the next start.
                    if (TextUtils.isEmpty(record)
                            || ReportTask.resend(new String(Base64.decode(record, Base64.NO_WRAP)))) {
                        // The id list is read again before each removal, so that ids added
                        // meanwhile aren't lost. The record and the new list are written in one
                        // commit.
                        Set<String> left = ReportInfo.idToSet(SpUtil.getString(ReportInfo.KEY_STORE_IDS, ""));
                        left.remove(id);
                        SpUtil.append(id, null, ReportInfo.KEY_STORE_IDS, ReportInfo.idToString(left));
                    }
                }
            }
        });
    }
}
