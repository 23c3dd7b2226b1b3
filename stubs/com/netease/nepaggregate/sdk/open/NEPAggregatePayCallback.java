/* Stand-in for the aggregate (UnionPay) pay SDK's callback (com.netease.nepaggregate.sdk.open), which no public registry serves. */
package com.netease.nepaggregate.sdk.open;

public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
