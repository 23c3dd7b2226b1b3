/*
 * Wraps a native face-detection library for Android camera frames. The Context constructor loads
 * models through the app's AssetManager and then passes the native side a device level measured
 * from the hardware. The no-argument constructor only runs the native empty initialization. Both
 * detection methods rotate the incoming NV21 frame first and then hand it to a native detector;
 * release frees the native side.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class AIFaceSuite extends AoeSuite {

    private static final String TAG = "AIFaceSuite";

    /**
     * Static and shared by every instance; getVersion returns it unchanged.
     */
    private static String VersionString = "sdk interface version: TAG_VERSION(0.7.1), core version: CORE_VERSION(a1230153)";

    /**
     * deviceLevel keeps the superclass default of 4 because no assets or device level are passed
     * to the native side, and EmptyInit's result is ignored.
     */
    public AIFaceSuite(){
        EmptyInit();
    }

    public AIFaceSuite(Context context){
        mContext = context;
        mMgr = mContext.getAssets();

        // The level is measured before Init runs but only sent to native code after Init.
        deviceLevel = MachinePerformanceChecker.judgeDeviceLevel(mContext);
        boolean isframeworkInitOK = Init(mMgr);

        if(isframeworkInitOK){
            Log.d(TAG, "init Mobile model success, num: " + isframeworkInitOK);
        }else{
            Log.e(TAG, "init Mobile model failed, num: " + isframeworkInitOK);
        }

        // This runs even when Init failed; each failure is only logged.
        if(SetDeviceLevel(deviceLevel)){
            Log.d(TAG, "succeed to set device level : " + deviceLevel);
        }else{
            Log.e(TAG, "failed to set device level...");
        }
    }

    public void release(){
        Release();
    }

    public String getVersion(){
        return VersionString;
    }

    public FaceStatus faceDetectStatus(int obj, byte[] data, int w, int h, int max_face_num, boolean hasFront, float[] headpose_thresh, boolean only_track, boolean need_pose) {
        // rotate the NV21 frame: 270 degrees for the front camera, 90 degrees otherwise
        byte[] yuv;
        if (hasFront) {
            // The rotation helper receives h before w, while the native call below still gets w
            // and h in their original order.
            yuv = ShaderUtils.NV21_rotate_to_270(data, h, w);
        } else {
            yuv = ShaderUtils.NV21_rotate_to_90(data, h, w);
        }

        return DetectFaceStatus(obj, yuv, w, h, max_face_num, hasFront, headpose_thresh, only_track, need_pose);
    }

    public int faceDetect(int obj, byte[] data, int w, int h, int max_face_num, boolean hasFront, float[] headpose_thresh, boolean only_track) {

        // rotate the NV21 frame: 270 degrees for the front camera, 90 degrees otherwise
        byte[] yuv;
        if (hasFront) {
            yuv = ShaderUtils.NV21_rotate_to_270(data, h, w);
        } else {
            yuv = ShaderUtils.NV21_rotate_to_90(data, h, w);
        }

        return Detect(obj, yuv, w, h, max_face_num, hasFront, headpose_thresh, only_track);
    }

    public native int setFaceParams(FaceQualityParams data);
    public native int setFaceParamsV1(float[] version);

    private native boolean EmptyInit();
    private native boolean Init(AssetManager mgr);
    private native boolean SetDeviceLevel(int deviceLevel);
    private native void Release();

    /**
     * The public methods take obj as an int, which is widened to long here.
     */
    private native int Detect(long obj, byte[] data, int w, int h, int max_face_num, boolean hasFont, float[] headpose_thresh, boolean only_track);
    private native FaceStatus DetectFaceStatus(long obj, byte[] data, int w, int h, int max_face_num, boolean hasFront, float[] headpose_thresh, boolean only_track, boolean need_pose);
}
