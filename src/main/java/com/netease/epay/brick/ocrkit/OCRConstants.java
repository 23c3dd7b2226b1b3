/*
 * Shared keys and fixed values for the kit: intent extra names, asset file names, the scan-type
 * tag, the analytics category, event and label strings in DataC, and the business error code in
 * Error.
 */
package com.netease.epay.brick.ocrkit;

public class OCRConstants {

    public static final String KEY_ST_REQUEST_ID = "stRequestId";

    public final static String ST_OCR_ADDBILL = "st_ocr_addbill.data";

    public final static String KEY_SCAN_TYPE = "scanType";

    public final static String SCAN_TYPE_BANKCARD = "BANKCARD";

    public final static String INTENT_DESC = "intent_desc";

    /**
     * Extra keys under which OcrKitsHelper passes the license and model paths to the scan screen.
     */
    public static final String EXTRA_OCR_LIC_PATH = "extra_ocr_lic_path";
    public static final String EXTRA_OCR_MODEL_PATH = "extra_ocr_model_path";

    /**
     * Asset names that ModelCopyTask copies into the app's files folder.
     */
    public final static String BANK_MODEL_FILE_NAME = "SenseID_Ocr_Bankcard.model";

    public final static String LICENSE_FILE_NAME = "SenseID_OCR.lic";

    public interface DataC {
        String CATEGORY_BANK_OCR = "bankOCR";

        String EVENT_CONFIRM_CLICKED = "confirmClicked";
        String EVENT_BANK_OCR_DEC_RESULT = "bankOCRDetectResult";
        String EVENT_ENTER = "enter";
        String EVENT_BACK_BUTTON_CLICKED = "backButtonClicked";

        String LABEL_BANK_OCR_COLLECT = "bankOCRCollect";
        String LABEL_BANK_OCR_VERIFY = "bankOCRVerify";
        String LABEL_BANK_OCR_DEC_RESULT = "bankOCRDetectResult";

        String STATE = "state";
        String SUCC = "success";
        String FAIL = "fail";

        String RESULT = "result";
        String RESULT_DESC = "resultdesc";
    }

    public interface Error {
        /**
         * 业务逻辑错误
         */
        int BUSINESS_ERROR = 3001;
    }
}
