/*
 * Auth intent data that also passes a QR login handler, which is registered in MpayManager's
 * accountCallbacks and carried as a long id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.login.activity.QrLoginHelper;

public class QrLoginIntentData extends AuthIntentData {
    public long qrCodeLoginHandlerId;
    public QrLoginHelper.QrLoginHandler qrCodeLoginHandler;

    public QrLoginIntentData(Intent intent) {
        super(intent);

        qrCodeLoginHandlerId = getLong(intent, IntentExtraKey.QR_CODE_LOGIN_HANDLER_ID);
        qrCodeLoginHandler = (qrCodeLoginHandlerId == -1) ? null : MpayManager.getInstance().accountCallbacks.get(qrCodeLoginHandlerId);
    }

    public QrLoginIntentData(AuthIntentData authIntentData, QrLoginHelper.QrLoginHandler qrCodeLoginHandler) {
        super(authIntentData);
        // The handler is registered once, at construction, not when the bundle is built; a null
        // handler keeps the id at -1.
        this.qrCodeLoginHandlerId = qrCodeLoginHandler == null ? -1 : MpayManager.getInstance().accountCallbacks.put(qrCodeLoginHandler);
        this.qrCodeLoginHandler = qrCodeLoginHandler;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        // A -1 id is left out of the bundle, so the reading constructor's getLong also yields -1
        // and the handler stays null.
        if (qrCodeLoginHandlerId != -1) {
            bundle.putLong(IntentExtraKey.QR_CODE_LOGIN_HANDLER_ID.ordinalText(), qrCodeLoginHandlerId);
        }
    }
}
