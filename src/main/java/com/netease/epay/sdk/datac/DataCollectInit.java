/*
 * Settings passed to DATrackUtil.init. The four constructor values are fixed, and debug can be
 * chained on afterwards. DATrackUtil.init reads length and wrapperClass; a null wrapperClass keeps
 * the default class.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataPointWrapper;

/**
 * How the data collector runs: its app key, whether it posts, its batch length and the data point
 * type.
 */
public class DataCollectInit {
    final String appKey;
    final boolean enablePost;
    final int length;
    final Class<? extends DataPointWrapper> wrapperClass;
    boolean debug;

    public DataCollectInit(String appKey, boolean enablePost, int length, Class<? extends DataPointWrapper> wrapperClass) {
        this.appKey = appKey;
        this.enablePost = enablePost;
        this.length = length;
        this.wrapperClass = wrapperClass;
    }

    public DataCollectInit debug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
