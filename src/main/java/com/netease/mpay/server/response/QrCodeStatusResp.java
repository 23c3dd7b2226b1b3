/*
 * Carries a QR code with its numeric status and result, and maps them to a QrCodeStatus.
 */
package com.netease.mpay.server.response;

public class QrCodeStatusResp extends BaseResponse {
    public enum QrCodeStatus {
        NOT_SCANNED,
        SCANNED_AND_PAYING,
        PAY_SUCCESS,
        PAY_FAILURE,
        QR_CODE_EXPIRED
    }

    /**
     * result is checked before status: 4 means success, and 6 or 7 means failure. Otherwise,
     * status 1 or 2 means paying, and anything else means not scanned. QR_CODE_EXPIRED is never
     * returned here.
     */
    public QrCodeStatus getStatus() {
        if (4 == result) {
            return QrCodeStatus.PAY_SUCCESS;
        } else if (6 == result || 7 == result) {
            return QrCodeStatus.PAY_FAILURE;
        } else if (1 == status || 2 == status) {
            return QrCodeStatus.SCANNED_AND_PAYING;
        } else {
            return QrCodeStatus.NOT_SCANNED;
        }
    }

    public String qrCode;
    public int status;
    public int result;
}
