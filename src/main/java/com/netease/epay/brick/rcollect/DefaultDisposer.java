/*
 * Base disposer that stores the latest list of matched patterns and ignores raw events.
 */
package com.netease.epay.brick.rcollect;

import java.util.List;

public class DefaultDisposer implements IDisposer {
    protected List<String> foundCareList;
    @Override
    public void foundCareList(List<String> list) {
        // Keeps the list reference; each call replaces the previous one.
        this.foundCareList = list;
    }

    @Override
    public void dispose(String info, Object scene) {

    }
}
