/*
 * Static, process-wide state of the account switch, read and written by whichever screens handle
 * it.
 */
package com.netease.epaysdk.sac;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * State of the account switch that outlives one controller: the main (host) account, its
 * credentials once known, and the request code of the web login page.
 */
public class SacGloabData {
    /**
     * Static fields stay set until something overwrites them; nothing here clears them.
     */
    public static String mainAccountId;
    public static UserCredentialsInternal mainCredential;
    /**
     * Request code the web login page is started with, stored so its result can be recognised.
     */
    public static int goWebViewReuestCode;
}
