/*
 * Link-pay screen whose pay step builds a ListTask for the order with the link token. A successful
 * PairResp goes to loadPayUrl, and errors go to handleResult.
 */
package com.netease.mpay.pay.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PackageUtils;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.ListTask;
import com.netease.mpay.server.response.PairResp;

public class SimplePayActivity extends LinkPayActivity {

    public SimplePayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        SdkAvailability.isPlatformAvailable(activity, 1);
    }

    @Override
    void startPay() {
        ListTask payListTask = new ListTask(activity, ((PayChannelData2) this.data).getGameId(), ((PayChannelData2) this.data).getUserType(), payLinkInfo.token, ((PayChannelData2) this.data).orderId, new ResultCallback2<PairResp>() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String reason) {
                handleResult(errorCode, reason);
            }

            @Override
            public void onSuccess(PairResp result) {
                loadPayUrl(result);
            }
        });
    }

    @Override
    boolean canFinish() {
        return PackageUtils.isQqOrQqLiteInstalled(activity);
    }
}
