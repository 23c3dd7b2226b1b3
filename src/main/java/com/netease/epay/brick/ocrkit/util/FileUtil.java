/*
 * Copies a bundled asset into a file path, replacing any existing file and creating missing parent
 * folders first. The copy gives no result to the caller: IO errors are printed and swallowed, and
 * both streams are closed in the finally block whatever happens.
 */
package com.netease.epay.brick.ocrkit.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {


    public static void copyAssetsToFile(Context context, String assetName, String outputPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File desFile = new File(outputPath);
            // An existing file that cannot be deleted ends the copy early, leaving the old file in
            // place.
            if (desFile.exists()) {
                if (!desFile.delete()) {
                    return;
                }
            }else{
                File parentFile = desFile.getParentFile();
                boolean result;
                if(parentFile != null && !parentFile.exists()){
                    result =  parentFile.mkdirs();
                    if(!result){
                        return;
                    }
                }
            }
            is = context.getApplicationContext().getAssets().open(assetName);
            fos = new FileOutputStream(outputPath);
            byte[] buffer = new byte[1024 * 4];
            int byteCount;
            // Reads in 4 KB chunks until read returns zero or less, writing only the bytes
            // actually read.
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
            close(fos);
        }
    }


    /**
     * Null is ignored, and close errors are printed rather than thrown, so this can be called
     * freely from finally blocks.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
