/*
 * Base state for the suites; its static block loads the native library once, before any native
 * method runs.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;

public class AoeSuite {
    public int deviceLevel;
    public AssetManager mMgr;
    public Context mContext;
    public AoeSuite(){ deviceLevel = 4;}
    static {
        System.loadLibrary("nativeAOEAIFacelib");
    }
}
