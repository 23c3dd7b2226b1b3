package com.valtetor.cloud.bridge.netease;

public final class R {

    private R() {
    }
}
