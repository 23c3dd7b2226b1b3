// Stand-in for the Tencent QQ Open SDK (com.tencent.connect.common), which no public registry serves: the callers' members only.
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
}
