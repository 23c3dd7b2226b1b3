/*
 * Carries a polled code state and, through the nested LoginInfo, the code, source client type and
 * channel needed to finish a confirmed login.
 */
package com.netease.mpay.server.response;

/**
 * A login QR code's state as the service answers its query (QrCodeQueryRequest): 0 shown, 1
 * scanned, 2 confirmed; a confirmed code carries the login code to exchange for a login.
 */
public class QrCodeResult extends BaseResponse {
    public static class LoginInfo extends BaseResponse {
        public final String code;
        public final int srcClientType;
        public final String loginChannel;

        public LoginInfo(String code, int srcClientType, String loginChannel) {
            this.code = code;
            this.srcClientType = srcClientType;
            this.loginChannel = loginChannel;
        }
    }

    public int status;
    /**
     * Stays null unless the parser assigns it, so a reader has to check it before use.
     */
    public LoginInfo loginInfo;
}
