/*
 * Implemented by the host SDK. ClientLogAgent reads it through a volatile field and treats a
 * missing handle as client logs off, with empty transaction ids.
 */
package com.netease.mcount.clientlog;

import org.json.JSONObject;

/**
 * What the host SDK lends ClientLogAgent: whether client logs are on, its props, its transaction
 * ids and the common fields every client log carries.
 */
public interface ClientLogHandle {
    boolean isEnabled();

    String getPropStr(String key, String defValue);

    String getTransId();

    String getUniTransactionId();

    void startUniTransaction();

    /** The caller's JSON text with the common client-log fields added. */
    JSONObject wrapClientLogInfo(String info);
}
