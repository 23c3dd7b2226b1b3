/*
 * Result code 1006 with an empty bundle; receivers tell it apart only by its code.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user cancelled the page; carries no data.
 */
public class CancelResult extends ActivityResult {
    public CancelResult() {
        super(1006);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
