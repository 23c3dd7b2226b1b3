/*
 * Holds the identification state, the true name both masked and plain, and the upgrade tips.
 */
package com.netease.epay.sdk.base.model;

/**
 * Whether the account's owner is identified, and the masked name.
 */
public class IdentityInfo {
    public boolean identified;
    public String trueNameMask;
    public String trueName;
    public String upgradeTips;
    public String upgradeSpecialTips;
}
