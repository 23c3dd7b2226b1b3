package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user left the scanned order's pay page without paying; carries no data.
 */
public class PayCancelResult extends ActivityResult {
    public PayCancelResult() {
        super(1017);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
