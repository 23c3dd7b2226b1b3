/*
 * Passes a fixed file name, schema version 1 and AccountMapInfo as the only table class to the
 * SDK's shared database helper. From then on, every account-map access goes through that one
 * database, and init needs a Context to do so.
 */
package internal;

import android.content.Context;

import com.netease.epaysdk.sac.db.AccountMapInfo;

/**
 * Opens the account switch's database (the main/sub account map) before it is read or written.
 */
public class DbHelper {
    private static final String DB_NAME = "epaysdk_sac.db";
    private static final int DB_VERSION = 1;

    public static void init(Context context) {
        com.netease.epay.sdk.base.db.DbHelper.init(context, DB_NAME, DB_VERSION, AccountMapInfo.class);
    }
}
