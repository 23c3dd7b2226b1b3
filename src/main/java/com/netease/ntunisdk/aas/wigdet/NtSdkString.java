/*
 * Immutable value for one run: a plain run has a null uniqueId and action, and a tag run has a
 * numbered uniqueId and an action that is at least empty.
 */
package com.netease.ntunisdk.aas.wigdet;

/**
 * One run of text from a message: plain text, or the body of an
 * {@code <ntsdk action href color underline open_type>} tag.
 */
public final class NtSdkString {
    public final String uniqueId;
    public final String content;
    public final String action;
    public final String href;
    /** ARGB colour, or null for the text view's own colour. */
    public final Integer color;
    public final boolean underline;
    public final String openType;

    public NtSdkString(String uniqueId, String content, String action, String href, Integer color,
                       boolean underline, String openType) {
        this.uniqueId = uniqueId;
        this.content = content;
        this.action = action;
        this.href = href;
        this.color = color;
        this.underline = underline;
        this.openType = openType;
    }

    /**
     * A tag parsed without an action attribute still counts, because the parser stores an empty
     * action rather than null.
     */
    public boolean isTag() {
        return action != null;
    }
}
