/*
 * Holds the current wallet session's account details in static fields, one each for the base,
 * channel and market accounts. Read helpers consult the base account first, then the channel
 * account, then the market account, and answer false or null when none applies. Update helpers
 * differ. The mask phone is written to every loaded detail, while the short-password and
 * fingerprint flags are written only to the first detail that qualifies. clearData() resets all
 * three fields together.
 */
package com.netease.epay.sdk.wallet;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

public class WalletData {
    //基础账户的详情
    public static AccountDetail accountDetail;
    //渠道账户的详情
    public static CBGAccountDetail cbgAccountDetail;

    public static MarketAccountDetail marketAccountDetail;//市场账户的详情

    /**
     * Called from the controller's onDestroy; afterwards every getter below returns false or null.
     */
    public static void clearData() {
        accountDetail = null;
        cbgAccountDetail = null;
        marketAccountDetail = null;
    }

    /**
     * Only the base account is checked. It needs a protect phone plus either a protect card or a
     * general token.
     */
    public static boolean hasProtect() {
        return accountDetail != null && accountDetail.hasProtectPhone && (accountDetail.hasPassProtectCard || accountDetail.hasGeneralToken);
    }

    public static boolean isOpenFingerprintPay() {
        // A detail without a fingerprint permission object is skipped, so a later detail can still
        // answer. For example, a base account loaded without one and a market account with one
        // yields the market value.
        if (accountDetail != null && accountDetail.fingerprintPermissionDto != null) {
            return accountDetail.fingerprintPermissionDto.isOpenFingerprintPay;
        }
        if (cbgAccountDetail != null && cbgAccountDetail.fingerprintPermissionDto != null) {
            return cbgAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay;
        }
        if (marketAccountDetail != null && marketAccountDetail.fingerprintPermissionDto != null) {
            return marketAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay;
        }
        return false;
    }

    public static boolean isCanSetFingerprintPay() {
        if (accountDetail != null && accountDetail.fingerprintPermissionDto != null) {
            return accountDetail.fingerprintPermissionDto.isCanSetFingerprintPay;
        }
        if (cbgAccountDetail != null && cbgAccountDetail.fingerprintPermissionDto != null) {
            return cbgAccountDetail.fingerprintPermissionDto.isCanSetFingerprintPay;
        }
        if (marketAccountDetail != null && marketAccountDetail.fingerprintPermissionDto != null) {
            return marketAccountDetail.fingerprintPermissionDto.isCanSetFingerprintPay;
        }
        return false;
    }

    public static boolean isFreePassProtect() {
        return accountDetail != null ? accountDetail.isFreePassProtect : false;
    }

    public static boolean showSelfHelpEntrence() {
        // Only the channel account can enable the self-help entry: it must be identified and carry
        // a non-empty URL.
        return cbgAccountDetail != null && cbgAccountDetail.identified && !TextUtils.isEmpty(cbgAccountDetail.selfHelpUrl);
    }

    public static boolean hasShortPwd() {
        // The first loaded detail decides, in base, channel, market order, whatever its flag
        // value.
        if (accountDetail != null) {
            return accountDetail.hasShortPwd;
        } else if (cbgAccountDetail != null) {
            return cbgAccountDetail.hasShortPwd;
        } else if (marketAccountDetail != null) {
            return marketAccountDetail.hasShortPwd;
        } else {
            return false;
        }

    }

    public static boolean showModifyPhoneEntrence() {
        if (accountDetail != null) {
            // The base account answers with its showProtectPhone flag, while the channel and
            // market accounts answer with hasProtectPhone.
            return accountDetail.showProtectPhone;
        } else if (cbgAccountDetail != null) {
            return cbgAccountDetail.hasProtectPhone;
        } else if (marketAccountDetail != null) {
            return marketAccountDetail.hasProtectPhone;
        } else {
            return false;
        }
    }

    public static String getMaskProtectPhone() {
        if (accountDetail != null) {
            return accountDetail.maskProtectPhone;
        } else if (cbgAccountDetail != null) {
            return cbgAccountDetail.maskProtectPhone;
        } else if (marketAccountDetail != null) {
            return marketAccountDetail.maskProtectPhone;
        } else {
            return null;
        }
    }

    public static void setMaskProtectPhone(String protectPhone) {
        // Every loaded detail gets the new value, so whichever one getMaskProtectPhone reads stays
        // in step.
        if (accountDetail != null) {
            accountDetail.maskProtectPhone = protectPhone;
        }
        if (cbgAccountDetail != null) {
            cbgAccountDetail.maskProtectPhone = protectPhone;
        }
        if (marketAccountDetail != null) {
            marketAccountDetail.maskProtectPhone = protectPhone;
        }
    }

    public static void updateHasShortPwd(boolean hasShortPwd) {
        // Only the first loaded detail changes, which is the same detail hasShortPwd reads.
        if (accountDetail != null) {
            accountDetail.hasShortPwd = hasShortPwd;
        } else if (cbgAccountDetail != null) {
            cbgAccountDetail.hasShortPwd = hasShortPwd;
        } else if (marketAccountDetail != null) {
            marketAccountDetail.hasShortPwd = hasShortPwd;
        }
    }

    public static void updateIsOpenFingerprintPay(boolean isOpenFingerprintPay) {
        // Writes to the first detail that has a permission object, which is the same one
        // isOpenFingerprintPay reads.
        if (accountDetail != null && accountDetail.fingerprintPermissionDto != null) {
            accountDetail.fingerprintPermissionDto.isOpenFingerprintPay = isOpenFingerprintPay;
        } else if (cbgAccountDetail != null && cbgAccountDetail.fingerprintPermissionDto != null) {
            cbgAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay = isOpenFingerprintPay;
        } else if (marketAccountDetail != null && marketAccountDetail.fingerprintPermissionDto != null) {
            marketAccountDetail.fingerprintPermissionDto.isOpenFingerprintPay = isOpenFingerprintPay;
        }

    }

}
