/*
 * Connects BlockMonitor to the analysis pipeline: register starts the monitor, and
 * setBlockThreshold installs a notifier that turns each block message into onEvent with the scene
 * "BlockMonitor".
 */
package com.netease.epay.brick.rcollect.block;

import android.content.Context;

import com.netease.epay.brick.monitor.BlockMonitor;
import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;

public class BlockCheckRegister extends AbsRegister {



    /**
     * Each call installs a new notifier with the given threshold.
     */
    public void setBlockThreshold(long blockThreshold) {
        BlockMonitor.setBlockNotifier(blockThreshold, new BlockMonitor.BlockEvent() {
            @Override
            public void dispose(String blockMessage) {
                BlockCheckRegister.this.onEvent(blockMessage,"BlockMonitor");
            }
        });
    }

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        super.register(context, analyzer, disposer);
        BlockMonitor.start();
    }

    @Override
    public void unRegister() {
        // Only stops the monitor; the stored analyzer and disposer stay set.
        BlockMonitor.stop();
    }
}
