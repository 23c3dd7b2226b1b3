/*
 * Registers spoken commands by id and recognizes them later by passing recorded PCM to the native
 * CMDInterface matcher. init runs on a TaskExecutor task, loads the model asset and every saved
 * template, packs the templates into one buffer and hands both to the decoder. startRegister and
 * startRecognize share one lazily created PCMRecorder. Each PCM chunk goes to SetVoiceAndCompute,
 * and when recording ends Register(id) or Recognize() runs. Templates are stored as cmd_files/<id>
 * under the app's files dir and cached in an id-to-path map. Native exceptions are turned into
 * negative codes by matching substrings of their text.
 */
package com.netease.unisdk.ngvoice2;

import android.content.Context;
import android.text.TextUtils;

import com.netease.commandmatcher.model.CMDInterface;
import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.recorder.PCMRecorder;
import com.netease.unisdk.ngvoice2.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 语音指令管理类
 */
public class VoiceMatchManager {

    private static final String TAG = "VMM";

    /**
     * Path inside the app's assets; readModel loads this file whole as the decoder model.
     */
    private static final String ASSET_MODEL = "cmd_model/cmd_model_file";

    /**
     * Directory under getFilesDir() holding one template file per command id, with the decimal id
     * as the file name.
     */
    private static final String CMDFILEFLODER = "cmd_files";

    /**
     * Maps command id to absolute template path. readCmdConcatToBytes and saveCmdData add entries
     * and delete removes them. getCacheCmdFiles hands out this same map.
     */
    private Map<Integer, String> mCacheCmdFilesMap = new HashMap<>();

    private CMDInterface cmdInterface;

    private Context mContext;

    private VoiceMatchCallback mCallback;

    /**
     * Created on first use and reused for both register and recognize, so a start call made while
     * it reports recording is ignored.
     */
    private PCMRecorder mRecorder;

    /**
     * Only builds the native wrapper; nothing is loaded until init runs.
     */
    public VoiceMatchManager(Context context, VoiceMatchCallback callback) {
        cmdInterface = new CMDInterface();
        mContext = context;
        mCallback = callback;
    }

    /**
     * 初始化算法，注册或识别之前调用
     * @param appKey appKey
     */
    public void init(final String appKey) {
        // The work runs inside a Runnable given to TaskExecutor, so init returns before the result
        // is known, and onInitFinish is called from inside that Runnable.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                boolean initResult = false;
                byte[] model = readModel();
                // A missing or unreadable model asset reports -10 without calling the native
                // decoder.
                if (model == null) {
                    mCallback.onInitFinish(-10);
                    return;
                }
                L.d(TAG, "Init model size = " + model.length);
                // cmd is null when no template files exist yet, and it is still passed to
                // InitDecoderJNI as null.
                byte[] cmd = readCmdConcatToBytes();
                if (cmd != null) {
                    L.d(TAG, "Init cmd size = " + cmd.length);
                }
                try {
                    // appKey is encoded with the platform default charset. A null appKey throws
                    // NullPointerException here, which is caught and ends as -10.
                    initResult = cmdInterface.InitDecoderJNI(appKey.getBytes(), model, cmd);
                } catch (Exception | Error e) {
                    L.e(TAG, "InitDecoderJNI : " + e.toString());
                }
                L.d(TAG, "InitDecoderJNI res : " + initResult);
                // Every failure, thrown or returned as false, becomes -10; getErrorCode is not
                // used on this path.
                mCallback.onInitFinish(initResult ? 0 : -10);
            }
        });

    }

    /**
     * 删除指令
     *
     * @param id 指令id
     */
    public void delete(int id) {
        try {
            // A native delete failure is only logged; the cached path and the file are still
            // removed afterwards.
            cmdInterface.Delete(id);
        } catch (Exception | Error e) {
            L.e(TAG, "Delete : " + e.toString());
        }
        if (mCacheCmdFilesMap.containsKey(id)) {
            mCacheCmdFilesMap.remove(id);
        }
        // Removing cmd_files/<id> keeps the next init from loading this template again.
        File fileTree = new File(mContext.getFilesDir(), CMDFILEFLODER);
        if (fileTree.exists()) {
            File randomFile = new File(fileTree, String.valueOf(id));
            if (randomFile.exists()) {
                randomFile.delete();
            }
        }
    }

    /**
     * 停止解码
     */
    public void stopDecoder() {
        try {
            cmdInterface.StopDecoder();
        } catch (Exception | Error e) {
            L.e(TAG, "StopDecoder : " + e.toString());
        }
    }

    /**
     * Only keys that are present overwrite PCMRecorder's static fields, which all recorder
     * instances share. Malformed JSON or any thrown error is swallowed with no log, and keys
     * already applied before the failure stay applied.
     */
    public void setOption(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("audiosource")) {
                PCMRecorder.AUDIOSOURCE = jsonObject.optInt("audiosource");
            }
            if (jsonObject.has("samplerateinhz")) {
                PCMRecorder.SAMPLERATEINHZ = jsonObject.optInt("samplerateinhz");
            }
            if (jsonObject.has("channelconfig")) {
                PCMRecorder.CHANNELCONFIG = jsonObject.optInt("channelconfig");
            }
            if (jsonObject.has("samplebits")) {
                PCMRecorder.SAMPLEBITS = jsonObject.optInt("samplebits");
            }
            if (jsonObject.has("audiobufferduration")) {
                PCMRecorder.AUDIOBUFFERDURATION = jsonObject.optInt("audiobufferduration");
            }
            // setoptionjni only acts as a flag and its value is ignored. Missing numbers default
            // to 0, so {"setoptionjni":1,"threshold1":0.5} calls SetOption(0, 0, 0.5, 0, 0).
            if (jsonObject.has("setoptionjni")) {
                int minDuration = jsonObject.optInt("min_duration", 0);
                int maxDuration = jsonObject.optInt("max_duration", 0);
                float threshold1 = (float) jsonObject.optDouble("threshold1", 0);
                float threshold2 = (float) jsonObject.optDouble("threshold2", 0);
                float threshold3 = (float) jsonObject.optDouble("threshold3", 0);
                cmdInterface.SetOption(minDuration, maxDuration, threshold1, threshold2, threshold3);
            }
        } catch (Exception | Error e) {
        }
    }

    /**
     * Returns the live map, so callers see later changes and can modify the manager's cache.
     */
    public Map<Integer, String> getCacheCmdFiles() {
        return mCacheCmdFilesMap;
    }

    /**
     * 开始注册
     *
     * @param id 指令id
     */
    public void startRegister(final int id) {
        if (mRecorder == null) {
            mRecorder = new PCMRecorder();
        }
        // A call made while recording is already running returns with no callback at all.
        if (mRecorder.isRecording()) {
            return;
        }

        PCMRecorder.RecordCallback callback = new PCMRecorder.RecordCallback() {
            @Override
            public void onReceivePcmData(byte[] pcmData) {
                L.d(TAG, "SetVoiceAndCompute size : " + pcmData.length);
                try {
                    // Each PCM chunk is fed to the decoder as it arrives; Register later runs on
                    // what was fed.
                    cmdInterface.SetVoiceAndCompute(pcmData);
                } catch (Exception | Error e) {
                    // On a native error the mapped code is reported and the recorder is stopped
                    // with false, unlike stopRegister, which passes true.
                    L.e(TAG, "SetVoiceAndCompute : " + e.toString());
                    int errorCode = getErrorCode(e.toString());
                    mCallback.onRegisterFinish(errorCode);
                    mRecorder.stop(false);
                }
            }

            @Override
            public void onRecordFinish() {
                L.d(TAG, "onRecordFinish");
                byte[] cmdData = null;
                try {
                    // id is the one captured from this startRegister call, not any later argument.
                    cmdData = cmdInterface.Register(id);
                } catch (Exception | Error e) {
                    // The exception text picks the code, for example -2 for LongSpeechError, and
                    // nothing is saved.
                    L.e(TAG, "Register : " + e.toString());
                    int errorCode = getErrorCode(e.toString());
                    mCallback.onRegisterFinish(errorCode);
                    return;
                }
                // A null template and a failed save both report -4, the same code getErrorCode
                // gives for BadTemplate.
                if (cmdData == null) {
                    L.e(TAG, "Register null");
                    mCallback.onRegisterFinish(-4);
                    return;
                }
                L.d(TAG, "onRecordFinish cmdData size = " + cmdData.length);
                // A successful save also caches the path, so the next init reloads this template
                // along with the others.
                boolean saved = saveCmdData(id, cmdData);
                if (saved) {
                    mCallback.onRegisterFinish(0);
                } else {
                    mCallback.onRegisterFinish(-4);
                }
            }
        };
        mRecorder.start(callback);
    }

    /**
     * 停止注册
     */
    public void stopRegister() {
        if (mRecorder != null) {
            // Passing true here differs from the false used when a native error stops the
            // recorder.
            mRecorder.stop(true);
        }
    }

    /**
     * 开始识别
     */
    public void startRecognize() {
        if (mRecorder == null) {
            mRecorder = new PCMRecorder();
        }
        if (mRecorder.isRecording()) {
            return;
        }

        // Mirrors the register callback, but errors go to onRecognizeFinish with id 0.
        PCMRecorder.RecordCallback callback = new PCMRecorder.RecordCallback() {
            @Override
            public void onReceivePcmData(byte[] pcmData) {
                L.d(TAG, "SetVoiceAndCompute size : " + pcmData.length);
                try {
                    cmdInterface.SetVoiceAndCompute(pcmData);
                } catch (Exception | Error e) {
                    L.e(TAG, "SetVoiceAndCompute : " + e.toString());
                    int errorCode = getErrorCode(e.toString());
                    mCallback.onRecognizeFinish(errorCode, 0);
                    mRecorder.stop(false);
                }
            }

            @Override
            public void onRecordFinish() {
                int id;
                try {
                    id = cmdInterface.Recognize();
                    L.d(TAG, "Recognize id = " + id);
                } catch (Exception | Error e) {
                    L.e(TAG, "Recognize : " + e.toString());
                    int errorCode = getErrorCode(e.toString());
                    mCallback.onRecognizeFinish(errorCode, 0);
                    return;
                }
                // A negative id from Recognize means no match and is reported as code -1 with id
                // 0. Any id of 0 or more is passed through with code 0.
                if (id < 0) {
                    mCallback.onRecognizeFinish(-1, 0);
                } else {
                    mCallback.onRecognizeFinish(0, id);
                }

            }
        };
        mRecorder.start(callback);
    }

    /**
     * 停止识别
     */
    public void stopRecognize() {
        if (mRecorder != null) {
            mRecorder.stop(true);
        }
    }

    /**
     * 读取model
     */
    private byte[] readModel() {
        // Reads the whole asset into memory in 10 KB chunks. Any exception, including a missing
        // asset, yields null.
        try {
            InputStream inputStream = mContext.getAssets().open(ASSET_MODEL);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024 * 10];
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            L.e(TAG, "readModel Exception : " + e.getMessage());
            return null;
        }
    }


    /**
     * 读取cmdfileflder下所有cmd文件并转换成byte数组
     */
    private byte[] readCmdConcatToBytes() {
        // Returns null when the folder is missing, cannot be listed or holds no usable file, and
        // init passes that null on to the decoder.
        File cmdFlodFile = new File(mContext.getFilesDir(), CMDFILEFLODER);
        if (!cmdFlodFile.exists()) {
            return null;
        }
        File[] cmdFiles = cmdFlodFile.listFiles();
        if (cmdFiles == null) {
            return null;
        }

        // 过滤无用文件
        List<File> cmdFileList = new ArrayList<>();
        for (File file : cmdFiles) {
            // Keeps regular files whose name Integer.parseInt accepts, so "7" and "-3" pass but
            // "7.tmp" does not.
            if (!file.isDirectory() && isNumeric(file.getName())) {
                cmdFileList.add(file);
            }
        }
        if (cmdFileList.isEmpty()) {
            return null;
        }

        L.d(TAG, "cmdFileList.size: " + cmdFileList.size());

        List<byte[]> mergeList = new ArrayList<>();
        // Layout, with every int in little-endian order: file count, then for each file its id,
        // its byte length and its bytes. Two files 3 (10 bytes) and 5 (20 bytes) give 4 + (4+4+10)
        // + (4+4+20) = 50 bytes.
        int bytesSize = 0;

        // 文件个数
        mergeList.add(int2LittleByte(cmdFileList.size()));
        bytesSize += 4;

        // 文件名，文件byte数组长度，文件Data数据交叉
        for (File file : cmdFileList) {
            int id = Integer.parseInt(file.getName());
            // Adds each file found to the cache map but never clears entries that are already
            // there.
            mCacheCmdFilesMap.put(id, file.getAbsolutePath());
            mergeList.add(int2LittleByte(id));
            bytesSize += 4;
            // readFileToBytes always returns an array of the file's length, even after a read
            // error, so bytesSize stays in step with the pieces added.
            byte[] fileData = readFileToBytes(file);
            mergeList.add(int2LittleByte(fileData.length));
            bytesSize += 4;
            mergeList.add(fileData);
            bytesSize += fileData.length;
        }

        return byteListArray2ByteArray(mergeList, bytesSize);
    }

    /**
     * 将文件byte数据读出
     */
    private byte[] readFileToBytes(File file) {
        // The array is sized from file.length() and filled by one read call. Exceptions are logged
        // rather than thrown.
        byte[] data = new byte[(int) file.length()];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            inputStream.read(data);
            inputStream.close();
        } catch (Exception e) {
            L.e(TAG, "readFileToBytes Exception : " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }


    /**
     * byte数组列表转换成一个Byte数组
     */
    private byte[] byteListArray2ByteArray(List<byte[]> list, int bytesSize) {
        // Copies the pieces in list order into one array of the precomputed size.
        byte[] byteArray = new byte[bytesSize];
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            byte[] dataItem = list.get(i);
            int length = dataItem.length;
            System.arraycopy(dataItem, 0, byteArray, index, length);
            index += length;
        }
        // If the copied total differs from bytesSize, the result is null rather than a partly
        // filled array.
        if (index != bytesSize) {
            return null;
        }
        return byteArray;
    }

    /**
     * 判断字符串是否由数字组成
     */
    private boolean isNumeric(String str) {
        // Accepts whatever Integer.parseInt accepts: an optional sign and decimal digits within
        // int range, so "2147483648" is rejected.
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * 将int转换成Byte数组
     */
    private byte[] int2LittleByte(int value) {
        // Encodes the value as 4 little-endian bytes; for example, 1 becomes 01 00 00 00 and 258
        // becomes 02 01 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    /**
     * 保存模板文件到文件夹
     */
    private boolean saveCmdData(int id, byte[] data) {
        // Creates cmd_files if needed, then deletes any template with the same id so the write
        // replaces it.
        File cmdFlodFile = new File(mContext.getFilesDir(), CMDFILEFLODER);
        if (!cmdFlodFile.exists()) {
            cmdFlodFile.mkdirs();
        }
        File randomFile = new File(cmdFlodFile, String.valueOf(id));
        if (randomFile.exists()) {
            randomFile.delete();
        }
        FileOutputStream outputStream = null;
        boolean isSuccess = true;
        try {
            outputStream = new FileOutputStream(randomFile);
            outputStream.write(data);
            outputStream.flush();
            // The path is cached only after the write and flush succeed.
            mCacheCmdFilesMap.put(id, randomFile.getAbsolutePath());
        } catch (Exception e) {
            L.e(TAG, "saveCmdData Exception : " + e.getMessage());
            isSuccess = false;
        } finally {
            if (outputStream != null) {
                try {
                    // A failure while closing is ignored and does not change isSuccess.
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return isSuccess;
    }

    /**
     * Matches the exception text by substring, testing each name in the order written, and returns
     * the first match's code. Empty or unmatched text gives -1. The NotRegisterError test includes
     * a trailing space, so the text must contain that space to get -5.
     */
    private int getErrorCode(String errorStr) {
        if (TextUtils.isEmpty(errorStr)) {
            return -1;
        }
        if (errorStr.contains("LongSpeechError")) {
            return -2;
        } else if (errorStr.contains("LongTemplateError")) {
            return -3;
        } else if (errorStr.contains("BadTemplate")) {
            return -4;
        } else if (errorStr.contains("NotRegisterError ")) {
            return -5;
        } else if (errorStr.contains("InitError")) {
            return -10;
        } else if (errorStr.contains("SetVoiceError")) {
            return -11;
        } else if (errorStr.contains("ShortSpeechError")) {
            return -12;
        } else if (errorStr.contains("ParameterError")) {
            return -13;
        }
        return -1;
    }


    /**
     * The manager reports init, register and recognize results only through these three methods,
     * on the single instance passed to its constructor.
     */
    public interface VoiceMatchCallback {
        /**
         * 初始化回调
         * @param code 0：初始化成功；-10：初始化失败
         */
        void onInitFinish(int code);

        /**
         * 注册结果
         * @param code 错误码,0：注册成功；非0：注册失败，错误信息如下
         *             -1：其他错误
         *             -2：LongSpeechError
         *             -3：LongTemplateError
         *             -4：BadTemplate
         *             -5：NotRegisterError
         *             -10：InitError
         *             -11：SetVoiceError
         *             -12：ShortSpeechError
         *             -13：ParameterError
         */
        void onRegisterFinish(int code);

        /**
         * 识别结果
         * @param code 错误码, 0：成功，id有效；非0：失败，id无效
         * @param id 指令id
         */
        void onRecognizeFinish(int code, int id);
    }


}
