/*
 * Stand-in for the SenseTime SenseID OCR SDK's failure status, which no registry serves.
 */
package com.sensetime.senseid.sdk.ocr.bank;

import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

public class ResultStatus {
    private final ResultCode resultCode;

    public ResultStatus(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
