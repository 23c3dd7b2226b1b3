/*
 * Holds the SDK's configuration: app credentials, service hosts, environment flags, realname and
 * anti-addiction status codes, and network tuning values. The setters differ in precedence.
 * setHosts and setDefaultCredentials only fill fields that are still empty, so values set earlier
 * win. setAppCredentials and setMainHost overwrite whenever the new value is non-empty. The vendor
 * falls back to a built-in default name both in setVendor and lazily in getVendor, and
 * isThirdPartyVendor compares against that same default.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

public class AasConfig {
    public String appId;
    public String appKey;
    String apiHost;
    private String gatewayHost;
    private String vendor;
    String cdnHost;
    private String mainHost;
    private String reportHost;
    /**
     * 0 is the value isProduction treats as production; setEnvironment overwrites it.
     */
    private int envType = 0;
    int runMode;
    boolean overseas;
    public String channel;
    public String gameCode;
    boolean testMode;
    boolean enabled = true;

    /**
     * Both codes start at 0, which isStatusValid rejects, so they must be set to 1 to 3 before the
     * status counts as valid.
     */
    int realNameStatus = 0;
    int antiAddictionStatus = 0;

    int connectRetry;
    int readTimeout;

    /**
     * Returns a unless it is null or empty. setHosts passes the current field as a, so an existing
     * value is kept. Example: current "" with new "h" gives "h", while current "x" with new "h"
     * keeps "x".
     */
    private String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }

    /**
     * True only for a non-empty vendor that differs from the default name; null and empty both
     * count as the default.
     */
    public static boolean isNonNeteaseVendor(String vendor) {
        return !TextUtils.isEmpty(vendor) && !"netease".equals(vendor);
    }

    public String getGatewayHost() {
        return gatewayHost;
    }

    public void setEnvironment(int type, int runMode, boolean overseas, String channel, String gameCode, boolean testMode) {
        this.envType = type;
        this.runMode = runMode;
        this.overseas = overseas;
        this.channel = channel;
        this.gameCode = gameCode;
        this.testMode = testMode;
    }

    /**
     * Ignores null or empty input, so a blank value never clears an existing main host; unlike
     * setHosts, a non-empty value overwrites.
     */
    public void setMainHost(String mainHost) {
        if (!TextUtils.isEmpty(mainHost)) {
            this.mainHost = mainHost;
            com.netease.mpay.Logger2.log("updateMainHost to " + this.mainHost);
        }
    }

    /**
     * Each field is checked on its own, so a blank appKey leaves the key unchanged while a
     * non-empty appId still replaces the id.
     */
    public void setAppCredentials(String appId, String appKey) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        if (!TextUtils.isEmpty(appKey)) {
            this.appKey = appKey;
        }
    }

    /**
     * Fill-only: each field takes its argument only while it is still null or empty, so a later
     * call cannot replace a host already set.
     */
    public void setHosts(String apiHost, String gatewayHost, String vendor, String cdnHost, String mainHost, String reportHost) {
        this.apiHost = firstNonEmpty(this.apiHost, apiHost);
        this.gatewayHost = firstNonEmpty(this.gatewayHost, gatewayHost);
        this.vendor = firstNonEmpty(this.vendor, vendor);
        this.cdnHost = firstNonEmpty(this.cdnHost, cdnHost);
        this.mainHost = firstNonEmpty(this.mainHost, mainHost);
        this.reportHost = firstNonEmpty(this.reportHost, reportHost);
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setVendor(String vendor) {
        // Blank input maps to the default vendor name rather than clearing the field.
        this.vendor = TextUtils.isEmpty(vendor) ? "netease" : vendor;
    }

    /**
     * Opposite precedence to setAppCredentials: each argument is applied only when the field is
     * still empty, even if the argument itself is empty.
     */
    public void setDefaultCredentials(String appId, String appKey) {
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = appId;
        }
        if (TextUtils.isEmpty(this.appKey)) {
            this.appKey = appKey;
        }
    }

    public String getMainHost() {
        return mainHost;
    }

    public String getCdnHost() {
        return cdnHost;
    }

    public String getVendor() {
        // Stores the default name in the field, so later reads of the field also see it.
        if (TextUtils.isEmpty(vendor)) {
            vendor = "netease";
        }
        return vendor;
    }

    public boolean isProduction() {
        return envType == 0;
    }

    public boolean canUseMainHost() {
        // Needs both a configured main host and ForegroundMonitor reporting that it is
        // initialized.
        return !TextUtils.isEmpty(mainHost) && ForegroundMonitor.isInitialized();
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public int getAntiAddictionStatus() {
        return antiAddictionStatus;
    }

    public boolean isStatusValid() {
        // Both codes must lie in 1..3 inclusive. Example: (2, 3) is valid, while (0, 2) is not.
        return realNameStatus >= 1 && realNameStatus <= 3
                && antiAddictionStatus >= 1 && antiAddictionStatus <= 3;
    }

    public int getConnectRetry() {
        return connectRetry;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isThirdPartyVendor() {
        // Reads the raw field, so a vendor that was never set counts as the default and gives
        // false.
        return isNonNeteaseVendor(vendor);
    }
}
