/*
 * The only language value is ZH_CN, the one registerDynamic can be given.
 */
package com.netease.ntunisdk.ngplugin.common.dynamic;

/** Language of a dynamic text set. */
public enum DynamicTextLanguage {
    ZH_CN
}
