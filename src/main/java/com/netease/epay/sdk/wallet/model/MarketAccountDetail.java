/*
 * Parsed answer of the market wallet query (walletType MARKET_WALLET), kept in
 * WalletData.marketAccountDetail by the wallet screens.
 */
package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.FingerprintDto;

/**
 * The pay-management state of a market account.
 */
public class MarketAccountDetail {
    public boolean hasShortPwd;
    public boolean hasProtectPhone;
    public String maskProtectPhone;
    public FingerprintDto fingerprintPermissionDto;
}
