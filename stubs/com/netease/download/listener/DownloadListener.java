/*
 * Stand-in for the listener interface of the older Orbit download SDK (com.netease.download), which
 * no registry serves: the two callbacks that DownloadCompat forwards and PluginOrbit implements.
 */
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onProgress(JSONObject progress);

    void onFinish(JSONObject result);
}
