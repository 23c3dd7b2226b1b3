/*
 * Single method through which the result of the realname check is delivered.
 */
package com.netease.mpay.aas.origin;

/**
 * Answer of the realname check before entering: error set, the server's code, its anti-addiction
 * mode and message.
 */
public interface RealnameCallback2 {
    void onResult(boolean error, int code, int aasMode, String msg);
}
