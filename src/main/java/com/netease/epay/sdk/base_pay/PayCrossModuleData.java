package com.netease.epay.sdk.base_pay;

/**
 * State the pay module and the add-card module share.
 */
public class PayCrossModuleData {
    /** A card was added (and its password set) while the pay flow ran. */
    public static boolean isOnlyAddCardSucc;
}
