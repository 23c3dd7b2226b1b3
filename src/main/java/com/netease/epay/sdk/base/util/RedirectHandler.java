/*
 * Lets a flow ask whether a return code sends the user back, and then carry that out.
 */
package com.netease.epay.sdk.base.util;

/**
 * A page that sends the user back to an earlier step for some server answers (e.g. a card number
 * refused on a later step returns to the card number page).
 */
public interface RedirectHandler {
    void handleRedirect(String retCode, String retMsg);

    boolean isRedirectOccur(String retCode);
}
