/*
 * Stand-in for the SenseTime SenseID OCR SDK's scan listener, which no registry serves.
 */
package com.sensetime.senseid.sdk.ocr.bank;

public interface OnBankCardScanListener {
    void onFailure(ResultStatus resultStatus, CloudInfo cloudInfo);

    void onOnlineCheckBegin();

    void onSuccess(BankCardInfo info, CloudInfo cloudInfo);
}
