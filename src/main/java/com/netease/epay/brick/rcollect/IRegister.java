/*
 * A check is attached with register, which gets the context, analyzer and disposer it reports
 * through, and is detached with unRegister. The threshold setter does nothing unless an
 * implementation overrides it.
 */
package com.netease.epay.brick.rcollect;

import android.content.Context;

/**
 * One runtime check (crash, block) that reports what it sees to an analyzer.
 */
public interface IRegister {
    void register(Context context, IAnalyzer analyzer, IDisposer disposer);

    void unRegister();

    /** Only a block check has a threshold. */
    default void setBlockThreshold(long blockThreshold) {
    }
}
