/*
 * Stand-in for the Godlike share SDK (com.netease.godlikeshare), which no registry serves. Only the members
 * the app calls. Behaves as the real SDK does when the Godlike app is not installed: nothing is sent.
 */
package com.netease.godlikeshare;

import android.content.Intent;

public interface IGodLikeOpenApi {
    boolean registerApp(String appId);

    boolean isGLInstalled();

    boolean isGLSupportApi();

    boolean sendRequest(BaseReq req);

    boolean handleIntent(Intent intent, IGLAPIEventHandler handler);
}
