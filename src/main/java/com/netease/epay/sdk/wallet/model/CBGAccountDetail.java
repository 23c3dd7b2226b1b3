/*
 * Parsed answer of the channel wallet's balance query. WalletTransparentActivity and
 * WalletPayManagerActivity store it in WalletData.cbgAccountDetail, and the pay-management screen
 * reads its fields there.
 */
package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.FingerprintDto;

import java.io.Serializable;

/**
 * The wallet of a channel account (get_merchant_wallet_balance.htm with walletType CBG_WALLET).
 */
public class CBGAccountDetail {
    public CBGBalanceInfo balanceInfo;
    public boolean identified;
    public String maskRealName;
    public String h5AccountDetail;
    public String selfHelpUrl;
    public boolean hasShortPwd;
    public boolean hasProtectPhone;
    /**
     * A masked phone number, as the server sends it.
     */
    public String maskProtectPhone;
    public FingerprintDto fingerprintPermissionDto;

    /** The channel wallet's amounts; handed on to the deposit/withdraw flow in its route params. */
    public static class CBGBalanceInfo implements Serializable {
        public String walletAmount;
        public String withdrawAmount;
        public String inspectAmount;
        public String walletNote;
    }
}
