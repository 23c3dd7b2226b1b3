/*
 * Keeps the AlipayActivity payment flow and replaces only the order-status request, building it
 * from the PayChannelData2 in data.
 */
package com.netease.mpay.pay.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.order.StatusTask;

public class CloudPayActivity extends AlipayActivity {
    public CloudPayActivity(FragmentActivity activity) {
        super(activity);
    }
    // 再次请求订单状态，更新支付结果
    @Override
    protected void requestOrder() {
        // The casts need data to be a PayChannelData2, and this activity is passed to the task as
        // its listener.
        new StatusTask(activity, ((PayChannelData2) data).getGameId(), ((PayChannelData2) data).getUserType(),
                payConfig.token, ((PayChannelData2) data).orderId, this).execute();
    }


}
