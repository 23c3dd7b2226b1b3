/*
 * A plain serializable pair of strings: the mobile number as shown and its mobileId. Callers set
 * both fields directly.
 */
package com.netease.mpay.server.response.urslogin;

import java.io.Serializable;

/**
 * The mobile number related to a mail account, which the URS SMS login sends its code to: the
 * number as shown and the id the login refers to it by.
 */
public class EmailRelatedMobile implements Serializable {
    public String mobile;
    public String mobileId;
}
