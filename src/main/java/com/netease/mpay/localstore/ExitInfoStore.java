/*
 * Holds one TicketList per store, cached under CacheManager key "9" and persisted in preferences
 * under "exit". A read returns the kept list only when its token equals the value the caller
 * passes, and a new empty list otherwise. Saving sets the cache and writes the list encrypted and
 * Base64-encoded, with a version number.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.RecordFactory;
import com.netease.mpay.account.model.TicketList;
import com.netease.mpay.storage.SharedPrefStore;
import com.netease.mpay.storage.ExtraPrefStore;
import com.netease.mpay.widget.Base64Util;

public class ExitInfoStore extends ExtraPrefStore {

    public ExitInfoStore(Context context, String storeName) {
        super(context, storeName);
    }

    public TicketList getExitInfo(String reservebuff) {
        CacheManager.Entry<TicketList> result = CacheManager.getInstance(storeName).get("9", new CacheManager.Loader<TicketList>() {
            @Override
            public TicketList load() {
                return new RecordFactory<TicketList>() {
                    @Override
                    public TicketList create(ReadMode readMode) {
                        return new TicketList();
                    }
                }.load(context, storeName, getString2("exit"), null, false);
            }
        });
        // A missing list, or a token that differs from reservebuff, gives a new empty TicketList;
        // for example, a list kept with token "a" and asked for with "b" returns empty.
        if (result.value == null || !TextUtils.equals(result.value.token, reservebuff)) {
            return new TicketList();
        }
        return result.value;
    }

    /** Drops the kept tickets when they are this user's. */
    public void remove(String userId) {
        TicketList kept = getExitInfo(userId);
        if (TextUtils.equals(kept.token, userId)) {
            // Saving an empty TicketList replaces both the cache entry and the stored value.
            saveExitInfo(new TicketList());
        }
    }

    public void saveExitInfo(final TicketList ticketList) {

        Logger2.dump("saveExitInfo", new Object[]{ticketList});
        edit2(new SharedPrefStore.EditorCallback() {
            @Override
            public void onEdit(SharedPreferences.Editor editor) {
                // The cache is set inside the edit callback, in the same step as the stored value.
                CacheManager.getInstance(storeName).put("9", ticketList);
                int version = 1;
                editor.putInt("version", version);
                editor.putString("exit", Base64Util.encode(encrypt(ticketList.serialize())));
            }
        });
    }
}
