/*
 * Immutable bundle of package limits passed to PluginManagerProxy.initPlugin, which does not read
 * it. The constructor keeps the signatures array by reference, so later changes to that array show
 * through.
 */
package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * What a skin plugin package must satisfy before it is used: size limit, lowest version, accepted
 * signatures and whether the signature is checked.
 */
public class SkinCheckInfo {
    public final long maxSizeKb;
    public final String minVersion;
    public final String[] signatures;
    public final boolean checkSignature;

    public SkinCheckInfo(long maxSizeKb, String minVersion, String[] signatures, boolean checkSignature) {
        this.maxSizeKb = maxSizeKb;
        this.minVersion = minVersion;
        this.signatures = signatures;
        this.checkSignature = checkSignature;
    }
}
