/*
 * Auth intent data that carries a scanner server response and its extra data back to a caller. The
 * response writes its own fields through its fillBundle and is rebuilt with
 * QrScannerResponse.fromIntent.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.QrScannerResponse;

public class QrScannerResultIntentData extends AuthIntentData {
    public QrScannerResponse response;
    public String qrCodeScannerExtraData;

    public QrScannerResultIntentData(CommonData commonData, String qrCodeScannerExtraData, QrScannerResponse response) {
        super(commonData, null, null, false);
        this.qrCodeScannerExtraData = qrCodeScannerExtraData;
        this.response = response;
    }

    public QrScannerResultIntentData(Intent intent) {
        super(intent);

        this.qrCodeScannerExtraData = getString(intent, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA);
        this.response = QrScannerResponse.fromIntent(intent);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // The extra-data string is written even when it is null.
        putString(bundle, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA, qrCodeScannerExtraData);
        // A null response adds nothing to the bundle.
        if (response != null)
            response.fillBundle(bundle);
    }
}
