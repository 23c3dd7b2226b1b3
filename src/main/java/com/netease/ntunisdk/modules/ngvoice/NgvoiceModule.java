/*
 * Bridges a host SDK's JSON-string calls to the NgVoiceManager voice library and turns the
 * library's asynchronous callbacks back into JSON replies. extendFunc reads "methodId" from the
 * data string and dispatches on it. A few branches return a reply string at once through
 * backFuncCallSync, some send a reply through backFuncCall, and most leave the outcome to a later
 * NgVoiceCallback method. Each call whose data parses as JSON stores its callType and source in
 * two fields, and the callback methods address their replies with whatever those fields hold when
 * they fire. Settings are written into static fields of NgVoiceSettings, and microphone permission
 * is requested through a separate "permission" module whose answer arrives in
 * receiveOthersModulesMsg.
 */
package com.netease.ntunisdk.modules.ngvoice;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.SpeechToTextCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NgVoiceCallback so the voice manager can report record, upload, download, translate,
 * playback and voice-match results back to this module.
 */
public class NgvoiceModule extends BaseModules implements NgVoiceCallback {

    /**
     * Obtained once in the constructor and used by every dispatch branch in extendFunc except
     * clear, which calls the static NgVoiceManager.clear().
     */
    private NgVoiceManager mVoiceManager;

    private static final String VERSION = NgvoiceConst.VERSION;

    /**
     * Reply target for the asynchronous callbacks and the error path; overwritten by each parsed
     * call, so a callback that fires after a newer call is routed to the newer caller. Both stay
     * null until the first call whose data parses.
     */
    private String lastCallType;
    private String lastSource;

    public NgvoiceModule(Context context, IModulesCall call) {
        super(context, call);
        // Sets the voice library's debug logging from the module's debug flag before the manager
        // is obtained.
        L.setDebug(LogModule.isDebug);
        mVoiceManager = NgVoiceManager.getInstance(context);
        // Registers this module as the receiver of the NgVoiceCallback methods below.
        mVoiceManager.setCallback(this);
        LogModule.d(NgvoiceConst.VOICE_TAG, "NgVoiceModule init");
    }


    @Override
    public String getVersion() {
        return NgvoiceConst.VERSION;
    }

    @Override
    public String getModuleName() {
        return NgvoiceConst.NAME;
    }

    @Override
    public String extendFunc(String callType, String source, String data, Object... extDatas) {

        LogModule.d(NgvoiceConst.VOICE_TAG, "extendFunc: " + data);
        // Starts empty so the catch block can still name a method; if the data is not valid JSON
        // the error reply carries an empty methodId.
        String methodId = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            methodId = jsonObject.optString("methodId");
            // Stored before dispatch so both the callbacks this call triggers and the catch block
            // reply to this caller.
            lastCallType = callType;
            lastSource = source;
            if("ntStartRecord".equals(methodId)) {
                String voiceFileName = jsonObject.optString("voiceFileName");
                String enableDecibelCallback = jsonObject.optString("enableDecibelCallback");
                String decibelCallbackInterval = jsonObject.optString("decibelCallbackInterval");
                // Defaults used when the keys are missing or empty. A parse failure is caught
                // locally and leaves the default in place for that value: enable "1" with interval
                // "x" gives 1 and 1, and interval "0" is clamped to 1.
                int enableDecibel = 0;
                int decibelInterval = 1;
                try {
                    if(!TextUtils.isEmpty(enableDecibelCallback)) {
                        enableDecibel = Integer.parseInt(enableDecibelCallback);
                    }
                    if(!TextUtils.isEmpty(decibelCallbackInterval)) {
                        decibelInterval = Integer.parseInt(decibelCallbackInterval);
                        if(decibelInterval < 1) decibelInterval = 1;
                    }
                }catch (Throwable e) {
                    e.printStackTrace();
                }
                // The outcome arrives later through onRecordFinish, addressed to the stored
                // caller.
                mVoiceManager.ntStartRecord(voiceFileName, enableDecibel, decibelInterval);
            }else if("ntStopRecord".equals(methodId)) {
                mVoiceManager.ntStopRecord();
            }else if("ntCancelRecord".equals(methodId)) {
                mVoiceManager.ntCancelRecord();
            }else if("ntUploadVoiceFile".equals(methodId)) {
                String filePath = jsonObject.optString("filePath");
                mVoiceManager.ntUploadVoiceFile(filePath);
            }else if("ntDownloadVoiceFile".equals(methodId)) {
                String key = jsonObject.optString("key");
                // The download target path is read from the "voiceFileName" key, not "filePath".
                String filePath = jsonObject.optString("voiceFileName");
                mVoiceManager.ntDownloadVoiceFile(key, filePath);
            }else if("ntGetTranslation".equals(methodId)) {
                String key = jsonObject.optString("key");
                mVoiceManager.ntGetTranslation(key);
            }else if("ntStartPlayback".equals(methodId)) {
                String voiceFilePath = jsonObject.optString("voiceFilePath");
                int seekTo = jsonObject.optInt("seekTo");
                mVoiceManager.ntStartPlayback(voiceFilePath, seekTo);
            }else if("ntStopPlayback".equals(methodId)) {
                String voiceFilePath = jsonObject.optString("voiceFilePath");
                mVoiceManager.ntStopPlayback(voiceFilePath);
            }else if("ntPausePlayback".equals(methodId)) {
                String voiceFilePath = jsonObject.optString("voiceFilePath");
                mVoiceManager.ntPausePlayback(voiceFilePath);
            }else if("ntResumePlayback".equals(methodId)) {
                String voiceFilePath = jsonObject.optString("voiceFilePath");
                mVoiceManager.ntResumePlayback(voiceFilePath);
            }else if("ntClearVoiceCache".equals(methodId)) {
                // optLong yields 0 when "time" is missing.
                long time = jsonObject.optLong("time");
                mVoiceManager.ntClearVoiceCache(time);
            }else if("ntSetPlaybackVolume".equals(methodId)) {
                String voiceFilePath = jsonObject.optString("voiceFilePath");
                int volume = jsonObject.optInt("volume");
                // Volume arrives as a percentage and is cast to float before dividing so the
                // fraction survives: 50 becomes 0.5f, and a missing key gives 0.
                mVoiceManager.ntSetVolume(voiceFilePath,(float) (volume) / 100);
            }else if("ntSetSeekTo".equals(methodId)) {
                String voiceFilePath = jsonObject.optString("voiceFilePath");
                int seekTo = jsonObject.optInt("seekTo");
                mVoiceManager.ntSeekTo(voiceFilePath,seekTo);
            }else if("ntGetVoiceAmplitude".equals(methodId)) {
                // Answered synchronously: the reply JSON is the return value of extendFunc instead
                // of going through callback.
                try {
                    float amplitude = mVoiceManager.ntGetVoiceAmplitude();
                    JSONObject result = new JSONObject();
                    result.put("result", amplitude);
                    return backFuncCallSync("ntGetVoiceAmplitude", NgvoiceConst.RES_CODE_SUCCESS,
                            null, 0, null, result);
                }catch (Exception ex) {
                    ex.printStackTrace();
                    return backFuncCallSync("ntGetVoiceAmplitude", NgvoiceConst.RES_CODE_UNKNOWN, null,
                            0, ex.getMessage(), null);
                }
            }else if("hasPermissions".equals(methodId)) {
                boolean result = mVoiceManager.hasPermissions();
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("success",result);
                    // respCode is the literal 0, and errorCode signals the answer: 0 when
                    // permission is held, -1 when it is not.
                    return backFuncCallSync("hasPermissions",0,null,result?0:-1,"",jsonObj);
                }catch (Exception e) {
                    return backFuncCallSync("hasPermissions",NgvoiceConst.RES_CODE_UNKNOWN,null,0,null,null);
                }
            }else if("requestPermissions".equals(methodId)) {
                // Builds a request for the "permission" module and returns null; the outcome comes
                // back later through receiveOthersModulesMsg as onRequestPermissions.
                String permissionTips = jsonObject.optString("permission_tips");
                String settingTips = jsonObject.optString("setting_tips");
                boolean showDialog = jsonObject.optBoolean("showDialog");
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("methodId","requestPermission");
                jsonObj.put("permissionName", "android.permission.RECORD_AUDIO");
                jsonObj.put("firstText", permissionTips);
                // Dialog button labels come from this module's string resources.
                jsonObj.put("positiveText",context.getResources().getString(R.string.ngvoice_confirm));
                jsonObj.put("negativeText",context.getResources().getString(R.string.ngvoice_cancel));
                jsonObj.put("gotoSettingReason", settingTips);
                jsonObj.put("showDialog", showDialog);
                // Registered before the request is sent so the permission module's reply reaches
                // receiveOthersModulesMsg.
                registerModuleListener("permission");
                callSDKOthersModules("permission", jsonObj.toString());
            }else if("clear".equals(methodId)) {
                // Static call; the mVoiceManager reference held by this module is not reset here.
                NgVoiceManager.clear();
                JSONObject result = new JSONObject();
                try {
                    result.put("success",true);
                    return backFuncCallSync(methodId,NgvoiceConst.RES_CODE_SUCCESS,null,0,null,result);
                } catch (Exception e) {
                    return backFuncCallSync(methodId,NgvoiceConst.RES_CODE_UNKNOWN,null,0,e.getMessage(),result);
                }
            }else if("ngVoiceInit".equals(methodId)) {
                // optString returns "" for a missing key, and unlike ngVoiceSetProp these three
                // settings are overwritten unconditionally, so a missing key stores an empty
                // string.
                String url = jsonObject.optString("url");
                String useragent = jsonObject.optString("useragent");
                String uid = jsonObject.optString("uid");
                LogModule.d(NgvoiceConst.VOICE_TAG, "NgVoiceSettings.url:" + url);
                NgVoiceSettings.url = url;
                NgVoiceSettings.useragent = useragent;
                NgVoiceSettings.uid = uid;

                LogModule.d(NgvoiceConst.VOICE_TAG, "NgVoiceSettings.finish init:" + NgVoiceSettings.settingToString());
                JSONObject result = new JSONObject();
                result.put("success", true);
                backFuncCall(callType, source, "ngVoiceInit", NgvoiceConst.RES_CODE_SUCCESS,
                            null, 0, null, result);
            }else if("ngVoiceSetProp".equals(methodId)) {
                // Each setting changes only when its key is present and non-empty (or nonzero), so
                // repeated calls can update a subset without resetting the rest.
                String userinfo_uid = jsonObject.optString("USERINFO_UID");
                String host = jsonObject.optString("SERVER_HOST");
                String url = jsonObject.optString("SERVER_PATH");
                String touser = jsonObject.optString("SERVER_TOUSER");
                String keep_type = jsonObject.optString("KEEP_TYPE");
                String useragent = jsonObject.optString("USER_AGENT");
                String lang = jsonObject.optString("LANGUAGE");
                String local_path = jsonObject.optString("LOCAL_PATH");
                int use_amrwb = jsonObject.optInt("USE_AMRWB");
                if(!TextUtils.isEmpty(userinfo_uid)) NgVoiceSettings.uid = userinfo_uid;
                // Durations arrive in seconds and are stored in milliseconds: 2.5 becomes 2500. A
                // present but non-numeric value gives NaN from optDouble, which the int cast turns
                // into 0.
                if(jsonObject.has("MAX_DURATION")) NgVoiceSettings.maxDuration = (int)(jsonObject.optDouble("MAX_DURATION") * 1000);
                if(jsonObject.has("MIN_DURATION")) NgVoiceSettings.minDuration = (int)(jsonObject.optDouble("MIN_DURATION") * 1000);
                if(!TextUtils.isEmpty(host)) NgVoiceSettings.host = host;
                if(!TextUtils.isEmpty(touser)) NgVoiceSettings.tousers = touser;
                if(!TextUtils.isEmpty(keep_type)) NgVoiceSettings.keep_type = keep_type;
                if(!TextUtils.isEmpty(url)) NgVoiceSettings.url = url;
                if(!TextUtils.isEmpty(useragent)) NgVoiceSettings.useragent = useragent;
                if(!TextUtils.isEmpty(lang)) NgVoiceSettings.lang = lang;
                if(!TextUtils.isEmpty(local_path)) NgVoiceSettings.local_path = local_path;
                // 0, which is also the value for a missing key, leaves the current setting in
                // place.
                if(use_amrwb != 0) NgVoiceSettings.use_AMRWB = use_amrwb;

                String supportMultiPlay = jsonObject.optString("SUPPORT_MULTI_PLAY");
                // Only the string "1" changes this flag, and this branch only sets it to true.
                if("1".equals(supportMultiPlay)) NgVoiceSettings.supportMultiPlay = true;
                LogModule.d(NgvoiceConst.VOICE_TAG, "NgVoiceSettings.finish setting:" + NgVoiceSettings.settingToString());
                JSONObject result = new JSONObject();
                result.put("success", true);
                backFuncCall(callType, source, "ngVoiceSetProp", NgvoiceConst.RES_CODE_SUCCESS,
                            null, 0, null, result);
            }else if("textToSpeechAvailable".equals(methodId)) {
                boolean available = mVoiceManager.textToSpeechAvailable();
                JSONObject result = new JSONObject();
                result.put("success", available);
                // respCode is success either way; errorCode is 0 when available and -1 when not.
                backFuncCall(callType, source, "textToSpeechAvailable", NgvoiceConst.RES_CODE_SUCCESS,
                        null, available ? 0 : -1, null, result);
            }else if("speechToTextAvailable".equals(methodId)) {
                boolean available = mVoiceManager.speechToTextAvailable();
                JSONObject result = new JSONObject();
                result.put("success", available);
                backFuncCall(callType, source, "speechToTextAvailable", NgvoiceConst.RES_CODE_SUCCESS,
                        null, available ? 0 : -1, null, result);
            }else if("textToSpeech".equals(methodId)) {
                String text = jsonObject.optString("text");
                // Any value other than 1, including a missing key, is treated as 0.
                int needGenerateVoiceFile = jsonObject.optInt("needGenerateVoiceFile") == 1 ? 1 : 0;
                // The anonymous callback captures this call's callType and source, so its reply
                // goes to this caller even if lastCallType and lastSource change before it fires.
                mVoiceManager.textToSpeech(text, needGenerateVoiceFile != 0, new TextToSpeechCallback() {
                    @Override
                    public void onResult(String voiceFile) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("success", true);
                            result.put("voiceFile", voiceFile);
                            backFuncCall(callType, source, "textToSpeech", NgvoiceConst.RES_CODE_SUCCESS,
                                    null, 0, null, result);
                        }catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                });
            }else if("speechToText".equals(methodId)) {
                mVoiceManager.speechToText(new SpeechToTextCallback() {
                    @Override
                    public void onResult(List<String> texts) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("success", true);
                            // The texts go in as one JSON-array string, not a nested array; a null
                            // list yields null, and org.json's put drops the key for a null value.
                            result.put("texts",getSpeechToText(texts));
                            backFuncCall(callType, source, "speechToText", NgvoiceConst.RES_CODE_SUCCESS,
                                    null, 0, null, result);
                        } catch (Exception e) {
                        }
                    }
                });
            }else if("setSpeechToTextLanguage".equals(methodId)) {
                String language = jsonObject.optString("lan");
                mVoiceManager.setSpeechToTextLanguage(language);
                JSONObject result = new JSONObject();
                result.put("success", true);
                backFuncCall(callType, source, "setSpeechToTextLanguage", NgvoiceConst.RES_CODE_SUCCESS,
                        null, 0, null, result);
            }else if("initVM".equals(methodId)) {
                String token = jsonObject.optString("token");
                mVoiceManager.initVoiceMatchModule(token);
            }else if("startRegister".equals(methodId)) {
                int index = jsonObject.optInt("id");
                mVoiceManager.startRegister(index);
            }else if("stopRegister".equals(methodId)) {
                mVoiceManager.stopRegister();
            }else if("startRecognize".equals(methodId)) {
                mVoiceManager.startRecognize();
            }else if("stopRecognize".equals(methodId)) {
                mVoiceManager.stopRecognize();
            }else if("deleteVoiceCmd".equals(methodId)) {
                int index = jsonObject.optInt("id");
                mVoiceManager.delete(index);
            }else if("stopDecoder".equals(methodId)) {
                mVoiceManager.stopDecoder();
            }else if("setVMOption".equals(methodId)) {
                // The whole data string, methodId included, is handed over as the option payload.
                mVoiceManager.setOption(data);
            }else if("getCacheCmd".equals(methodId)) {
                // Replies under the name onGetCacheCmdFinish with an array of {id, path} objects,
                // one per map entry; a null map gives an empty array.
                Map<Integer, String> cacheCnds = mVoiceManager.getCacheCmdFiles();
                try {
                    JSONArray jsonArray = new JSONArray();
                    if(cacheCnds != null) {
                        for(int key : cacheCnds.keySet()) {
                            JSONObject cndObject = new JSONObject();
                            cndObject.put("id",key);
                            cndObject.put("path",cacheCnds.get(key));
                            jsonArray.put(cndObject);
                        }
                    }
                    backFuncCall(callType, source, "onGetCacheCmdFinish", NgvoiceConst.RES_CODE_SUCCESS,
                            null, 0, null, jsonArray);
                }catch (Exception e) {

                }

            }

        } catch (Throwable e) {
            // Any failure in parsing or dispatch is reported as RES_CODE_UNKNOWN with errorCode -1
            // to the stored caller, which is the previous caller, or null, when the data itself
            // failed to parse.
            e.printStackTrace();
            backFuncCall(lastCallType, lastSource, methodId, NgvoiceConst.RES_CODE_UNKNOWN,
                    null, -1, e.getMessage(), null);
        }
        // Reached by every branch that does not return a synchronous reply.
        return null;
    }

    /**
     * Builds the same envelope as backFuncCall but returns it instead of sending it, so no
     * callType or source is needed. org.json's put removes a key for a null value, so a null
     * respMsg or errorMsg leaves that field out.
     */
    private String backFuncCallSync(String methodId, int respCode, String respMsg, int errorCode,
                                    String errorMsg , JSONObject result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", methodId);
            jsonObject.put("channel", getModuleName());
            jsonObject.put("respCode", respCode);
            jsonObject.put("respMsg", respMsg);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorMsg", errorMsg);
            if (result != null) {
                jsonObject.put("result", result);
            }

        }catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * result is typed Object so both a JSONObject and a JSONArray (as in getCacheCmd) can be
     * nested under "result".
     */
    private void backFuncCall(String callType, String source, String methodId, int respCode, String respMsg, int errorCode,
                              String errorMsg, Object result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", methodId);
            jsonObject.put("channel", getModuleName());
            jsonObject.put("respCode", respCode);
            jsonObject.put("respMsg", respMsg);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorMsg", errorMsg);
            if (result != null) {
                jsonObject.put("result", result);
            }
            // The reply is sent before it is logged.
            callback(callType, source, jsonObject.toString());
            LogModule.d(NgvoiceConst.VOICE_TAG, "extendFuncCall: " + jsonObject.toString());
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the list into JSON array text, for example ["hi","there"]; a null list returns null.
     */
    private String getSpeechToText(List<String> texts) {
        if(texts == null) return null;
        JSONArray jsonArray = new JSONArray();
        for(String text : texts) {
            jsonArray.put(text);
        }
        return jsonArray.toString();
    }

    /**
     * errorCode and errMsg appear both inside result and in the envelope.
     */
    @Override
    public void onRecordFinish(boolean success, String voiceFilePath, float duration, int errorCode, String errMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("voiceFilePath", voiceFilePath);
            result.put("duration", duration);
            result.put("errorCode", errorCode);
            result.put("errMsg", errMsg);
            backFuncCall(lastCallType, lastSource, "onRecordFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, errorCode, errMsg, result);
        }catch (Exception e) {
        }
    }

    /**
     * Reported to the stored caller under the name decibelCallback.
     */
    @Override
    public void onRecordVolumeData(String voiceBase64, int decibel) {
        JSONObject result = new JSONObject();
        try {
            result.put("decibel",voiceBase64);
            backFuncCall(lastCallType, lastSource, "decibelCallback", NgvoiceConst.RES_CODE_SUCCESS,
                    null, 0, null, result);
        }catch (Exception e) {
        }
    }

    @Override
    public void onUploadFinish(boolean success, String voiceFilePath, String key) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("filePath",voiceFilePath);
            result.put("key", key);
            // A failed upload is reported with code 12 and the same message both inside result and
            // in the envelope.
            if(success) {
                result.put("errorCode", 0);
            }else {
                result.put("errorCode", 12);
                result.put("errMsg", "上传失败");
            }
            backFuncCall(lastCallType, lastSource, "onUploadFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, success ? 0 : 12, success ? "" : "上传失败", result);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranslateFinish(String key, String txt) {
        JSONObject result = new JSONObject();
        try {
            result.put("key", key);
            result.put("translatedText", txt);
            LogModule.i(NgvoiceConst.VOICE_TAG,"translatedText:" + txt);
            // An empty translation counts as a failure with code 12; otherwise errorCode is 0.
            if(TextUtils.isEmpty(txt)) {
                result.put("errorCode", 12);
                result.put("errMsg", "转换失败，内容为空");
            }else {
                result.put("errorCode",0);
            }
            backFuncCall(lastCallType, lastSource, "onTranslateFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, TextUtils.isEmpty(txt) ? 12: 0, TextUtils.isEmpty(txt) ? "转换失败，内容为空" : "", result);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFinish(boolean success, String key, String voiceFilePath) {
        JSONObject result = new JSONObject();
        LogModule.d(NgvoiceConst.VOICE_TAG, "success:" + success);
        LogModule.d(NgvoiceConst.VOICE_TAG, "voiceFilePath:" + voiceFilePath);
        try {

            result.put("success", success);
            result.put("key", key);
            // On failure the result's voiceFilePath is emptied, because the path argument then
            // carries a status rather than a path.
            if(success) {
                result.put("voiceFilePath", voiceFilePath);
            }else {
                result.put("voiceFilePath", "");
            }

            String errMsg = "";
            int errCode = 0;
            // The failure code is chosen from the status text passed in the path argument, and
            // that text becomes errMsg: "404" gives 2, "400" gives 1, anything else gives 12;
            // success false with "404" yields errorCode 2 and errMsg "404".
            if(success) {
                errCode = 0;
                errMsg = "";
            }else if("404".equals(voiceFilePath)){
                errCode = 2;
                errMsg = voiceFilePath;
            }else if("400".equals(voiceFilePath)) {
                errCode = 1;
                errMsg = voiceFilePath;
            }else {
                errCode = 12;
                errMsg = voiceFilePath;
            }
            result.put("errMsg", errMsg);
            result.put("errorCode", errCode);
            backFuncCall(lastCallType, lastSource, "onDownloadFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, errCode, errMsg, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackFinish(boolean success, String voiceFilePath, int errorCode) {
        LogModule.d(NgvoiceConst.VOICE_TAG, "onPlaybackFinish,voiceFilePath = " + voiceFilePath + " errorCode:" + errorCode);

        JSONObject result = new JSONObject();
        try {
            String errMsg = "";
            result.put("success", success);
            result.put("voiceFilePath", voiceFilePath);
            if(success) {
                result.put("errorCode", errorCode);
            }else {
                // A failure that arrives with code 0 is rewritten to 12 with a message; a nonzero
                // failure code is kept and errMsg stays empty.
                if(errorCode == 0) {
                    errorCode = 12;
                    errMsg = "播放失败";
                }
                result.put("errorCode", errorCode);
                result.put("errMsg", errMsg);
            }
            backFuncCall(lastCallType, lastSource, "onPlaybackFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, errorCode, errMsg, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void receiveOthersModulesMsg(String moduleName, String msg) {
        super.receiveOthersModulesMsg(moduleName, msg);
        // Only replies from the "permission" module are handled; its respCode becomes the
        // envelope's errorCode, and its resMsg is passed on only when that code is nonzero.
        if (moduleName.equals("permission")) {
            try {
                JSONObject result = new JSONObject(msg);
                int respCode = result.optInt("respCode");
                String resMsg = result.optString("resMsg");
                backFuncCall(lastCallType, lastSource, "onRequestPermissions", NgvoiceConst.RES_CODE_SUCCESS,
                        null, respCode, (respCode == 0 ? "" : resMsg), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty; the onRequestPermissions reply is sent from receiveOthersModulesMsg.
     */
    @Override
    public void onRequestPermissions(boolean isSuccess) {
    }

    /**
     * The voice-match callbacks put the library's code both inside result and in the envelope's
     * errorCode, with respCode always success.
     */
    @Override
    public void onVMInitFinish(int code) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            backFuncCall(lastCallType, lastSource, "onVMInitFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, code, "", result);
        }catch (Exception e) {
        }
    }

    @Override
    public void onVMRegisterFinish(int code) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            backFuncCall(lastCallType, lastSource, "onVMRegisterFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, code, "", result);
        }catch (Exception e) {
        }
    }

    @Override
    public void onVMRecognizeFinish(int code, int item) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            // The recognized entry's number is sent under "id", the same key used by startRegister
            // and deleteVoiceCmd.
            result.put("id",item);
            backFuncCall(lastCallType, lastSource, "onVMRecognizeFinish", NgvoiceConst.RES_CODE_SUCCESS,
                    null, code, "", result);
        }catch (Exception e) {
        }
    }
}
