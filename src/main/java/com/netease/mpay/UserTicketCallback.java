/*
 * Gives the ticket text on success, or an error code with reason text on failure.
 */
package com.netease.mpay;

/** A one-time login ticket for the user. */
public interface UserTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int code, String reason);
}
