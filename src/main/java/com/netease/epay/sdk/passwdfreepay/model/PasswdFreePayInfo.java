/*
 * Serializable, so each element of defaultPaySequenceList must be too, and DefaultPaySequence is;
 * the fields have no defaults or checks.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;
import java.util.List;

/**
 * The password-free pay agreement: its id, the merchant it is for, and the order of pay methods.
 */
public class PasswdFreePayInfo implements Serializable {
    public String passwdFreePayId;
    public String platformIcon;
    public String platformAccountId;
    public String serviceContent;
    public List<DefaultPaySequence> defaultPaySequenceList;
}
