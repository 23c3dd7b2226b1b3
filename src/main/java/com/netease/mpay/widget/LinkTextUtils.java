/*
 * Sets text on a TextView with clickable, coloured and underlined ranges. Each SpanApplier marks
 * up one shared SpannableString. LinkMovementMethod, which makes the spans react to taps, is
 * installed only if at least one LinkRange actually added a span.
 */
package com.netease.mpay.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class LinkTextUtils {

    public static void setTextWithLinks(TextView view, String text, SpanApplier... appliers) {
        setTextWithLinks(view, text, Arrays.asList(appliers));
    }

    public static void setTextWithLinks(TextView view, String text, List<SpanApplier> appliers) {
        // With no appliers the plain text is set and any existing movement method is left as it
        // is.
        if (appliers == null || appliers.size() < 1) {
            view.setText(text);

            return;
        }

        boolean addMovementMethod = false;
        SpannableString spannable = new SpannableString(text);
        for (SpanApplier applier : appliers) {
            if (applier == null) {
                continue;
            }

            // Null entries are skipped, and an applier that adds no span does not turn on link
            // handling.
            if (applier.apply(spannable) && !addMovementMethod) {
                if (applier instanceof LinkRange) {
                    addMovementMethod = true;
                }
            }
        }

        view.setText(spannable);
        if (addMovementMethod) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public interface SpanApplier {
        boolean apply(SpannableString spannable);
    }

    public static class LinkRange implements SpanApplier {

        /* package */ int start;
        /* package */ int end;
        /* package */ int linkColor;
        /* package */ View.OnClickListener listener;

        public LinkRange(int start, int end, int linkColor, View.OnClickListener l) {
            this.start = start;
            this.end = end;
            this.linkColor = linkColor;
            this.listener = l;
        }

        @Override
        public boolean apply(SpannableString spannable) {
            // Empty or reversed ranges and a null listener add nothing and report false;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            if (end > start && listener != null) {
                spannable.setSpan(new LinkSpan(linkColor, listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return true;
            }

            return false;
        }
    }

    private static class LinkSpan extends ClickableSpan {
        private View.OnClickListener listener;
        private int color;

        LinkSpan(int color, View.OnClickListener l) {
            this.color = color;
            this.listener = l;
        }

        public void onClick(View widget) {
            // Sets the isLinkClicked field on a LinkTextView before calling the listener; any
            // other view just gets the listener call.
            if (widget instanceof LinkTextView) {
                ((LinkTextView) widget).isLinkClicked = true;
            }

            this.listener.onClick(widget);
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
            // Replaces the paint colour with the configured link colour and always underlines.
            ds.setUnderlineText(true);
        }
    }
}
