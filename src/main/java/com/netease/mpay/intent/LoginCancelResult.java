/*
 * Result code 1003 with an empty bundle; the intent classes return it when the stored account is
 * gone.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user left the login (or a page that needs login) without logging in; carries no data.
 */
public class LoginCancelResult extends ActivityResult {
    public LoginCancelResult() {
        super(1003);
    }

    @Override
    void fillBundle(Bundle b) {
    }
}
