/*
 * Serializable because PasswdFreePayInfo, which holds a list of these, is Serializable; getIconUrl
 * returns the public iconUrl field.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * One pay method in the order password-free (or auto-renewal) pay tries them.
 */
public class DefaultPaySequence implements Serializable {
    public String id;
    public String name;
    public String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
