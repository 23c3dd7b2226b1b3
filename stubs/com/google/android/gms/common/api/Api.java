// Stand-in for Google Play services sign-in (com.google.android.gms), which Maven Central does not serve: the callers' members only.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
