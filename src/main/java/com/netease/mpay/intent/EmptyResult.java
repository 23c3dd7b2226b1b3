/*
 * Result code 1005 with an empty bundle; receivers tell it apart only by its code.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * A page closed with no outcome to report; carries no data.
 */
public class EmptyResult extends ActivityResult {
    public EmptyResult() {
        super(1005);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
