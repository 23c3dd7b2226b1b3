/*
 * Builds colour replacers that setNtSdkStrings2TextView asks for each run's colour; a null answer
 * leaves the text view's own colour in place.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.graphics.Color;

/** Colour schemes for the tagged runs of a message. */
public final class NtSdkColorReplaceFactory {
    /** Link colour of the H22 scheme, for tags that name none. */
    private static final int H22_LINK_COLOR = Color.rgb(0x28, 0xB2, 0xC7);

    private NtSdkColorReplaceFactory() {
    }

    /** Picks the colour a run is drawn in. */
    public interface NtSdkStringMiddleReplacer {
        Integer colorOf(NtSdkString string);
    }

    /** The H22 scheme: a tag keeps its own colour, a tag without one gets the scheme's link colour. */
    public static NtSdkStringMiddleReplacer replace2H22(Context context) {
        return new NtSdkStringMiddleReplacer() {
            @Override
            public Integer colorOf(NtSdkString string) {
                // An explicit color attribute always wins; a plain run has neither colour nor
                // action, so it gets null.
                if (string.color != null) {
                    return string.color;
                }
                // A tag with no colour of its own, such as a link, gets the scheme's fixed link
                // colour.
                return string.isTag() ? H22_LINK_COLOR : null;
            }
        };
    }
}
