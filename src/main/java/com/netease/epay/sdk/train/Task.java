/*
 * Describes one server call for Train: the path, the body and the class the answer is parsed into.
 */
package com.netease.epay.sdk.train;

import org.json.JSONObject;

/**
 * One server call a Train runs: its path, its request body and the class of its answer.
 */
public abstract class Task<T> {

    /**
     * A path relative to the SDK's server, as passed to HttpClient.startRequest.
     */
    public abstract String url();

    public abstract JSONObject params();

    public abstract Class<T> responseClass();
}
