/*
 * Opens the QR code sign page with the order and polling settings, then turns the sign result it
 * returns into the shared result screens. A sign success with an order moves on to polling the pay
 * status, and without an order it shows the sign-only success page. Unknown and failed signs ask
 * for a controller built from both the sign method and the order id. Any result that is not a
 * SignResult finishes the activity.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OrderPollingData;
import com.netease.mpay.intent.SignMethodPayData;
import com.netease.mpay.intent.SignResult;
import com.netease.mpay.view.sign.SignResultPage;

public class SignQrCodeFlow extends SignFlowBase<SignMethodPayData> {
    /**
     * Set in onCreate before the QR page opens, so it decides how a later sign result is
     * handled.
     */
    private boolean hasPayOrder;

    public SignQrCodeFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignMethodPayData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    protected SignMethodPayData createIntentData(Intent intent) {
        return new SignMethodPayData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        if (result != null && result instanceof SignResult) {
            SignFlowController controller;
            ViewSpec viewSpec;
            switch (((SignResult) result).signResult) {
                case SUCCESS:
                    // If this call creates the controller it holds only the pay task, so
                    // showQueryDialog starts pay polling straight away.
                    if (hasPayOrder) {
                        obtainController(null, this.data.orderId).showQueryDialog();
                        return;
                    } else {
                        controller = obtainController(this.data.signMethod, null);
                        viewSpec = new ViewSpec(SignResultPage.ResultType.SIGN_ONLY_SUCCESS);
                        break;
                    }
                // The page reads sign-only unknown even when an order exists, and retrying from it
                // queries the sign status.
                case UNKNOWN:
                    controller = obtainController(this.data.signMethod, this.data.orderId);
                    viewSpec = new ViewSpec(SignResultPage.ResultType.SIGN_ONLY_UNKNOWN);
                    break;
                case FAILURE:
                    // With an order, a failed sign is shown as a failed payment, and exiting then
                    // reports a pay error to the game.
                    if (hasPayOrder) {
                        controller = obtainController(this.data.signMethod, this.data.orderId);
                        viewSpec = new ViewSpec(SignResultPage.ResultType.SIGN_PAY_FAILURE);
                    } else {
                        controller = obtainController(this.data.signMethod, this.data.orderId);
                        viewSpec = new ViewSpec(SignResultPage.ResultType.SIGN_ONLY_FAILURE);
                    }
                    break;
                default:
                    return;
            }
            controller.showResultView(viewSpec);
        } else {
            // Runs whenever the result is not a SignResult; with no result the activity just closes.
            if (result != null) {
                result.finishActivity(activity);
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        hasPayOrder = !TextUtils.isEmpty(data.orderId);
        OrderPollingData orderPollingData = new OrderPollingData(data.getCommonData(),
                data.orderId, data.signMethod, data.pollingInterval, data.pollingTimeout);
        // Request code 1; the QR page's result comes back through onActivityResult.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayQrCodeActivity, orderPollingData, null, 1);
    }

}
