/*
 * Defines an integer code for each business flow the SDK can run and, for most of them, a shared
 * EpayBiz built from that code, a second string that is null for many flows, and a name string.
 * getUniversalType instead builds a fresh EpayBiz for a given URL under the fixed code 999.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.model.EpayBiz;

public class BizType {

    /**
     * The codes fall into groups: 1 to 3 for the core flows, 8xx for card binding, and 9xx for
     * password, verification and later flows. WALLET is the only negative code.
     */
    public static final int Epay = 1;
    public static final int WALLET = -1;
    public static final int DEPOSIT = 2;
    public static final int WITHDRAW = 3;
    public static final int ADD_CARD_PAY = 802;
    public static final int ADD_CARD = 803;

    /**
     * The numbering has gaps (904, 914 to 916 and 920 to 932 are not used here), so a new code
     * must be checked against the whole list, not just the last value.
     */
    public static final int MODIFY_PWD = 901;
    public static final int SET_PWD = 902;
    public static final int FORGET_PWD = 903;

    public static final int CLOSE_GENERAL = 905;
    public static final int OPEN_FINGERPRINT = 906;
    public static final int CLOSE_FINGERPRINT = 907;
    public static final int QUERY_FINGERPRINT = 908;
    public static final int UPGRADE_IDENTITY = 909;
    public static final int IDENTIFY = 910;
    public static final int VERIFY_SHORT_PWD = 911;
    public static final int VERIFY_FACE = 912;
    public static final int RSA_CERTIFICATE = 913;
    public static final int VERIFY_LONG_PWD = 917;
    public static final int VERIFY_SMS = 918;
    public static final int VERIFY_FINGER = 919;

    public static final int PRE_PAY = 933;
    public static final int AUTO_PAY = 941;
    /**
     * CONID is 940, below AUTO_PAY's 941 though declared after it, so file order is not numeric
     * order.
     */
    public static final int CONID = 940;
    public static final int MODIFY_PHONE = 950;
    public static final int OPEN_H5 = 951;
    public static final int UNIVERSALPAY = 952;
    public static final int ABROADPAY = 953;
    /**
     * No EpayBiz constant in this class is built for this code, and none is built for SCAN_PAY
     * either.
     */
    public static final int POPO_WALLET = 954;
    public static final int REALNAME_POPO = 960;
    public static final int DCEP_PAY = 961;
    /**
     * 打开小额免密支付
     */
    public static final int OPEN_PASSWD_FREE_PAY = 962;
    /**
     * 使用小额免密支付
     */
    public static final int PASSWD_FREE_PAY = 963;
    /**
     * 设置小额免密支付顺位
     */
    public static final int SET_PASSWD_FREE_PAY_SEQUENCE = 964;
    /**
     * 打开自动续费
     */
    public static final int OPEN_AUTO_RENEWAL = 965;
    /**
     * 设置自动续费支付顺位
     */
    public static final int SET_AUTO_RENEWAL_PAY_SEQUENCE = 966;
    public static final int OPEN_UP_ACCOUNT = 967;
    /**
     * 凭扫一扫使用
     */
    public static final int SCAN_PAY = 968;
    /**
     * 音乐实名认证
     */
    public static final int MUSIC_REALNAME = 969;
    /**
     * 小额免密支付 - 设置支付额度
     */
    public static final int SET_PASSWD_FREE_PAY_LIMIT = 970;
    /**
     * 小额免密支付 - 首次指定小额支付并立即支付
     */
    public static final int PASSWD_FREE_OPEN_AND_PAY = 971;
    /**
     * 身份证后四位校验。
     */
    public static final int VERIFY_ID_LAST4 = 972;
    /**
     * app级的收银台校验
     */
    public static final int VERIFY_FOR_APP = 973;


    /**
     * Several flows share the second string, for example "order" for BIZ_Epay, BIZ_ADD_CARD_PAY,
     * BIZ_UNIVERSALPAY and BIZ_PASSWD_FREE_PAY. Such flows are told apart only by their code and
     * name.
     */
    public static final EpayBiz BIZ_Epay = new EpayBiz(Epay, "order", "epay");
    /**
     * The second string is null here and for most 9xx flows, so anything reading that value gets
     * null for them.
     */
    public static final EpayBiz BIZ_WALLET = new EpayBiz(WALLET, null, "wallet");
    public static final EpayBiz BIZ_DEPOSIT = new EpayBiz(DEPOSIT, "charge", "deposit");
    public static final EpayBiz BIZ_WITHDRAW = new EpayBiz(WITHDRAW, "withdraw", "withdraw");
    public static final EpayBiz BIZ_ADD_CARD_PAY = new EpayBiz(ADD_CARD_PAY, "order", "add_card_pay");
    public static final EpayBiz BIZ_ADD_CARD = new EpayBiz(ADD_CARD, "quickPaySign", "add_card");

    /**
     * These three flows share "modifyPwd" and differ only in their codes 901, 902 and 903 and
     * their names.
     */
    public static final EpayBiz BIZ_MODIFY_PWD = new EpayBiz(MODIFY_PWD, "modifyPwd", "modify_pwd");
    public static final EpayBiz BIZ_SET_PWD = new EpayBiz(SET_PWD, "modifyPwd", "set_pwd");
    public static final EpayBiz BIZ_FORGET_PWD = new EpayBiz(FORGET_PWD, "modifyPwd", "forget_pwd");

    public static final EpayBiz BIZ_CLOSE_GENERAL = new EpayBiz(CLOSE_GENERAL, null, "close_general");
    public static final EpayBiz BIZ_OPEN_FINGERPRINT = new EpayBiz(OPEN_FINGERPRINT, null, "open_fingerprint");
    public static final EpayBiz BIZ_CLOSE_FINGERPRINT = new EpayBiz(CLOSE_FINGERPRINT, null, "close_fingerprint");
    public static final EpayBiz BIZ_QUERY_FINGERPRINT = new EpayBiz(QUERY_FINGERPRINT, null, "query_fingerprint");
    public static final EpayBiz BIZ_UPGRADE_IDENTITY = new EpayBiz(UPGRADE_IDENTITY, "upgrade", "upgrade_identity");
    public static final EpayBiz BIZ_IDENTIFY = new EpayBiz(IDENTIFY, "login", "identify");
    public static final EpayBiz BIZ_VERIFY_SHORT_PWD = new EpayBiz(VERIFY_SHORT_PWD, null, "verify_short_pwd");
    public static final EpayBiz BIZ_VERIFY_FACE = new EpayBiz(VERIFY_FACE, null, "verify_face");
    public static final EpayBiz BIZ_RSA_CERTIFICATE = new EpayBiz(RSA_CERTIFICATE, null, "rsa_certificate");
    public static final EpayBiz BIZ_VERIFY_LONG_PWD = new EpayBiz(VERIFY_LONG_PWD, null, "verify_long_pwd");
    /**
     * Built from the literal 918, which equals VERIFY_SMS. Changing that constant would not change
     * this object's code.
     */
    public static final EpayBiz BIZ_VERIFY_SMS = new EpayBiz(918, null, "verify_sms");
    public static final EpayBiz BIZ_VERIFY_FINGER = new EpayBiz(VERIFY_FINGER, null, "verify_finger");
    public static final EpayBiz BIZ_PRE_PAY = new EpayBiz(PRE_PAY, null, "pre_pay");

    /**
     * The name here is "name_identity", which does not follow the constant's own name the way most
     * others do.
     */
    public static final EpayBiz BIZ_CONID = new EpayBiz(CONID, null, "name_identity");
    public static final EpayBiz BIZ_AUTO_PAY = new EpayBiz(AUTO_PAY, "auto_pay", "auto_pay");
    public static final EpayBiz BIZ_MODIFY_PHONE = new EpayBiz(MODIFY_PHONE, null, "modify_phone");
    public static final EpayBiz BIZ_OPEN_H5 = new EpayBiz(OPEN_H5, null, "open_h5");
    public static final EpayBiz BIZ_UNIVERSALPAY = new EpayBiz(UNIVERSALPAY, "order", "universalPay");
    public static final EpayBiz BIZ_ABROADPAY = new EpayBiz(ABROADPAY, null, "abroadPay");
    public static final EpayBiz BIZ_REALNAME_POPO = new EpayBiz(REALNAME_POPO, null, "realname_popo");
    /**
     * Reuses UNIVERSALPAY's code 952 and its "order" string, so this object differs from
     * BIZ_UNIVERSALPAY only by its name. A lookup by code alone cannot tell the two apart.
     */
    public static final EpayBiz BIZ_PREAUTHPAY = new EpayBiz(UNIVERSALPAY, "order", "preAuthPay");
    public static final EpayBiz BIZ_DCEP_PAY = new EpayBiz(DCEP_PAY, null, "dcepPay");
    public static final EpayBiz BIZ_OPEN_PASSWD_FREE_PAY = new EpayBiz(OPEN_PASSWD_FREE_PAY, null, "openPasswdFreePay");
    public static final EpayBiz BIZ_PASSWD_FREE_PAY = new EpayBiz(PASSWD_FREE_PAY, "order", "passwdFreePay");
    public static final EpayBiz BIZ_SET_PASSWD_FREE_PAY_SEQUENCE = new EpayBiz(SET_PASSWD_FREE_PAY_SEQUENCE, null, "setPasswdFreePaySequence");
    public static final EpayBiz BIZ_OPEN_AUTO_RENEWAL = new EpayBiz(OPEN_AUTO_RENEWAL, "order", "openAutoRenewal");
    public static final EpayBiz BIZ_SET_AUTO_RENEWAL_PAY_SEQUENCE = new EpayBiz(SET_AUTO_RENEWAL_PAY_SEQUENCE, null, "setAutoRenewalPaySequence");
    public static final EpayBiz BIZ_OPEN_UP_ACCOUNT = new EpayBiz(OPEN_UP_ACCOUNT, null, "openUpAccount");
    public static final EpayBiz BIZ_MUSIC_REALNAME = new EpayBiz(MUSIC_REALNAME, null, "musicRealName");
    public static final EpayBiz BIZ_SET_PASSWD_FREE_PAY_LIMIT = new EpayBiz(SET_PASSWD_FREE_PAY_LIMIT, null, "setPasswdFreePayLimit");
    public static final EpayBiz BIZ_PASSWD_FREE_OPEN_AND_PAY = new EpayBiz(PASSWD_FREE_OPEN_AND_PAY, "order", "passwdFreeOpenAndPay");
    /**
     * These last two share "login" with BIZ_IDENTIFY.
     */
    public static final EpayBiz BIZ_VERIFY_ID_LAST4 = new EpayBiz(VERIFY_ID_LAST4, "login", "verifyIdLast4");
    public static final EpayBiz BIZ_VERIFY_FOR_APP = new EpayBiz(VERIFY_FOR_APP, "login", "verify4App");

    /**
     * Lies above every fixed code in this class, the highest of which is 973.
     */
    public static final int TYPE_UNIVERSAL = 999;

    /**
     * Returns a new object on every call, passing the URL as a fourth argument. For example, two
     * calls with different URLs give two separate objects that both carry code 999 and the name
     * "universalBiz".
     */
    public static EpayBiz getUniversalType(String url) {
        return new EpayBiz(TYPE_UNIVERSAL, null, "universalBiz", url);
    }

}
