/*
 * Serializable bank id, name and card type, so it can travel inside Serializable answers such as
 * AddCardNumber.
 */
package com.netease.epay.sdk.base.model;

import java.io.Serializable;

/**
 * A bank and card type the request supports.
 */
public class SupportBanks implements Serializable {
    public String bankId;
    public String bankName;
    public String cardType;
}
