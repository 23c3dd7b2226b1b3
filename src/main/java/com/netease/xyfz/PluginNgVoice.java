/*
 * Drives voice recording, upload, speech-to-text and playback by sending JSON commands, each
 * tagged with a methodId, to the SDK's ntExtendFunc. The SDK's asynchronous answers come back
 * through onExtendFuncCall, which sets the inited and hasPermission flags or runs the matching
 * finish handler. A recording goes start, onRecordFinish, upload, onUploadFinish, translate,
 * onTranslateFinish; playback goes play, an optional download, onDownloadFinish, onPlaybackFinish.
 * Each step reports to JavaScript through the plugin registered as Egret. onCreate must run before
 * any command because it sets the activity and the voice cache, and recording also waits for a
 * successful ngVoiceInit answer.
 */
package com.netease.xyfz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginNgVoice implements IPlugin {
    public static final String TAG = "PluginNgVoice";

    /**
     * Maps a message key to a local file path. It is filled only by successful downloads and never
     * emptied, so replaying a key after one successful download skips the network.
     */
    private HashMap<String, String> voiceCache;
    /**
     * Duration of the most recent successful recording, attached to the next sendVoice message in
     * onTranslateFinish.
     */
    private float lastDuration;
    /**
     * Set when playback starts and by a successful playback-finish callback; stopVoice does
     * nothing while it is null.
     */
    private String lastFile;
    /**
     * The activity passed to onCreate, cast to Dhh5Client, so attaching this plugin to any other
     * activity type throws ClassCastException there; it is used to look up the Egret plugin.
     */
    private Dhh5Client context;

    private void startRecord() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntStartRecord");
            jsonObject.put("voiceFileName","");
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRecord() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntStopRecord");
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void canelRecord() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntCancelRecord");
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes true only through a successful hasPermissions answer and is never reset; until then
     * start asks the SDK for permissions, and end and cancel are ignored.
     */
    private boolean hasPermission;
    public void doRecordCmd(String cmd) {
        // inited is set only by a successful ngVoiceInit answer, so setVoiceInit must have
        // completed before recording works; commands sent before that are logged and dropped.
        if (!inited) {
            Log.e(TAG, "not inited");
            return;
        }

        // cmd must not be null; any command other than start, end or cancel is ignored.
        if (cmd.equals("start")) {
            if (hasPermission) {
                this.startRecord();
            } else {
                // This path does not record: onRequestPermissionsResult re-queries the permission
                // after the permission flow, and the caller has to send start again.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "requestPermissions");
                    SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (cmd.equals("end")) {
            if (hasPermission) {
                this.stopRecord();
            }
        } else if(cmd.equals("cancel")){
            if (hasPermission) {
                this.canelRecord();
            }
        }
    }

    public void playVoice(String filePath) {
        // Stored so that stopVoice can name the file that is currently playing.
        lastFile = filePath;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntStartPlayback");
            jsonObject.put("voiceFilePath", filePath);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void stopVoice() {
        // Before the first play there is nothing to stop, so no command is sent.
        if (lastFile == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntStopPlayback");
            jsonObject.put("voiceFilePath", lastFile);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void downloadVoice(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntDownloadVoiceFile");
            jsonObject.put("key", key);
            // The file name is left empty; the downloaded file's path comes back in
            // onDownloadFinish.
            jsonObject.put("voiceFileName", "");
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key the user last asked to play, or empty after a stop or a finished playback.
     * onDownloadFinish plays a download only if its key still matches, so a later play or a stop
     * turns an earlier pending download into a cache fill.
     */
    private String currPlaying;
    public void doVoiceCmd(String cmd, String key) {
        if (cmd.equals("play")) {
            // A cached key plays at once; otherwise the download is requested and currPlaying is
            // set so that the finish handler can play the file when it arrives.
            if (voiceCache.containsKey(key)) {
                currPlaying = key;
                this.playVoice(voiceCache.get(key));
            } else {
                this.downloadVoice(key);
                currPlaying = key;
            }
        } else if (cmd.equals("stop")) {
            this.stopVoice();
            currPlaying = "";
        }
    }

    private boolean inited;
    @Override
    public void onCreate(final Activity activity, Bundle bundle) {
        this.context = (Dhh5Client)activity;
        this.voiceCache = new HashMap<String, String>();
        // Resets inited, so a recreated activity needs a new ngVoiceInit answer before recording
        // works.
        this.inited = false;

        // 延迟 10 秒再查询录音权限
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                queryPermission();
            }
        }, 10000);
        
    }
    private void queryPermission() {
        try {
            JSONObject ext_in = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "hasPermissions");
            // If the SDK instance is not available yet, the query is skipped and nothing
            // reschedules it; hasPermission stays false until a later permission result triggers
            // another query.
            if (SdkMgr.getInst() != null) {
                SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void setVoiceProp(JSONObject prop) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ngVoiceSetProp");
            jsonObject.put("SERVER_PATH", prop.getString("SERVER_PATH"));// 服务器路径
            jsonObject.put("USER_AGENT", "g123"); // 用户域名
            jsonObject.put("SERVER_HOST", prop.getString("SERVER_HOST"));// 语音服务器端host
            // MIN_DURATION defaults to the string 0.5 and is overwritten below when prop supplies
            // its own value; SERVER_PATH, SERVER_HOST and MAX_DURATION are required, and a missing
            // one throws before anything is sent.
            jsonObject.put("MIN_DURATION", "0.5"); // 录音最短 时间
            jsonObject.put("MAX_DURATION", prop.getString("MAX_DURATION")); // 录音最长 时间
            
            
            if(prop.has("MIN_DURATION"))
                jsonObject.put("MIN_DURATION", prop.getString("MIN_DURATION"));
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void setVoiceInit(JSONObject prop) {
        JSONObject jsonObject = new JSONObject();
        try {
            // uid and url are both required; if either is missing, the JSONException is caught, no
            // ngVoiceInit is sent and inited stays false.
            String uid = prop.getString("uid");
            String url = prop.getString("url");
            jsonObject.put("methodId", "ngVoiceInit");
            jsonObject.put("uid", uid);
            jsonObject.put("url", url);
            jsonObject.put("useragent", "g123"); // 用户域名
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean onExtendFuncCall(JSONObject param)
    {
        try {

            // Returns false only for a methodId this plugin does not know, which lets the caller
            // route it elsewhere; a known methodId returns true even when reading its result
            // throws and the exception is caught.
            String methodId = param.optString("methodId");

            if (methodId.equals("hasPermissions")) {
                JSONObject jsonObject = param.getJSONObject("result");
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    hasPermission = true;
                }
            } else if (methodId.equals("ngVoiceInit")) {
                JSONObject jsonObject = param.getJSONObject("result");
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    inited = true;
                }
            } else if (methodId.equals("onRecordFinish")) {
                JSONObject jsonObject = param.getJSONObject("result");
                // voiceFilePath, errMsg and errorCode are optional and default to an empty string,
                // an empty string and 0; a missing success or duration throws, and the handler is
                // skipped.
                this.onRecordFinish(jsonObject.getBoolean("success")
                        , jsonObject.has("voiceFilePath") ? jsonObject.getString("voiceFilePath") : ""
                        , (float) jsonObject.getDouble("duration")
                        , jsonObject.has("errMsg") ? jsonObject.getString("errMsg") : ""
                        , jsonObject.has("errorCode") ? jsonObject.getInt("errorCode") : 0);
            } else if (methodId.equals("onUploadFinish")) {
                JSONObject jsonObject = param.getJSONObject("result");
                // success and filePath are required; a missing key becomes an empty string, which
                // is still passed to translate on success.
                this.onUploadFinish(jsonObject.getBoolean("success")
                        , jsonObject.getString("filePath")
                        , jsonObject.optString("key"));
            } else if (methodId.equals("onTranslateFinish")) {
                JSONObject jsonObject = param.getJSONObject("result");
                this.onTranslateFinish(jsonObject.getString("key"), jsonObject.getString("translatedText"));
            } else if (methodId.equals("onPlaybackFinish")) {
                JSONObject jsonObject = param.getJSONObject("result");
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // On success the SDK's reported path replaces lastFile before the handler
                    // runs; a failed playback leaves lastFile unchanged.
                    lastFile = jsonObject.getString("voiceFilePath");
                }
                this.onPlaybackFinish(success);
            } else if (methodId.equals("onDownloadFinish")) {
                JSONObject jsonObject = param.getJSONObject("result");
                this.onDownloadFinish(jsonObject.getBoolean("success"), jsonObject.getString("key"), jsonObject.getString("voiceFilePath"));
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
       
        return true;
    }

    @Override
    public String getName() {
        return "NgVoice";
    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {

    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration configuration) {

    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle bundle) {

    }

    @Override
    public void onBackPressed(Activity context) {

    }
    
    /**
     * 权限请求回调
     * @param requestCode 请求码
     * @param permissions 申请的权限列表
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Starts a fresh hasPermissions query only when the result list contains RECORD_AUDIO,
        // whatever grantResults says, and not at all once permission is already known; the answer
        // comes back asynchronously.
        if (!hasPermission) {
            for(int i = 0; i < permissions.length; i++) {
                if(permissions[i].equals(Manifest.permission.RECORD_AUDIO)){
                    queryPermission();
                    break;
                }
            }
        }
    }

    public void onDownloadFinish(boolean success, String key, String voiceFilePath) {
        if (success) {
            // The file is cached even when the user has moved on, so a later play of the same key
            // needs no download.
            voiceCache.put(key, voiceFilePath);
            if (currPlaying.equals(key)) {
                playVoice(voiceFilePath);
            }
        }
    }
    public void onPlaybackFinish(boolean success) {
        if (success) {
            // A failed playback keeps currPlaying and sends nothing to JavaScript.
            currPlaying = "";
            PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
        	egret.sendToJS("voicePlayFinish", "{}");
        }
    }
    private void upload(String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("methodId", "ntUploadVoiceFile");
            jsonObject.put("filePath", path);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void onRecordFinish(boolean success, String voiceFilePath, float duration, String errorMsg, int errorCode) {
        // Without a known permission the result is dropped entirely, and JavaScript gets no
        // getRecordCmdResult.
        if (!hasPermission) 
            return;
            
        JSONObject jsonObject = null;

        if(success){
            // The upload starts only on success and its answer returns as onUploadFinish, so a
            // successful recording produces two getRecordCmdResult messages: first with step
            // onRecordFinish, then with step onUploadFinish.
            this.upload(voiceFilePath);
            lastDuration = duration;
        }

        PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
        try {
            String desc = "";
            // Only errorCode 5 gets a description; every other failure is sent with an empty desc.
            if (errorCode == 5) {
                desc = "录音时间太短";
            }
            jsonObject = new JSONObject();
            jsonObject.put("result", success);
            jsonObject.put("desc", desc);
            jsonObject.put("step", "onRecordFinish");
            egret.sendToJS("getRecordCmdResult", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onTranslateFinish(String key, String translatedText){
        PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
        try {
            JSONObject j = new JSONObject();
            j.put("key", key);
            j.put("text", translatedText);
            // The duration is the one stored by the latest successful onRecordFinish, not one
            // looked up by key; it is widened from float to double for the JSON value.
            j.put("duration", (double) this.lastDuration);
            egret.sendToJS("sendVoice", j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    private void translate(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId","ntGetTranslation");
            jsonObject.put("key",key);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onUploadFinish(boolean success, String filePath, String key) {
        JSONObject jsonObject = null;

        if(success){
            // Translation is requested only on success, and its answer produces sendVoice through
            // onTranslateFinish; the upload result is reported to JavaScript either way.
            this.translate(key);
        }
        PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
        try {
            jsonObject = new JSONObject();
            jsonObject.put("result", success);
            jsonObject.put("step", "onUploadFinish");
            egret.sendToJS("getRecordCmdResult", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
