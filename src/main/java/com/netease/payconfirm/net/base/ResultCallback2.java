package com.netease.payconfirm.net.base;

public interface ResultCallback2<T> {
    void onResult(Result2<T> result);
}
