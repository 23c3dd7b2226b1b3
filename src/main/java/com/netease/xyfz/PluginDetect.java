/*
 * Forwards detection requests from the game to the NtUniSdk manager and does nothing in any
 * Activity lifecycle hook. Both request methods build a JSON object with a "methodId" naming the
 * SDK method and a "detect_model" payload, then pass it as a string to ntExtendFunc. JSON errors
 * are printed and swallowed, so callers get no failure signal.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDetect implements IPlugin
{
    public static final String TAG = "PluginDetect";
    public PluginDetect(){}

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {}

    @Override
    public void onDestroy(Activity act) {}

    @Override
    public void onStart(Activity act) {}

    @Override
    public void onStop(Activity act) {}

    @Override
    public void onRestart(Activity act) {}

    @Override
    public void onPause(Activity act) {}

    @Override
    public void onResume(Activity act) {}

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {}

    @Override
    public void onSaveInstanceState(Activity act, Bundle outState) {}

    @Override
    public void onBackPressed(Activity act) {}

    @Override
    public void onConfigurationChanged(Activity act, Configuration newConfig) {}

    @Override
    public void onNewIntent(Activity act, Intent intent) {}

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public String getName()
    {
        // The plugin reports itself under this fixed name.
        return "Detect";
    }

    /**
     * The argument is ignored; every call sends the same properties, group_id "0" and oversea "0",
     * both as strings.
     */
    public void preset(JSONArray data) {
        try
        {
            Log.d(TAG, "[detect.preset] detectSetProps start");

            JSONObject detectData = new JSONObject();
            detectData.put("group_id", "0");
            detectData.put("oversea", "0");
            Log.d(TAG, "[detect.preset] detectSetProps data = " + detectData.toString());

            JSONObject extendData = new JSONObject();
            extendData.put("methodId", "detectSetProps");
            // The payload is stored as a serialized string rather than a nested object, so the
            // receiver must parse it a second time.
            extendData.put("detect_model", detectData.toString());
            SdkMgr.getInst().ntExtendFunc(extendData.toString());

            Log.d(TAG, "[detect.preset] detectSetProps end");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the first element of data is used and it must be a JSONObject; an empty array or a
     * non-object there throws JSONException, which is caught, so nothing is sent. A null array
     * throws an uncaught NullPointerException.
     */
    public void upload(JSONArray data) {
        try
        {
            Log.d(TAG, "[detect.upload] detectDiagnose start");

            // 获取原始参数
            JSONObject detectData = data.getJSONObject(0);

            Log.d(TAG, "[detect.upload] detectDiagnose data = " + detectData.toString());
            JSONObject extendData = new JSONObject();
            extendData.put("methodId", "detectDiagnose");
            extendData.put("detect_model", detectData.toString());
            SdkMgr.getInst().ntExtendFunc(extendData.toString());

            Log.d(TAG, "[detect.upload] detectDiagnose end");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
