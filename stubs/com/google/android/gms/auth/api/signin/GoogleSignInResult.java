// Stand-in for Google Play services sign-in (com.google.android.gms), which Maven Central does not serve: the callers' members only.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        // Judged by the account alone, not by the status as in Play services.
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
