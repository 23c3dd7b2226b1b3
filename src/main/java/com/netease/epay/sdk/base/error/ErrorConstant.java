/*
 * Holds the SDK's fixed codes as an enum of code-message pairs, plus three lists that flows test
 * codes against by membership. The lists come from Arrays.asList, so they are fixed-size and
 * adding or removing throws.
 */
package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.List;

/**
 * Result codes the SDK itself reports, and the server codes some flows treat specially.
 */
public class ErrorConstant {

    /**
     * SUCCESS's code is the only one BaseEvent marks as success; USER_ABORT's code is left without
     * a bracket by appendStdCodeIfNeed and also appears in gobalExitErrorCodes.
     */
    public enum CUSTOM_CODE {
        SUCCESS("000000", "成功"),
        USER_ABORT("FC0000", "用户手动退出该业务");

        private final String code;
        private final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /** Codes on which an exit skips the wallet-mode refresh (the host leaves the SDK for good). */
    public static final List<String> gobalExitErrorCodes = Arrays.asList("FC0000", "FC0008");

    /** Server codes on which the cashier offers to pay with another method. */
    public static final List<String> changeBankList = Arrays.asList("070103", "070104", "070105");

    /** Server codes on which the cashier offers another method and reloads the method list. */
    public static final List<String> changeBankNeedUpdateList = Arrays.asList("070106", "070107");
}
