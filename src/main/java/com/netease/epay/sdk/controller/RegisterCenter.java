/*
 * Builds the table from route names to fully qualified controller class names. The route names
 * include the "pay", "card", "dw" and "modifyPhone" keys that this SDK passes to
 * ControllerRouter.route. A new HashMap is made on every call, so a caller may change its copy
 * without touching anyone else's.
 */
package com.netease.epay.sdk.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Route key -> controller class of every flow this build holds. Keys not listed here are reported
 * by ControllerRouter as FC0008.
 */
public class RegisterCenter {

    /**
     * The values are class names held as strings, so this class compiles without any of the flow
     * classes on its classpath. Keys are case-sensitive, and a repeated put would replace the
     * earlier entry.
     */
    public static Map<String, String> getEpaySdkCtrlList() {
        Map<String, String> map = new HashMap<>();
        map.put("register", "com.netease.epay.sdk.register.DeviceRegisterController");
        map.put("pay", "com.netease.epay.sdk.pay.PayController");
        map.put("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        map.put("h5c", "com.netease.epay.sdk.h5c.H5CController");
        map.put("dw", "com.netease.epay.sdk.depositwithdraw.DepositWithdrawController");
        map.put("wallet", "com.netease.epay.sdk.wallet.WalletController");
        map.put("verifySms", "com.netease.epay.sdk.sms.VerifySmsController");
        map.put("risk", "com.netease.epay.sdk.risk.RiskController");
        // These six keys each map to a separate controller class in the same passwdfreepay
        // package, one per operation.
        map.put("openPasswdFreePay", "com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController");
        map.put("passwdFreePay", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayController");
        map.put("passwdFreeOpenAndPay", "com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController");
        map.put("passwdFreePayUpgrade", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController");
        map.put("setPasswdFreePaySequence", "com.netease.epay.sdk.passwdfreepay.SetPasswdFreePaySequenceController");
        map.put("setPasswdFreePayLimit", "com.netease.epay.sdk.passwdfreepay.SetPasswdFreePayLimitController");
        map.put("confirmID", "com.netease.epay.sdk.acid.ConfirmIdController");
        map.put("finger", "com.netease.epay.sdk.finger.FingerController");
        map.put("h5onlinebank", "com.netease.epay.sdk.pay.H5OnLineBankController");
        map.put("bankcardScan", "com.netease.epay.sdk.ocr.controller.BankScanController");
        // These two entries sit under a different package root from the rest
        // (com.netease.epaysdk.sac), so the names must be kept exactly as written.
        map.put("switchAccount", "com.netease.epaysdk.sac.SwitchAccountController");
        map.put("verifyUrs", "com.netease.epaysdk.sac.UrsVerifyController");
        map.put("modifyPhone", "com.netease.epay.sdk.rephone.ModifyPhoneController");
        map.put("verifyPwd", "com.netease.epay.sdk.psw.VerifyPwdController");
        map.put("resetPwd", "com.netease.epay.sdk.psw.ResetPwdController");
        map.put("setPwd", "com.netease.epay.sdk.psw.SetPwdController");
        map.put("modifyPwd", "com.netease.epay.sdk.psw.ModifyPwdController");
        map.put("face", "com.netease.epay.sdk.face.controller.FaceController");
        map.put("faceH5", "com.netease.epay.sdk.face_base.controller.FaceH5Controller");
        return map;
    }
}
