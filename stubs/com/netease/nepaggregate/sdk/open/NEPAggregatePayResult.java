/* Stand-in for the aggregate (UnionPay) pay SDK's result (com.netease.nepaggregate.sdk.open), which no public registry serves. */
package com.netease.nepaggregate.sdk.open;

public class NEPAggregatePayResult {
    public enum PayCode {
        SUCCESS("0000", "支付成功"),
        CANCEL("0001", "用户取消");

        private final String payCode;
        private final String payDesc;

        PayCode(String payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public String getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }

    public PayCode code;

    public NEPAggregatePayResult(PayCode code) {
        this.code = code;
    }
}
