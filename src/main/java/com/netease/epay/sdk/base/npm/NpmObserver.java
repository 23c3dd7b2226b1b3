/*
 * Receives NpmInfo for requests whose URL contains a focus entry, where "*" matches every request.
 */
package com.netease.epay.sdk.base.npm;

import java.util.List;

/**
 * Told of the timings of the requests whose URL contains one of its focus texts ("*": all).
 */
public interface NpmObserver {
    List<String> focusUrls();

    void onNpmInfo(NpmInfo npmInfo);
}
