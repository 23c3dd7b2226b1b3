/*
 * Classifies integer login type codes with static predicates and turns a code into its name
 * string. Each predicate is a plain membership test over a fixed set of codes, except
 * isAvailableNonGuest, which also asks NetworkState. getTypeName has names for a subset of codes
 * and falls back to the decimal code for the rest.
 */
package com.netease.mpay.logintype;

import com.netease.mpay.widget.net.NetworkState;

public class LoginType {
    /**
     * Shares every code with isSecondaryType, except that 14 is included here and 2 is not.
     */
    static public boolean isPrimaryType(int type) {
        return 5 == type ||
                4 == type ||
                10 == type ||
                9 == type ||
                3 == type ||
                19 == type ||
                22 == type ||
                29 == type ||
                18 == type ||
                20 == type ||
                21 == type ||
                23 == type ||
                25 == type ||
                14 == type ||
                30 == type;
    }

    /**
     * The same set as isPrimaryType, with 2 in place of 14.
     */
    static public boolean isSecondaryType(int type) {
        return 5 == type ||
                4 == type ||
                10 == type ||
                9 == type ||
                3 == type ||
                19 == type ||
                22 == type ||
                29 == type ||
                18 == type ||
                20 == type ||
                21 == type ||
                23 == type ||
                2 == type ||
                25 == type ||
                30 == type;
    }

    static public boolean isBattleNetType(int type) {
        return 18 == type;
    }

    /**
     * getTypeName names these codes "weixin", "battle_net" and "douyin".
     */
    static public boolean isSpecialType(int type) {
        return 9 ==  type ||
                18 == type ||
                21 == type;
    }

    static public boolean isMobileType(int type) {
        return 1 == type ||
                7 == type;
    }

    // 非游客类型且网络状态检查通过
    static public boolean isAvailableNonGuest(int type) {
        // The && short-circuits, so NetworkState is not queried for code 2, which getTypeName
        // names "guest".
        return 2 != type &&
                NetworkState.isAvailable();
    }

    /**
     * getTypeName maps codes 5 and 6 to "google" and "external_user".
     */
    static public boolean isExternalType(int type) {
        return 5 == type ||
                6 == type;
    }

    /**
     * Covers the codes getTypeName names "guest", the empty name, "mobile" and "mobile2".
     */
    static public boolean isSocialType(int type) {
        return 2 == type ||
                1 == type ||
                7 == type ||
                14 == type;
    }

    /**
     * Unlike isMobileType, which accepts 1 and 7, this accepts 7 and 14.
     */
    static public boolean isMobileOrMobile2(int type) {
        return 7 == type ||
                14 == type;
    }

    static public String getTypeName(int type) {
        String mpayTypeName;
        switch (type) {
            case 10: {
                mpayTypeName = "qq";
                break;
            }
            case 9: {
                mpayTypeName = "weixin";
                break;
            }
            case 3: {
                mpayTypeName = "weibo";
                break;
            }
            case 7: {
                mpayTypeName = "mobile";
                break;
            }
            case 14: {
                mpayTypeName = "mobile2";
                break;
            }
            case 2: {
                mpayTypeName = "guest";
                break;
            }
            case 17: {
                mpayTypeName = "qrcode";
                break;
            }
            case 1: {
                // Code 1 yields the empty string, not its number.
                mpayTypeName = "";
                break;
            }
            case 5: {
                mpayTypeName = "google";
                break;
            }
            case 4: {
                mpayTypeName = "facebook";
                break;
            }
            case 6: {
                mpayTypeName = "external_user";
                break;
            }
            case 23: {
                mpayTypeName = "mo_wang";
                break;
            }
            case 18: {
                mpayTypeName = "battle_net";
                break;
            }
            case 10001: {
                mpayTypeName = "more";
                break;
            }
            case 19: {
                mpayTypeName = "yixin";
                break;
            }
            case 20: {
                mpayTypeName = "xian_liao";
                break;
            }
            case 21: {
                mpayTypeName = "douyin";
                break;
            }
            // Unlisted codes, including 22, 25, 29 and 30 that the predicates accept, come back as
            // their decimal text; for example, 22 gives "22".
            default : {
                mpayTypeName = String.valueOf(type);
            }
        }
        return mpayTypeName;
    }
}
