/*
 * Shows the e-card payment page in a web view for one order. onCreateContent first creates the
 * result notifier, then loads the order's pay URL. It then enables the back button and sends an
 * e-card pay request carrying the order id through loadRequest. A web error and a window close
 * both report the channel result as unknown with the ORDER_RESULT destination.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.widget.webview.BaseWebActivity;

public class EcardPayWebActivity extends BaseWebActivity<PayChannelData2> {

    private PayResultNotifier payHelper;

    public EcardPayWebActivity(FragmentActivity activity) {
        super(activity);
    }

    protected PayChannelData2 parseIntentData(Intent intentData) {
        return new PayChannelData2(intentData);
    }

    @Override
    protected WebConfig createWebConfig() {
        return new WebConfig(data.getCommonData()).build();
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intentData) {
        return parseIntentData(intentData);
    }

    private void loadPageUrl() {
        super.loadUrl(data.payUrl);
    }

    private void startEcardPay() {
        setBackButton(true);
        EcardPayRequest request = new EcardPayRequest(activity, data.getGameId(),
                data.getUserType(), EcardPayRequest.EcardPayType.ECARD_PAY);
        // setOrderId's return value is what loadRequest receives, so the request that is loaded
        // carries data.orderId.
        loadRequest(request.setOrderId(data.orderId));
    }

    @Override
    public void onWebError(int errorCode) {
        payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // Created before any load call because onWebError and closeWindow both dereference it.
        payHelper = new PayResultNotifier(activity, data);
        loadPageUrl();
        startEcardPay();
    }

    @Override
    public void closeWindow() {
        payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
    }
}
