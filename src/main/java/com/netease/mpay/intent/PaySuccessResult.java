/*
 * Result code 1018 with an empty bundle; receivers tell it apart only by its code.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The scanned order was paid; carries no data.
 */
public class PaySuccessResult extends ActivityResult {
    public PaySuccessResult() {
        super(1018);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
