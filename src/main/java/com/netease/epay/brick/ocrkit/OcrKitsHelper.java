/*
 * Entry point that starts the bank card scan screen for a result, passing the keeper name and the
 * license and model paths as intent extras.
 */
package com.netease.epay.brick.ocrkit;

import android.app.Activity;
import android.content.Intent;

import com.netease.epay.brick.ocrkit.bank.BankCardActivity;

/**
 * Description: ocr 工具类的入口, 回调在 {@link OCRCallBackKeeper#callback(int, Object)} 。
 * 回调的 result 为 int 类型。
 */

public class OcrKitsHelper {

    /**
     * Request code for the scan screen; the scan screen also returns it as its result code when
     * camera permission is missing.
     */
    public static final int REQUEST_CODE_BANK = 2;

    public static void bankCardScan(Activity activity, final String keeper, String licPath, String modelPath) {
        Intent intent = new Intent(activity, BankCardActivity.class);
        // This literal key matches AbstractBankCardActivity.EXTRA_CARD_KEEPER, which is how the
        // scan screen reads it.
        intent.putExtra("extra_card_keeper", keeper);
        intent.putExtra(OCRConstants.EXTRA_OCR_LIC_PATH, licPath);
        intent.putExtra(OCRConstants.EXTRA_OCR_MODEL_PATH, modelPath);
        activity.startActivityForResult(intent, REQUEST_CODE_BANK);
    }

    public interface CardResult<T> {
        void result(int resultCode, T t);
    }
}
