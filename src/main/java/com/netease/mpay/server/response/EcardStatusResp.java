/*
 * Wraps one order's status code and result details; the isX methods turn the code into checks, and
 * isPaid and isFailure simply reuse isSuccess and isFailed.
 */
package com.netease.mpay.server.response;

/**
 * Status of one order as the server reports it (status 1 waiting for payment, 2 paid, 3 failed or
 * closed), with the message that the result pages show and, when asked for, the user's details
 * (their e-card balance).
 */
public class EcardStatusResp extends BaseResponse {
    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_PAID = 2;
    public static final int STATUS_FAILED = 3;

    /**
     * Stays 0 when the reply sets no status, which isEmpty reports; status 1 makes both isSuccess
     * and isFailed false, so it counts as neither success nor failure.
     */
    public int status;
    public String reason;
    public String message;
    public String code;
    public String payAmount;
    public UserInfoResp user;
    public boolean needRepay;
    public boolean retryChannel;
    public boolean closeDirectly;
    public boolean continueOnFailure;

    public boolean isSuccess() {
        return STATUS_PAID == status;
    }

    public boolean isPaid() {
        return isSuccess();
    }

    public boolean isFailed() {
        return STATUS_FAILED == status;
    }

    public boolean isFailure() {
        return isFailed();
    }

    /**
     * No status at all: the server knows no such order.
     */
    public boolean isEmpty() {
        return 0 == status;
    }
}
