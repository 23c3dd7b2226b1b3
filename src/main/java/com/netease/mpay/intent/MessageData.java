/*
 * Carries one message id through an Intent: fillBundle writes it under MESSAGE_ID and the Intent
 * constructor reads it back from that key.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class MessageData extends IntentData {
    public String messageId;

    public MessageData(CommonData data, String messageId) {
        super(data);
        this.messageId = messageId;
    }

    public MessageData(Intent intent) {
        super(intent);
        messageId = getString(intent, IntentExtraKey.MESSAGE_ID);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putString(bundle, IntentExtraKey.MESSAGE_ID, messageId);
    }
}
