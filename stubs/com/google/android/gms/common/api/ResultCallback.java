// Stand-in for Google Play services sign-in (com.google.android.gms), which Maven Central does not serve: the callers' members only.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
