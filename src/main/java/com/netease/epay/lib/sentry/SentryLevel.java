/*
 * The severity of an event, which Gson writes as the lowercase name given in each annotation.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

public enum SentryLevel {
    @SerializedName("debug") DEBUG,
    @SerializedName("info") INFO,
    @SerializedName("warning") WARNING,
    @SerializedName("error") ERROR,
    @SerializedName("fatal") FATAL
}
