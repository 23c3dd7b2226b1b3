/*
 * Holds the deposit quota as nested strings: the total and remaining amounts, each with a display
 * text.
 */
package com.netease.epay.sdk.depositwithdraw.model;

/**
 * Answer of the deposit quota query.
 */
public class GetQuota {
    public ChargeQuota chargeQuota;

    public static class ChargeQuota {
        public String totalQuota;
        public String totalQuotaDesc;
        public String restQuota;
        public String restQuotaDesc;
    }
}
