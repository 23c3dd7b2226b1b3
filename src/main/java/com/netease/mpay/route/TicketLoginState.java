/*
 * Stores one deferred ticket login until MpayRoute's setMpayApi consumes it. Invalid data is never
 * stored, and clearing resets the flag and the data together.
 */
package com.netease.mpay.route;

import com.netease.mpay.Logger2;

public final class TicketLoginState {
    private volatile boolean shouldTicketLogin = false;

    volatile TicketLoginData ticketData = null;

    private static volatile TicketLoginState INSTANCE;

    private TicketLoginState() {
    }

    public static TicketLoginState getInstance() {
        if (INSTANCE == null) {
            synchronized (TicketLoginState.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TicketLoginState();
                }
            }
        }
        return INSTANCE;
    }

    private synchronized void setShouldTicketLogin(boolean shouldTicketLogin, TicketLoginData ticketData) {
        Logger2.debug("MpayRoute: setShouldTicketLogin to : " + shouldTicketLogin + " " + ticketData);
        this.shouldTicketLogin = shouldTicketLogin;
        this.ticketData = ticketData;
    }

    public synchronized void setTicketLogin(TicketLoginData ticketData) {
        // Invalid data is ignored, leaving any earlier pending ticket in place.
        if (!TicketLoginData.isValid(ticketData)) {
            return;
        }
        setShouldTicketLogin(true, ticketData);
    }

    public boolean getShouldTicketLogin() {
        // Not synchronized; it reads the flag and the data as two separate volatile reads and
        // checks validity again.
        return shouldTicketLogin && TicketLoginData.isValid(ticketData);
    }

    public TicketLoginData getTicketData() {
        // Never returns null: after clearTicketLogin, callers get EMPTY.
        if (ticketData == null) {
            return TicketLoginData.EMPTY;
        }
        return ticketData;
    }

    public synchronized void clearTicketLogin() {
        setShouldTicketLogin(false, null);
    }
}
