/*
 * Result code 1015 with an empty bundle; receivers tell it apart only by its code.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The page finished but has no data to hand back.
 */
public class NoDataResult extends ActivityResult {
    public NoDataResult() {
        super(1015);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
