/*
 * Holds one agreement for display; any of its three fields may be null.
 */
package com.netease.epay.sdk.base.model;

import java.io.Serializable;

/**
 * An agreement the user accepts: its title, its page, or its text.
 */
public class AgreementInfo implements Serializable {
    public String agreementTitle;
    public String agreementAddress;
    public String agreementContent;
}
