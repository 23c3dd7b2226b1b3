/*
 * Reports a user-center page's failure code, its closing, and the realname state it saw.
 */
package com.netease.mpay;

/** Events of a user-center entry page. */
public interface UCEntryCallback {
    void onFailure(int code);

    void onClose();

    /**
     * Both arguments are boxed types, so they can be null, and receivers must check them before
     * unboxing.
     */
    void onRealnameStatus(Boolean realnameSet, Integer realnameVerifyStatus);
}
