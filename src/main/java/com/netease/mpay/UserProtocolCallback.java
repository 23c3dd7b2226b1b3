/*
 * Lets the host keep a user's protocol consent by uid and choose to show the protocol itself.
 */
package com.netease.mpay;

import android.app.Activity;

/** The host's own user-protocol handling. */
public interface UserProtocolCallback {
    void saveConfirmByUid(String uid);

    /** True when the host showed the protocol itself. */
    boolean showProtocol(Activity activity, boolean global);
}
