/*
 * Result code 1007 with an empty bundle; receivers tell it apart only by its code alone.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user closed the login window (or an outside app gave no answer); carries no data.
 */
public class CloseResult extends ActivityResult {
    public CloseResult() {
        super(1007);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
