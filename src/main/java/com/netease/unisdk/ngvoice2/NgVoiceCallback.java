package com.netease.unisdk.ngvoice2;

/** Results of NgVoiceManager; error codes as listed at each method of NgVoiceManager. */
public interface NgVoiceCallback {
    void onRecordFinish(boolean isSuccess, String voiceFilePath, float duration, int errorCode, String errMsg);

    void onRecordVolumeData(String decibel, int seq);

    void onUploadFinish(boolean success, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    void onDownloadFinish(boolean success, String key, String voiceFilePath);

    void onPlaybackFinish(boolean isSuccess, String voiceFilePath, int errorCode);

    void onRequestPermissions(boolean isSuccess);

    void onVMInitFinish(int code);

    void onVMRegisterFinish(int code);

    void onVMRecognizeFinish(int code, int id);
}
