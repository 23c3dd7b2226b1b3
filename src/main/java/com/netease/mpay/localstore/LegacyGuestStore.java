/*
 * Keeps a list of TokenRecord entries, one per store name, in an external "config.xml" file
 * through ExtFileStore, so several stores share one file. Each method first checks that storage is
 * mounted and does nothing, or returns null, when it is not. Entries are matched on tokenId:
 * saving replaces the matching entry, reading returns this store's entry and saves it again, and
 * removal drops it. A StoreException from loading or saving is logged and not rethrown.
 */
package com.netease.mpay.localstore;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.data.model.TokenBundle;
import com.netease.mpay.account.model.TokenRecord;
import com.netease.mpay.storage.ExtFileStore;
import com.netease.mpay.exception.StoreException;

import java.util.ArrayList;

public class LegacyGuestStore extends ExtFileStore {

    public LegacyGuestStore(Context context, String storeName) {
        super(context, storeName, "config.xml", true, true);
    }

    @Override
    protected TokenBundle createStore() {
        return new TokenBundle();
    }

    public void saveAppConfig(TokenRecord record) {
        if (!isMounted()) {
            return;
        }

        try {
            TokenBundle tokenBundles = (TokenBundle) loadStore(true);
            if (tokenBundles != null && tokenBundles.tokens != null) {
                for (TokenRecord tokenRecord : tokenBundles.tokens) {
                    // Only the first entry with the same tokenId is removed; the break right after
                    // remove ends the for-each loop before its iterator touches the changed list.
                    if (tokenRecord.tokenId.equals(record.tokenId)) {
                        tokenBundles.tokens.remove(tokenRecord);
                        break;
                    }
                }
            } else {
                // A missing bundle or token list starts a new bundle, so the first save creates
                // the list.
                tokenBundles = new TokenBundle();
                tokenBundles.tokens = new ArrayList<>();
            }

            // The record is appended, so a replaced entry moves to the end of the list.
            tokenBundles.tokens.add(record);
            saveStore(tokenBundles);
        } catch (StoreException e) {
            Logger2.error(e);
        }
    }

    public TokenRecord getAppConfig() {
        if (!isMounted()) {
            return null;
        }

        TokenBundle tokenBundles = null;
        try {
            tokenBundles = (TokenBundle) loadStore(true);
        } catch (StoreException e) {
            Logger2.error(e);
        }

        TokenRecord tokenRecord = null;
        if (tokenBundles != null && tokenBundles.tokens != null) {
            // When the list exists but has no entry for this store, the result is an empty
            // TokenRecord rather than null; null comes only from an unmounted store, a failed load
            // or a missing list.
            tokenRecord = new TokenRecord();
            for (TokenRecord token : tokenBundles.tokens) {
                if (token.tokenId.equals(storeName)) {
                    tokenRecord = new TokenRecord();
                    tokenRecord.tokenSecret = token.tokenSecret;
                    tokenRecord.tokenId = token.tokenId;
                    // Each matching entry is saved again through saveAppConfig, which loads the
                    // file anew and puts the entry at the end of the list.
                    saveAppConfig(token);
                }
            }
            Logger2.dump("getAppConfig", new Object[]{tokenRecord});
        }
        return tokenRecord;
    }

    public void removeAppConfig() {
        if (!isMounted()) return;
        try {
            TokenBundle tokenBundles = (TokenBundle) loadStore(true);
            if (tokenBundles != null && tokenBundles.tokens != null) {
                for (TokenRecord tokenRecord : tokenBundles.tokens) {
                    // Only the first match is removed and the file is written at once; returning
                    // right away leaves the loop before the changed list is iterated again.
                    if (tokenRecord.tokenId.equals(storeName)) {
                        tokenBundles.tokens.remove(tokenRecord);
                        saveStore(tokenBundles);
                        return;
                    }
                }
            }
        } catch (StoreException e) {
            Logger2.error(e);
        }
    }
}
