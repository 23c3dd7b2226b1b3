/*
 * Stand-in for the SenseTime SenseID OCR SDK's bank-card scanner, which no registry serves. Only
 * the members the app calls. Its native recogniser is absent here, as on a device without the
 * library: it recognises nothing, so the listener never hears a card; the scan ends with the
 * camera's answer (none on a device without a camera) or the user leaving.
 */
package com.sensetime.senseid.sdk.ocr.bank;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

public class BankCardApi {

    public static void init(Context context, String licensePath, String modelPath, OnBankCardScanListener listener) {
    }

    public static void start() {
    }

    public static void stop() {
    }

    public static void release() {
    }

    /** A preview frame to recognise: the size of the preview, the card frame in it, the rotation. */
    public static void inputData(byte[] data, Size previewSize, Rect frame, int rotationDegrees) {
    }
}
