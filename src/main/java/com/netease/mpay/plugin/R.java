package com.netease.mpay.plugin;

public final class R {
    private R() { }
}
