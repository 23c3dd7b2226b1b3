/*
 * Callback for the user choosing a sub pay method, with a shared NO_OP instance that only logs a
 * placeholder warning.
 */
package com.netease.mpay.pay.listener;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.OrderInit;

public interface OnPayMethodSelectListener {
    void onPayMethodSelected(OrderInit.SubPayMethod method);

    /**
     * Default listener for when no real handler is set; it only writes a log line.
     */
    OnPayMethodSelectListener NO_OP = new OnPayMethodSelectListener() {
        @Override
        public void onPayMethodSelected(OrderInit.SubPayMethod method) {
            Logger2.log("PLACE_HOLDER warning: OnSelectListener.onPayMethodSelected()");
        }
    };
}
