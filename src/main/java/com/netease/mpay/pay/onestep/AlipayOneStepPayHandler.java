/*
 * Starts an Alipay open-auth task for deduction with the given sign params. The return scheme is
 * built from the current game id. It also has a helper that turns a Bundle into text for logging.
 */
package com.netease.mpay.pay.onestep;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.Logger2;
import com.netease.mpay.route.RouteLauncher;

import java.util.HashMap;
import java.util.Map;

public class AlipayOneStepPayHandler {

    private final Activity activity;

    public AlipayOneStepPayHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes one "key=>value" line per key, e.g. {a=1} gives "a=>1\n"; a null bundle gives the
     * text "null".
     */
    public static String bundleToString(Bundle bundle) {
        String result = "null";
        if (bundle != null) {
            StringBuilder sb = new StringBuilder();
            for (String key : bundle.keySet()) {
                sb.append(key).append("=>").append(bundle.get(key)).append("\n");
            }
            result = sb.toString();
        }
        return result;
    }

    public void startAuth(String sign_params, OpenAuthTask.Callback callback) {
        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("sign_params", sign_params);
        // The game id from RouteLauncher becomes the last path segment of the return scheme.
        String scheme = String.format("neteasempay://alpverify/%s", RouteLauncher.getGameId(activity));
        Logger2.log("AlipayOneStepPayHandler: scheme = " + scheme);
        // Sends the sign params inside extInfo under "sign_params", with BizType.Deduct and the
        // caller's callback.
        new OpenAuthTask(activity).execute(scheme, OpenAuthTask.BizType.Deduct, extInfo, callback, false);
    }
}
