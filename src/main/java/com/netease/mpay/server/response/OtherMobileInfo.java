/*
 * A serializable holder of three plain values, all of which start at 0 or false until the parser
 * sets them.
 */
package com.netease.mpay.server.response;

import java.io.Serializable;

/**
 * How the second mobile login goes on: the tab to start on (type, 2 the voice code) and the two
 * flags the voice-code page is set up with (smsContent: it is the last page, smsNumber: the
 * switch to the other way shows).
 */
public class OtherMobileInfo implements Serializable {
    public int type;
    public boolean smsContent;
    public boolean smsNumber;
}
