/*
 * Lists the payment outcomes, each with a stable int code and a short English message; getCode
 * gives the number and getMessage gives the text.
 */
package com.netease.mpay;

/**
 * Outcome of a payment as given to PaymentCallback; the result int passed with it is 0 success,
 * 1 channel error, 2 unknown, 3 logout, 4 cancel.
 */
public enum PaymentResult {
    SUCCESS(0, "success"),
    PAY_CHANNEL_ERROR(1, "pay channel error"),
    PAY_CHANNEL_UNKNOWN(2, "pay result unknown"),
    USER_LOGOUT(3, "user logout"),
    USER_CANCEL(4, "user cancel"),
    ORDER_ERROR(5, "order error");

    private final int code;
    private final String message;

    PaymentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only SUCCESS counts, so an unknown result (code 2) is not treated as success.
        return this == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
