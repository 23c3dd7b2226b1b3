/*
 * Keeps one int per appKey/appSecret pair in its own preferences file, named from
 * LogUtil2.makeKey; a new install or a new agent reads 0.
 */
package com.netease.mcount.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mcount.util.LogUtil2;

/** The number of the last transaction of one agent, kept across runs. */
public class TransactionCounter {
    private final SharedPreferences prefs;

    public TransactionCounter(Context context, String appKey, String appSecret) {
        prefs = context.getSharedPreferences("mcount_" + LogUtil2.makeKey(appKey, appSecret), Context.MODE_PRIVATE);
    }

    public int getCount() {
        return prefs.getInt("transaction_count", 0);
    }

    public void setCount(int count) {
        // commit writes to disk before it returns, so the number survives a process that dies
        // right afterwards.
        prefs.edit().putInt("transaction_count", count).commit();
    }
}
