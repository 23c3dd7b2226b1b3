/*
 * isChoose marks the server's preselected limit; the open pages take the first such entry, else
 * the first entry.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * One password-free limit the user may choose (id and its text).
 */
public class PayLimitInfo implements Serializable {
    public String id;
    public String limitTips;
    public boolean isChoose;
}
