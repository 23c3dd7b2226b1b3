// Stand-in for Google Play services sign-in (com.google.android.gms), which Maven Central does not serve: the callers' members only.
// Without Play services nothing is pending: the result callback is never called.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    public void setResultCallback(ResultCallback<? super R> callback) {
    }
}
