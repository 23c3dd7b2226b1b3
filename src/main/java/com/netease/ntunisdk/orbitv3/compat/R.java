package com.netease.ntunisdk.orbitv3.compat;

public final class R {
    private R() {

    }
}
