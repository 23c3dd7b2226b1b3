/*
 * Holds voice settings as mutable public static fields, so the whole process reads and writes one
 * shared copy with no locking, and the private constructor keeps the class from being
 * instantiated. settingToString renders all fifteen fields into one line, quoting string values,
 * so an unset string shows as 'null'.
 */
package com.netease.unisdk.ngvoice2;

public final class NgVoiceSettings {

    /**
     * Only defaults live here: maxDuration starts at 180000 and minDuration at 1000, and this
     * class never checks how the two relate.
     */
    public static int maxDuration = 180000;

    public static int minDuration = 1000;

    public static String url;

    public static String local_path;

    public static int use_AMRWB = 0x0;

    public static String useragent;

    public static String uid;

    public static String host = "89";

    public static String tousers = "_1_";

    public static String keep_type = "week";

    public static String lang;

    public static boolean supportMultiPlay;

    /**
     * Starts at 0, Java's default for an unassigned static int, because no initializer is given.
     */
    public static int ENABLE_UNISDK_PERMISSION_TIPS;

    public static String UNISDK_PERMISSION_TIPS = "需要开启录音权限";

    public static String TIP_SETPERMISSIONINAPPSETTING;

    private NgVoiceSettings() {

    }

    public static String settingToString() {
        return "NgVoiceSettings{" + "maxDuration=" + maxDuration +
                ", minDuration=" + minDuration + ", url='" + url + '\'' +
                ", local_path='" + local_path + '\'' + ", use_AMRWB=" + use_AMRWB +
                ", useragent='" + useragent + '\'' + ", uid='" + uid + '\'' +
                ", host='" + host + '\'' + ", tousers='" + tousers + '\'' +
                ", keep_type='" + keep_type + '\'' + ", lang='" + lang + '\'' +
                ", supportMultiPlay=" + supportMultiPlay + ", ENABLE_UNISDK_PERMISSION_TIPS=" +
                ENABLE_UNISDK_PERMISSION_TIPS + ", UNISDK_PERMISSION_TIPS='" + UNISDK_PERMISSION_TIPS + '\'' +
                ", TIP_SETPERMISSIONINAPPSETTING='" + TIP_SETPERMISSIONINAPPSETTING + '\'' + '}';
    }

}
