package com.netease.epay.sdk.base_pay;

/**
 * State of the running payment (cashier data, the chosen method, its verification); reset when
 * the pay flow ends.
 */
public class PayData {
    /** The merchant's order a wallet sub-order was made for. */
    public static String mainOrderId;
    public static String mainAccountId;
    /** The pay answer the result page shows. */
    public static Object payingResp;
    public static boolean openAutoRenewalSilent;

    public static void resetData() {
        mainOrderId = null;
        payingResp = null;
        openAutoRenewalSilent = false;
    }
}
