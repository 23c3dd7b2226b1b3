/*
 * Reads a status query answer and interprets its realname status.
 */
package com.netease.mpay.aas.origin.model;

import org.json.JSONObject;

/**
 * Answer to a status query: what the game should do (action: 0 keep, 1 close, 2 restart,
 * 3 logout), the account's anti-addiction status (4 closed) and its realname state (1 verified,
 * 2 realname asked for, 3 realname required).
 */
public class QueryResult extends AasResult {
    public int action;
    public int status;
    public int realnameStatus;

    public QueryResult(JSONObject json) {
        super(json);
        action = json.optInt("action");
        status = json.optInt("status");
        realnameStatus = json.optInt("realname_status");
    }

    /**
     * Only status 1 counts as verified. A missing status reads as 0, which is neither verified nor
     * in need of realname.
     */
    public boolean isVerified() {
        return realnameStatus == 1;
    }

    public boolean needRealname() {
        return realnameStatus == 2 || realnameStatus == 3;
    }

    /**
     * Status 3 makes both needRealname and needForceRealname true, so a caller must check the
     * forced case first to tell it apart from status 2.
     */
    public boolean needForceRealname() {
        return realnameStatus == 3;
    }

    public int getActionType() {
        return action;
    }
}
