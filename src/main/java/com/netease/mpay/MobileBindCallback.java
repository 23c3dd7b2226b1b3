/*
 * Declares the single callback that ends mobile binding and hands back the User as it now stands.
 */
package com.netease.mpay;

/** End of the mobile-binding flow, with the user as it now stands. */
public interface MobileBindCallback {
    void onFinish(User user);
}
