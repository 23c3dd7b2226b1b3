/*
 * Holds the get_account_info answer, and getMobile picks which phone number to show.
 */
package com.netease.epay.sdk.base.model;

/**
 * Answer of get_account_info: the account's safe phone and whether it has a payment password.
 */
public class AccountInfoDto {
    public AccountInfo accountInfo;

    public static class AccountInfo {
        public String mobile;
        public String maskMobile;
        public boolean hasShortPwd;
    }

    /** The safe phone (masked when the server masks it), or null. */
    public String getMobile() {
        if (accountInfo == null) {
            return null;
        }
        // An empty maskMobile counts as absent, so the plain mobile is returned instead, and that
        // may itself be null.
        return accountInfo.maskMobile != null && !accountInfo.maskMobile.isEmpty() ? accountInfo.maskMobile : accountInfo.mobile;
    }
}
