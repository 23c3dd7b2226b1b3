/*
 * A plain holder the card flow fills; fields stay null or false until set.
 */
package com.netease.epay.sdk.base.event;

/**
 * What the card flow tells its controller on ending (BaseEvent.obj): the signed card and whether a
 * payment password was set.
 */
public class CardActivityEvent {
    public String quickPayId;
    public boolean isSetPsw;
    public boolean isOneKeyAddCard;
    public String mobilePhone;
}
