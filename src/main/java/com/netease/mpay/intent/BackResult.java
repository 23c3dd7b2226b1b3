/*
 * Result code 1008 with an empty bundle; receivers tell it apart only by its code.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user went back from the page; carries no data.
 */
public class BackResult extends ActivityResult {
    public BackResult() {
        super(1008);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
