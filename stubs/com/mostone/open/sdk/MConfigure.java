// Stand-in for the MoWang open SDK (com.mostone.open.sdk), which no public registry serves: the callers' members only.
package com.mostone.open.sdk;

public class MConfigure {
    public static boolean isMOAppInstalled() {
        return false;
    }
}
