/*
 * Gives the style used to colour tagged runs. Both methods return the module's replace2H22
 * replacer for the context, and createSpanConfig gets it by delegating to getSpanStyle.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.content.Context;

import com.netease.ntunisdk.aas.wigdet.NtSdkColorReplaceFactory;

/**
 * Colour scheme of the engine's tagged message runs: a tag keeps its own colour, a tag without
 * one is drawn in the link colour.
 */
public class SpanUtils {
    public static NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer getSpanStyle(Context context) {
        return NtSdkColorReplaceFactory.replace2H22(context);
    }

    public static NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer createSpanConfig(Context context) {
        return getSpanStyle(context);
    }
}
