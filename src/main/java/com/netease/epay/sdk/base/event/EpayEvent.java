/*
 * A plain result holder; the constructors set only the fields they name, so the other booleans
 * start false and objects null.
 */
package com.netease.epay.sdk.base.event;

import android.os.Bundle;

/**
 * Result of a business flow as the host app receives it through EpayCallBack.
 */
public class EpayEvent {
    public int biztype;
    public String apiScene;
    public boolean isSucc;
    public String code;
    public String desp;
    public Object obj;
    public Bundle bundle;
    public String quickPayId;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public EpayEvent() {
    }

    public EpayEvent(int biztype, boolean isSucc, String code, String desp) {
        this.biztype = biztype;
        this.isSucc = isSucc;
        this.code = code;
        this.desp = desp;
    }

    /**
     * Key of the callback registered for this event's business, as EpayBiz.getBizType() builds it.
     */
    public String getBizType() {
        // E.g. biztype 2 with no apiScene gives "2", while apiScene "x" gives "2x", so each scene
        // reaches its own registered callback.
        if (apiScene == null || apiScene.length() == 0) {
            return "" + biztype;
        }
        return biztype + apiScene;
    }
}
