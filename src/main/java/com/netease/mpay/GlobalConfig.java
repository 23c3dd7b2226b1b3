/*
 * Holds process-wide SDK state in public static fields that any class reads and writes directly.
 * Only the server mode is kept private, behind a getter, a setter and a reset. The forced platform
 * is written through PlatformConfig and read through ForcedPlatform; both share one
 * package-private static field.
 */
package com.netease.mpay;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide SDK settings: server mode (0 default hosts, 1 IPv6 hosts), signing secret, locale,
 * build and feature flags, and the channel lists some login pages use.
 */
public class GlobalConfig {
    /** Locale applied to every SDK page; null leaves the system setting. */
    public static LocaleSetting serverConfig = null;
    /** Session tag of the current process; a session saved under another tag is stale. */
    public static String defaultTag = String.valueOf(System.currentTimeMillis());
    public static String signingSecret = null;
    public static String serviceHost = null;
    /** Dynamic-text placeholder shown for a text that has no translation. */
    public static String emptyText = "";
    public static String configFlag = "";

    public static boolean debug = false;
    public static boolean sandbox = false;
    public static boolean tvMode = false;
    public static boolean flagC = false;
    public static boolean flagE = false;
    public static boolean flagG = false;
    public static boolean flagM = false;
    public static boolean firstBuildFlag = false;
    public static boolean secondBuildFlag = false;

    /** Login types left out of the channel lists of the scan-code, ticket and login pages. */
    public static List<Integer> singleChannel = new ArrayList<Integer>();
    public static List<Integer> pinnedChannels = new ArrayList<Integer>();
    public static List<Integer> secondaryChannels = new ArrayList<Integer>();

    /** PermissionUtils.PermissionItem entries every permission request adds (kept untyped here so this class needs no page code). */
    @SuppressWarnings("rawtypes")
    public static ArrayList permissionItems = new ArrayList();

    /** Test number and carrier used when the one-pass prefetch finds none; null in production. */
    public static EnvironmentType environmentType = null;

    /**
     * 0 selects the default hosts and 1 the IPv6 hosts. setServerMode stores any int without
     * checking it, and resetServerMode returns the mode to 0.
     */
    private static int serverMode = 0;

    public static int getServerMode() {
        return serverMode;
    }

    public static void setServerMode(int mode) {
        serverMode = mode;
    }

    public static void resetServerMode() {
        serverMode = 0;
    }

    /**
     * A plain holder for a phone number and carrier pair; both fields stay writable after
     * construction.
     */
    public static class EnvironmentType {
        public String number;
        public String carrier;

        public EnvironmentType(String number, String carrier) {
            this.number = number;
            this.carrier = carrier;
        }
    }

    /** Platform forced onto accounts whose login channel fails the check (MuMu emulator). */
    public static class ForcedPlatform {
        /**
         * 0 means nothing is forced, and any other value turns forcing on. For example,
         * forceMuMuPlatform(3) makes isForceMuMuEnabled true and getForcedPlatform return 3.
         */
        static int platform = 0;

        public static boolean isForceMuMuEnabled() {
            return platform != 0;
        }

        public static int getForcedPlatform() {
            return platform;
        }
    }

    public static class PlatformConfig {
        /**
         * Passing 0 switches forcing back off, because the enabled check is platform != 0.
         */
        public static void forceMuMuPlatform(int platform) {
            ForcedPlatform.platform = platform;
        }
    }
}
