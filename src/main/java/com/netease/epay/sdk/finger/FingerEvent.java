/*
 * Extends BaseEvent with three flags that stay false unless set; the status query sets them, while
 * the open and close results leave them false.
 */
package com.netease.epay.sdk.finger;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

/**
 * Result of a fingerprint operation handed to FingerController; a status query also carries
 * whether fingerprint pay can be shown, is opened and can be set on this device.
 */
public class FingerEvent extends BaseEvent {
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public FingerEvent(String code, String msg) {
        super(code, msg);
    }

    /**
     * Also ties the event to an activity.
     */
    public FingerEvent(String code, String msg, FragmentActivity activity) {
        super(code, msg, activity);
    }
}
