// Stand-in for Google Play services sign-in (com.google.android.gms), which Maven Central does not serve: the callers' members only.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private String serverAuthCode;

    public String getServerAuthCode() {
        // Always null here, since nothing sets it; Play services gives the code when one was
        // requested.
        return serverAuthCode;
    }
}
