/*
 * Only orderId and payAmount are filled by ordinary parsing; the two transient fields are skipped
 * by default Gson parsing and by Java serialization.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import org.json.JSONObject;

/**
 * Answer of passwd_free_pay: whether to fall back to the common cashier, and what a repeated call
 * must carry (both read by hand from the answer).
 */
public class ResponseResultData {
    public transient boolean routeToDefaultCashier;
    public transient JSONObject repeatCallInfo;
    public String orderId;
    public String payAmount;
}
