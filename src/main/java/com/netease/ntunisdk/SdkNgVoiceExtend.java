/*
 * Bridges a game's JSON-string calls to a voice SDK manager and turns that manager's results back
 * into JSON messages. Each call reaches extendFunc as a JSON object whose methodId picks one
 * branch. That branch reads its arguments with opt getters, so missing keys become "" or 0, and
 * forwards them to the single NgVoiceManager held in mVoiceManager. Settings go into static
 * NgVoiceSettings fields through ngVoiceInit and ngVoiceSetProp, so they are shared by everything
 * that reads that class. Results come back at once, later through inline callbacks, or through the
 * inner Callback class, each sent with extendFuncCall as a JSON object carrying methodId and
 * usually result. init, or the ngVoiceInit branch, must create the manager before the other
 * branches run.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.SpeechToTextCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account, order and manager hooks of SdkBase do nothing here; the voice work lives in
 * extendFunc and in the Callback listener.
 */
public class SdkNgVoiceExtend extends SdkBase {

    private static final String TAG = "NGV#SdkNgVoiceExtend";
    /**
     * Set by init, or lazily by the ngVoiceInit branch, and null until then, which is why the
     * activity-result and permission forwarders check it first.
     */
    private NgVoiceManager mVoiceManager;

    public SdkNgVoiceExtend(Context activity) {
        super(activity);
        // Both INNER_MODE flags are set to 1 in the constructor, so they are in place before init
        // runs.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init");
        L.setDebug(UniSdkUtils.isDebug);
        // getInstance supplies the manager for myCtx, and registering a fresh Callback routes the
        // manager's listener events into the extendFuncCall replies built in Callback.
        mVoiceManager = NgVoiceManager.getInstance(myCtx);
        mVoiceManager.setCallback(new Callback());

        // Init reports code 0 at once; no server URL or user is configured here, which is left to
        // the ngVoiceInit and ngVoiceSetProp calls.
        listener.finishInit(0);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getChannel() {
        return "ngvoice_extend";
    }

    @Override
    public String getLoginUid() {
        // Returns the UIN property only after login and an empty string otherwise, while
        // getLoginSession uses "not_login" as its placeholder.
        if (hasLogin()) {
            return getPropStr("UIN");
        }
        return "";
    }

    @Override
    public String getSDKVersion() {
        return "1.2.8";
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getUniSDKVersion() {
        return "1.2.8";
    }


    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }


    @Override
    public void upLoadUserInfo() {

    }


    @Override
    public void openManager() {
    }


    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results can arrive before init has created the manager, so they are dropped
        // while it is null.
        if (mVoiceManager != null) {
            mVoiceManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mVoiceManager != null) {
            mVoiceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void doSepcialConfigVal(JSONObject jsonObject) {
        // Asks the base class's doConfigVal to handle the SERVER_PATH key of the config JSON; the
        // ngVoiceInit branch reads the SERVER_PATH property as its last fallback URL.
        doConfigVal(jsonObject, "SERVER_PATH");
    }



    /**
     * Dispatches on methodId through a chain of equality checks, and the first match runs and
     * returns. An unknown methodId does nothing, and a param that is not valid JSON is caught by
     * the outer catch, so the caller gets no reply. Some branches answer at once through
     * backFuncCall or extendFuncCall, inline callbacks answer later, and the recording, playback
     * and voice-match branches send nothing themselves.
     */
    @Override
    public void extendFunc(String param) {
        UniSdkUtils.d(TAG, "extendFunc: " + param);
        try {
            JSONObject jo = new JSONObject(param);
            String methodId = jo.optString("methodId");
            //录制音频
            if ("ntStartRecord".equals(methodId)) {
                String voiceFileName = jo.optString("voiceFileName");
                String decibelString = jo.optString("enableDecibelCallback");
                String durationString = jo.optString("decibelCallbackInterval");
                // The defaults are decibel 0 and interval 1. Both parses share one try, so a bad
                // first value skips the second: "x" with "500" leaves decibel 0 and interval 1,
                // while "1" with "x" gives decibel 1 and interval 1.
                int decibel = 0;
                int interval = 1;
                try {
                    if (!TextUtils.isEmpty(decibelString)) {
                        decibel = Integer.parseInt(decibelString);
                    }
                    if (!TextUtils.isEmpty(durationString)) {
                        interval = Integer.parseInt(durationString);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // This branch sends no reply of its own; Callback.onRecordFinish and
                // onRecordVolumeData are the listener methods that report recording.
                mVoiceManager.ntStartRecord(voiceFileName, decibel, interval);
                return;
            }

            if ("ntStopRecord".equals(methodId)) {
                mVoiceManager.ntStopRecord();
                return;
            }

            if ("ntCancelRecord".equals(methodId)) {
                mVoiceManager.ntCancelRecord();
                return;
            }


            if ("ntUploadVoiceFile".equals(methodId)) {
                String filePath = jo.optString("filePath");
                // Callback.onUploadFinish is the listener method that reports an upload, with its
                // filePath and key.
                mVoiceManager.ntUploadVoiceFile(filePath);
                return;
            }

            if ("ntDownloadVoiceFile".equals(methodId)) {
                String key = jo.optString("key");
                String voiceFileName = jo.optString("voiceFileName");
                mVoiceManager.ntDownloadVoiceFile(key, voiceFileName);
                return;
            }

            if ("ntGetTranslation".equals(methodId)) {
                String key = jo.optString("key");
                mVoiceManager.ntGetTranslation(key);
                return;
            }

            if ("ntStartPlayback".equals(methodId)) {
                String voiceFilePath = jo.optString("voiceFilePath");
                // A missing seekTo reads as 0 through optInt.
                int seekTo = jo.optInt("seekTo");
                mVoiceManager.ntStartPlayback(voiceFilePath, seekTo);
                return;
            }

            if ("ntStopPlayback".equals(methodId)) {
                String voiceFilePath = jo.optString("voiceFilePath");
                mVoiceManager.ntStopPlayback(voiceFilePath);
                return;
            }

            if ("ntPausePlayback".equals(methodId)) {
                String voiceFilePath = jo.optString("voiceFilePath");
                mVoiceManager.ntPausePlayback(voiceFilePath);
                return;
            }

            if ("ntResumePlayback".equals(methodId)) {
                String voiceFilePath = jo.optString("voiceFilePath");
                mVoiceManager.ntResumePlayback(voiceFilePath);
                return;
            }

            if ("ntClearVoiceCache".equals(methodId)) {
                long time = jo.optLong("time");
                mVoiceManager.ntClearVoiceCache(time);
                return;
            }

            if ("ntSetPlaybackVolume".equals(methodId)) {
                String voiceFilePath = jo.optString("voiceFilePath");
                int volume = jo.optInt("volume");
                // The caller sends volume as a percentage and the manager gets a fraction: 50
                // becomes 0.5f and 100 becomes 1.0f. Dividing by the float 100f keeps 33 as 0.33f
                // instead of integer 0.
                mVoiceManager.ntSetVolume(voiceFilePath, volume / 100f);
                return;
            }

            if ("ntSetSeekTo".equals(methodId)) {
                String voiceFilePath = jo.optString("voiceFilePath");
                int seekTo = jo.optInt("seekTo");
                mVoiceManager.ntSeekTo(voiceFilePath, seekTo);
                return;
            }

            if ("ntGetVoiceAmplitude".equals(methodId)) {
                try {
                    // Answered at once, and unlike the other replies the result is a bare number
                    // rather than an object, e.g.
                    // {"methodId":"ntGetVoiceAmplitude","result":0.42}.
                    float amplitude = mVoiceManager.ntGetVoiceAmplitude();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("methodId", "ntGetVoiceAmplitude");
                    jsonObject.put("result", (double) amplitude);

                    extendFuncCall(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            if ("hasPermissions".equals(methodId)) {
                // Permission state is read synchronously and replied to immediately as
                // result.success.
                boolean hasPermissions = mVoiceManager.hasPermissions();
                JSONObject jsonObject = new JSONObject();
                JSONObject json = new JSONObject();
                try {
                    json.put("success", hasPermissions);
                    jsonObject.put("methodId", "hasPermissions");
                    jsonObject.put("result", json);
                    extendFuncCall(jsonObject.toString());
                } catch (Exception e) {

                }
                return;
            }

            if ("requestPermissions".equals(methodId)) {
                // Tip settings are copied from the global SdkMgr properties into static
                // NgVoiceSettings fields before the request, so they must be set on SdkMgr
                // beforehand. The enable flag is only ever raised to 1 here, never lowered, while
                // both tip texts are overwritten on every call. Callback.onRequestPermissions is
                // the listener that reports the outcome.
                if ("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))) {
                    NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                }
                NgVoiceSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_NGVOICE_PERMISSION_TIPS");
                NgVoiceSettings.TIP_SETPERMISSIONINAPPSETTING = SdkMgr.getInst().getPropStr("TIP_SETPERMISSIONINAPPSETTING");

                mVoiceManager.requestPermissions();
                return;
            }

            if ("clear".equals(methodId)) {
                // clear is called on the class, not on mVoiceManager, and the reply reports
                // success true without checking any outcome.
                NgVoiceManager.clear();
                JSONObject jsonObject = new JSONObject();
                JSONObject json = new JSONObject();
                try {
                    json.put("success", true);
                    jsonObject.put("methodId", "clear");
                    jsonObject.put("result", json);
                    extendFuncCall(jsonObject.toString());
                } catch (Exception e) {

                }
                return;
            }


            if ("ngVoiceInit".equals(methodId)) {
                // Creates the manager if init has not, so ngVoiceInit can be the first call made.
                if (mVoiceManager == null) {
                    mVoiceManager = NgVoiceManager.getInstance(myCtx);
                    mVoiceManager.setCallback(new Callback());
                }
                String url = jo.optString("url");
                String useragent = jo.optString("useragent");
                String uid = jo.optString("uid");

                // The server URL falls back in order: the "url" key, then a "SERVER_PATH" key in
                // the same JSON, then the SERVER_PATH property from config. For example,
                // {"SERVER_PATH":"a"} with no "url" uses "a".
                if (TextUtils.isEmpty(url)) {
                    url = jo.optString("SERVER_PATH");
                }
                if (TextUtils.isEmpty(url)) {
                    url = getPropStr("SERVER_PATH");
                }
                UniSdkUtils.d(TAG, "SERVER_PATH:" + getPropStr("SERVER_PATH"));
                //最终获取的UA
                String finalAgent = "";
                if (TextUtils.isEmpty(useragent)) {
                    finalAgent = jo.optString("USER_AGENT");
                } else {
                    finalAgent = useragent;
                }

                UniSdkUtils.d(TAG, "NgVoiceSettings.url:" + url);
                // Unlike ngVoiceSetProp, these three static settings are overwritten even when
                // empty, so an ngVoiceInit without uid clears a uid set earlier.
                NgVoiceSettings.url = url;
                NgVoiceSettings.useragent = finalAgent;
                NgVoiceSettings.uid = uid;

                UniSdkUtils.d(TAG, "NgVoiceSettings.finish init:" + NgVoiceSettings.settingToString());
                // Replies success true once the settings are stored; the values themselves are not
                // checked.
                backFuncCall("ngVoiceInit", true);
                return;
            }

            if ("ngVoiceSetProp".equals(methodId)) {
                String uid = jo.optString("USERINFO_UID");
                String host = jo.optString("SERVER_HOST");
                String url = jo.optString("SERVER_PATH");
                String tousers = jo.optString("SERVER_TOUSER");
                String keep_type = jo.optString("KEEP_TYPE");
                String useragent = jo.optString("USER_AGENT");
                String lang = jo.optString("LANGUAGE");
                String local_path = jo.optString("LOCAL_PATH");
                int use_AMRWB = jo.optInt("USE_AMRWB");

                // Each setting is overwritten only when a non-empty value is given, so keys left
                // out of the JSON keep their earlier values.
                if (!TextUtils.isEmpty(uid)) {
                    NgVoiceSettings.uid = uid;
                }

                // Durations arrive in seconds and are stored in milliseconds, truncated: 1.5
                // becomes 1500 and 0.0004 becomes 0. has() guards the key, but a present
                // non-numeric value makes optDouble return NaN, which casts to 0.
                if (jo.has("MAX_DURATION")) {
                    NgVoiceSettings.maxDuration = (int) (jo.optDouble("MAX_DURATION") * 1000);
                }

                if (jo.has("MIN_DURATION")) {
                    NgVoiceSettings.minDuration = (int) (jo.optDouble("MIN_DURATION") * 1000);
                }

                if (!TextUtils.isEmpty(host)) {
                    NgVoiceSettings.host = host;
                }
                if (!TextUtils.isEmpty(tousers)) {
                    NgVoiceSettings.tousers = tousers;
                }
                if (!TextUtils.isEmpty(keep_type)) {
                    NgVoiceSettings.keep_type = keep_type;
                }
                if (!TextUtils.isEmpty(url)) {
                    NgVoiceSettings.url = url;
                }
                if (!TextUtils.isEmpty(useragent)) {
                    NgVoiceSettings.useragent = useragent;
                }
                if (!TextUtils.isEmpty(lang)) {
                    NgVoiceSettings.lang = lang;
                }
                if (!TextUtils.isEmpty(local_path)) {
                    NgVoiceSettings.local_path = local_path;
                }
                // A missing or zero USE_AMRWB leaves the setting unchanged, so this call cannot
                // set it to 0.
                if (use_AMRWB != 0) {
                    NgVoiceSettings.use_AMRWB = use_AMRWB;
                }

                String supportMultiPlay = jo.optString("SUPPORT_MULTI_PLAY");
                // Only "1" turns multi-play on; any other value, including "0", leaves the current
                // setting, so this call never switches it off.
                if ("1".equals(supportMultiPlay)) {
                    NgVoiceSettings.supportMultiPlay = true;
                }

                UniSdkUtils.d(TAG, "NgVoiceSettings.finish setting:" + NgVoiceSettings.settingToString());
                backFuncCall("ngVoiceSetProp", true);
                return;
            }

            if ("textToSpeechAvailable".equals(methodId)) {
                // Both availability checks are answered at once, with the manager's boolean as
                // result.success.
                backFuncCall("textToSpeechAvailable", mVoiceManager.textToSpeechAvailable());
                return;
            }

            if ("speechToTextAvailable".equals(methodId)) {
                backFuncCall("speechToTextAvailable", mVoiceManager.speechToTextAvailable());
                return;
            }

            if ("textToSpeech".equals(methodId)) {
                String text = jo.optString("text");
                // Only exactly 1 requests a voice file; a missing key or any other number means
                // false.
                int needGenerateVoiceFileInt = jo.optInt("needGenerateVoiceFile");
                boolean needGenerateVoiceFile = false;
                if (needGenerateVoiceFileInt == 1) {
                    needGenerateVoiceFile = true;
                }
                // The reply is sent from inside the callback, whenever the manager calls onResult,
                // carrying the returned voiceFile and success true in each case.
                mVoiceManager.textToSpeech(text, needGenerateVoiceFile,
                        new TextToSpeechCallback() {
                            public void onResult(String voiceFile) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("success", true);
                                    jo.put("voiceFile", voiceFile);
                                    jsonObject.put("methodId", "textToSpeech");
                                    jsonObject.put("result", jo);

                                    extendFuncCall(jsonObject.toString());
                                } catch (Exception e) {

                                }
                            }
                        });
                return;
            }

            if ("speechToText".equals(methodId)) {
                mVoiceManager.speechToText(
                        new SpeechToTextCallback() {

                            public void onResult(List<String> texts) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("success", true);
                                    // texts goes in as a JSON array serialized to a string, not as
                                    // a nested array, so the caller must parse it again. A null
                                    // list makes getSpeechToText return null, and putting null
                                    // leaves the "texts" key out.
                                    jo.put("texts", getSpeechToText(texts));
                                    jsonObject.put("methodId", "speechToText");
                                    jsonObject.put("result", jo);

                                    extendFuncCall(jsonObject.toString());
                                } catch (Exception e) {

                                }
                            }
                        });

                return;
            }

            if ("setSpeechToTextLanguage".equals(methodId)) {
                String lan = jo.optString("lan");
                mVoiceManager.setSpeechToTextLanguage(lan);
                // Replies success true right after the language is handed to the manager.
                backFuncCall("setSpeechToTextLanguage", true);
                return;
            }

            if ("initVM".equals(methodId)) {
                String dev = jo.optString("token");
                // The "token" value is the setup argument; Callback.onVMInitFinish is the listener
                // that reports this module's init code.
                mVoiceManager.initVoiceMatchModule(dev);
                return;
            }

            if ("startRegister".equals(methodId)) {
                int id = jo.optInt("id");
                // The register and delete branches read the command id with optInt, so a missing
                // id becomes 0.
                mVoiceManager.startRegister(id);
                return;
            }

            if ("stopRegister".equals(methodId)) {
                mVoiceManager.stopRegister();
                return;
            }

            if ("startRecognize".equals(methodId)) {
                mVoiceManager.startRecognize();
                return;
            }

            if ("stopRecognize".equals(methodId)) {
                mVoiceManager.stopRecognize();
                return;
            }

            if ("deleteVoiceCmd".equals(methodId)) {
                int id = jo.optInt("id");
                mVoiceManager.delete(id);
                return;
            }

            if ("stopDecoder".equals(methodId)) {
                mVoiceManager.stopDecoder();
                return;
            }

            if ("setVMOption".equals(methodId)) {
                // The whole param string, methodId included, is passed on, so the manager reads
                // its own option keys from it.
                mVoiceManager.setOption(param);
                return;
            }

            if ("getCacheCmd".equals(methodId)) {
                Map<Integer, String> map = mVoiceManager.getCacheCmdFiles();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The reply uses methodId onGetCacheCmdFinish, not getCacheCmd. Each map entry
                    // becomes {"id":k,"path":...} in an array ordered by the map's key iteration;
                    // a null map sends the message with no result key, and an empty map sends an
                    // empty array.
                    jsonObject.put("methodId", "onGetCacheCmdFinish");
                    if (map != null) {
                        JSONArray jsonArray = new JSONArray();
                        for (int k : map.keySet()) {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("id", k);
                            jsonObject1.put("path", map.get(k));
                            jsonArray.put(jsonObject1);
                        }
                        jsonObject.put("result", jsonArray);
                    }
                    extendFuncCall(jsonObject.toString());
                } catch (Exception e) {

                }

                return;
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Returns the list as JSON array text, e.g. ["hello","world"] for two entries, or null when
     * the list is null.
     */
    private String getSpeechToText(List<String> texts) {
        if (texts == null) {
            return null;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String text : texts) {
                jsonArray.put(text);
            }
            return jsonArray.toString();
        }
    }

    /**
     * Builds the shared reply {"methodId":id,"result":{"success":flag}}; if building it throws,
     * the exception is swallowed and nothing is sent.
     */
    private void backFuncCall(String methodId, boolean isSuccess) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            jo.put("success", isSuccess);
            jsonObject.put("methodId", methodId);
            jsonObject.put("result", jo);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
        }
    }


    /**
     * A non-static inner class, so its methods can call the outer extendFuncCall; init and
     * ngVoiceInit each register a new instance on the manager. Each event becomes one JSON message
     * whose methodId is the event's method name, except onRecordVolumeData, which uses
     * decibelCallback.
     */
    class Callback implements NgVoiceCallback {

        public Callback() {
        }

        public void onRecordFinish(boolean isSuccess, String voiceFilePath, float duration, int errorCode,
                                   String errMsg) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                jo.put("success", isSuccess);
                jo.put("voiceFilePath", voiceFilePath);
                jo.put("duration", duration);
                jo.put("errorCode", errorCode);
                jo.put("errMsg", errMsg);
                jsonObject.put("methodId", "onRecordFinish");
                jsonObject.put("result", jo);

                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {

            }
        }


        public void onRecordVolumeData(String decibel, int duration) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                // Only the decibel value is forwarded, and it stays a JSON string, not a number.
                jo.put("decibel", decibel);
                jsonObject.put("methodId", "decibelCallback");
                jsonObject.put("result", jo);

                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {

            }
        }

        public void onUploadFinish(boolean success, String filePath, String key) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                jo.put("success", success);
                jo.put("filePath", filePath);
                jo.put("key", key);
                // Success maps to errorCode 0 and failure to errorCode 12 with a fixed message,
                // since this listener method receives no failure code of its own.
                if (success == true) {
                    jo.put("errorCode", 0);
                } else {
                    jo.put("errorCode", 12);
                    jo.put("errMsg", "上传失败");
                }

                jsonObject.put("methodId", "onUploadFinish");
                jsonObject.put("result", jo);

                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {
            }

        }

        @Override
        public void onTranslateFinish(String key, String translatedText) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                // Unlike most replies this one has no success field; the caller tells the result
                // from errorCode, 0 or 12.
                jo.put("key", key);
                jo.put("translatedText", translatedText);
                UniSdkUtils.i(TAG, "translatedText:" + translatedText);
                if (TextUtils.isEmpty(translatedText))//转换的内容为空，需要告诉客户端失败
                {
                    jo.put("errorCode", 12);
                    jo.put("errMsg", "转换失败，内容为空");
                } else {
                    jo.put("errorCode", 0);
                }
                jsonObject.put("methodId", "onTranslateFinish");
                jsonObject.put("result", jo);

                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {

            }
        }

        public void onDownloadFinish(boolean success, String key, String voiceFilePath) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            UniSdkUtils.d(TAG, "success:" + success);
            UniSdkUtils.d(TAG, "voiceFilePath:" + voiceFilePath);
            try {
                jo.put("success", success);
                jo.put("key", key);
                // On failure the voiceFilePath field is sent empty, while the raw value, which
                // then carries a status such as "404", moves into errMsg.
                if (success) {
                    jo.put("voiceFilePath", voiceFilePath);
                } else {
                    jo.put("voiceFilePath", "");
                }
                if (success == true) {
                    jo.put("errorCode", 0);
                } else {
                    // 当“voiceFilePath”为“404”时，需返回errorCode 2
                    // 当“voiceFilePath”为“400”时，需返回errorCode 1
                    // 其他异常情况，需返回errorCode 12
                    if ("404".equals(voiceFilePath)) {
                        jo.put("errorCode", 2);
                        jo.put("errMsg", voiceFilePath);
                    } else if ("400".equals(voiceFilePath)) {
                        jo.put("errorCode", 1);
                        jo.put("errMsg", voiceFilePath);
                    } else {
                        jo.put("errorCode", 12);
                        jo.put("errMsg", voiceFilePath);
                    }
                }
                jsonObject.put("methodId", "onDownloadFinish");
                jsonObject.put("result", jo);

                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {

            }
        }

        public void onPlaybackFinish(boolean isSuccess, String voiceFilePath, int errorCode) {
            UniSdkUtils.d(TAG, "onPlaybackFinish,voiceFilePath = " + voiceFilePath);
            JSONObject jsonObject = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                jo.put("success", isSuccess);
                jo.put("voiceFilePath", voiceFilePath);

                if (isSuccess == true) {
                    jo.put("errorCode", 0);
                } else {
                    // A failure keeps the manager's own code unless it is 0, which would read as
                    // success, so that becomes 12: failure with code 3 sends 3, and failure with 0
                    // sends 12.
                    jo.put("errorCode", errorCode == 0 ? 12 : errorCode);
                    jo.put("errMsg", "播放失败");
                }
                jsonObject.put("methodId", "onPlaybackFinish");
                jsonObject.put("result", jo);

                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {

            }
        }


        public void onRequestPermissions(boolean isSuccess) {
            // The permission outcome uses the shared success-only reply shape, under methodId
            // onRequestPermissions.
            backFuncCall("onRequestPermissions", isSuccess);
        }


        @Override
        public void onVMInitFinish(int code) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jo = new JSONObject();
                // The voice-match listener methods pass the manager's code through unchanged and
                // add no success flag.
                jo.put("code", code);
                jsonObject.put("methodId", "onVMInitFinish");
                jsonObject.put("result", jo);
                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {
            }
        }

        @Override
        public void onVMRegisterFinish(int code) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("methodId", "onVMRegisterFinish");
                JSONObject jo = new JSONObject();
                jo.put("code", code);
                jsonObject.put("result", jo);
                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {
            }
        }

        @Override
        public void onVMRecognizeFinish(int code, int id) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jo = new JSONObject();
                jo.put("code", code);
                // id is sent next to code exactly as the manager passed it, so the caller can
                // match the result to a registered command id.
                jo.put("id", id);
                jsonObject.put("methodId", "onVMRecognizeFinish");
                jsonObject.put("result", jo);
                extendFuncCall(jsonObject.toString());
                UniSdkUtils.d(TAG, "extendFuncCall: " + jsonObject.toString());
            } catch (Exception e) {
            }
        }
    }

}
