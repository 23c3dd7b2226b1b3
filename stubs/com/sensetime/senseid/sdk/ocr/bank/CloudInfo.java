/*
 * Stand-in for the SenseTime SenseID OCR SDK's online-check info, which no registry serves.
 */
package com.sensetime.senseid.sdk.ocr.bank;

public class CloudInfo {
    private final String requestId;

    public CloudInfo(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
