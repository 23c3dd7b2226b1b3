/*
 * Waits for a sign result, and also for a pay result when the intent carries an order id. It
 * builds the shared controller from the intent data as soon as the screen is created and shows the
 * loading page, which starts polling the first task.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.SignMethodWaitData;

public class SignOnlyFlow extends SignFlowBase<SignMethodWaitData> {

    public SignOnlyFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignMethodWaitData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        obtainController(data.signMethod, data.orderId).showQueryDialog();
    }

    protected SignMethodWaitData createIntentData(Intent intent) {
        return new SignMethodWaitData(intent);
    }
}
