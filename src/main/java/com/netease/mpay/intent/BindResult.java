/*
 * Result code 1016 with an empty bundle; OrderIndexResult reuses it, so both arrive alike.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The scanned order's account was bound (the order-index pay page ended); carries no data.
 */
public class BindResult extends ActivityResult {
    public BindResult() {
        super(1016);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
